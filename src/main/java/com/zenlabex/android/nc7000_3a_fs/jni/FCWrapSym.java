/*
 * Converts strings to and from wrapped key-handle bytes. wrap encodes the string as UTF-8 and
 * encrypts it natively, and unwrap decrypts natively and decodes the result as UTF-8.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;

import java.nio.charset.Charset;

public class FCWrapSym extends StringBytesCodec {

    public byte[] wrap(String s) {
        return JNIRowKeyHandleEncrypt(s.getBytes(Charset.forName("UTF-8")));
    }

    public String unwrap(byte[] rowKeyHandle) {
        byte[] bytes = JNIRowKeyHandleDecrypt(rowKeyHandle);
        // A null from native decryption is returned as null instead of being decoded.
        if (null == bytes) {
            return null;
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }

    public static native byte[] JNIRowKeyHandleEncrypt(byte[] bytes);
    public static native byte[] JNIRowKeyHandleDecrypt(byte[] bytes);
}
