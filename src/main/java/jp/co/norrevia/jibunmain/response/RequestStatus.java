package jp.co.norrevia.jibunmain.response;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * リクエストの状態を保持する
 */
public class RequestStatus {
    /**
     * One shared value for the whole process, -1 until setStatus is called.
     */
    private static int status = -1;

    public static int getStatus() {
        DebugLog.logEnter();
        return status;
    }

    public static void setStatus(int value) {
        DebugLog.logEnter();
        status = value;
    }
}
