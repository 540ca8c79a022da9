/*
 * Writes trace and diagnostic lines to the Android log under the tag JIBUNMAIN, and every output
 * is gated on the single static enabled switch. Enter and exit markers go out at debug level as
 * "[IN ] Class::method" or "[OUT] Class::method", and errors go out at error level with the
 * caller's line number. Formatted or plain messages go out at info level. Each caller-aware method
 * finds its caller by creating a Throwable and reading stack frame 1.
 */
package jp.co.norrevia.jibunmain.model;

import android.util.Log;

import java.util.IllegalFormatException;

// メソッドが実行されたことたしかめトラックをとるため、コンソールに表示する

public final class DebugLog
{
    // デバッグ表示の可否
    private static boolean enabled;

    public static void logEnter() {
        if( DebugLog.enabled ) {
            // Frame 0 is logEnter itself and frame 1 is its direct caller, so this must be called
            // straight from the code being traced; calling it through a wrapper would report the
            // wrapper instead.
            StackTraceElement[] layers = new Throwable().getStackTrace();
            String name = layers[1].getClassName();

            // 単一のクラス名のみ取得
            String[] splitNames = name.split("\\.");
            // For jp.co.norrevia.jibunmain.model.FormData the last dot-separated part is
            // "FormData"; a nested class keeps its $ suffix, as in "CodeRecord$AuthInfo".
            String className = splitNames[splitNames.length - 1];

            String methodName = new Throwable().getStackTrace()[1].getMethodName();
            String message = "[IN ] " + className + "::" + methodName;
            Log.d("JIBUNMAIN", message);
        }
    }

    // 例外のログ取り出すときにつかう
    public static void logException(Exception exception) {
        if( DebugLog.enabled ) {
            // Prints to standard error through printStackTrace rather than through Log.
            exception.printStackTrace();
        }
    }

    // 呼び出し元のクラス名と行番号付きでエラーを出力する
    public static void logError(String debugMsg ) {
        if( DebugLog.enabled ) {
            StackTraceElement[] layers = new Throwable().getStackTrace();
            String name = layers[1].getClassName();

            // ログ導線を表示しやすくするため、単一のクラス名のみ取得
            String[] splitNames = name.split("\\.");
            String className = splitNames[splitNames.length - 1];
            int line = layers[1].getLineNumber();
            String message = className + "(" + Integer.toString(line) + "): " + debugMsg;
            Log.e("JIBUNMAIN", message);
        }
    }

    public static void logEnterFormat(String format, Object...args) {
        // Stays "null" when formatting fails, so a bad pattern or argument never aborts the
        // caller; the [IN ] line is written before the formatted text.
        String text = "null";
        if( DebugLog.enabled ) {
            StackTraceElement[] layers = new Throwable().getStackTrace();
            String name = layers[1].getClassName();

            // 単一のクラス名のみ取得
            String[] splitNames = name.split("\\.");
            String className = splitNames[splitNames.length - 1];

            String methodName = new Throwable().getStackTrace()[1].getMethodName();
            String message = "[IN ] " + className + "::" + methodName;
            Log.d("JIBUNMAIN", message);

            try {
                text = String.format(format, args);
            }
            catch (NullPointerException | IllegalFormatException ex ) {
                text = "null";
            }
            Log.i("JIBUNMAIN", text);
        }
    }

    public static void logExit() {
        if( DebugLog.enabled ) {
            StackTraceElement[] layers = new Throwable().getStackTrace();
            String name = layers[1].getClassName();

            // ログ導線を表示しやすくするため、単一のクラス名のみ取得
            String[] splitNames = name.split("\\.");
            String className = splitNames[splitNames.length - 1];
            String methodName = new Throwable().getStackTrace()[1].getMethodName();
            String message = "[OUT] " + className + "::" + methodName;
            Log.d("JIBUNMAIN", message);
        }
    }

    public static void logInfo(String message) {
        if( DebugLog.enabled ) {
            // Substitutes the literal text "null" so a null message is still logged.
            if( message == null ) {
                message = "null";
            }
            Log.i("JIBUNMAIN",message);
        }
    }

    public static void logExitFormat(String format, Object...args) {
        // Unlike logEnterFormat, this writes the formatted text before the [OUT] marker, so a
        // method's result line comes before its exit line in the log.
        String text = "null";
        if( DebugLog.enabled ) {
            try {
                text = String.format(format, args);

            }
            catch (NullPointerException | IllegalFormatException ex ) {
                text = "null";
            }

            Log.i("JIBUNMAIN",text);

            StackTraceElement[] layers = new Throwable().getStackTrace();
            String name = layers[1].getClassName();
            // 単一のクラス名のみ取得
            String[] splitNames = name.split("\\.");
            String className = splitNames[splitNames.length - 1];

            String methodName = new Throwable().getStackTrace()[1].getMethodName();
            String message = "[OUT] " + className + "::" + methodName;
            Log.d("JIBUNMAIN", (message));
        }
    }

    public static void logInfoFormat(String format, Object...args) {
        String text = "null";
        if( DebugLog.enabled ) {
            try {
                // NullPointerException arises from a null format string and IllegalFormatException
                // from mismatched specifiers and arguments; either one falls back to logging
                // "null".
                text = String.format(format, args);
            } catch (NullPointerException | IllegalFormatException ex) {
                text = "null";
            }
            Log.i("JIBUNMAIN", text);
        }
    }
}
