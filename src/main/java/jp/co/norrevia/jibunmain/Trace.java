package jp.co.norrevia.jibunmain;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * The trace calls of some screens; the same switchable log as DebugLog.
 */
public final class Trace {
    private Trace() {
    }

    /**
     * Each call goes straight to DebugLog, so whatever switches DebugLog off also silences these.
     */
    public static void logEnter() {
        DebugLog.logEnter();
    }

    public static void logInfo(String message) {
        DebugLog.logInfo(message);
    }

    public static void logException(Exception exception) {
        DebugLog.logException(exception);
    }
}
