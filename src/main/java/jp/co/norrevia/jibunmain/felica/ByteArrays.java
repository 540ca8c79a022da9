/*
 * Copies bytes[start, end) into a new array of length end - start; the copy throws if end precedes
 * start or runs past bytes.
 */
package jp.co.norrevia.jibunmain.felica;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class ByteArrays {

    public static byte[] copyRange(byte[] bytes, int start, int end) {
        DebugLog.logEnter();
        byte[] result = new byte[end - start];
        for (int i=0; i < result.length; i++) {
            result[i]=bytes[i + start];
        }
        return result;
    }
}
