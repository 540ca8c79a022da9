/*
 * Provides static helpers: whether the caller is on the main looper's thread, whether a test
 * runner is active, and an asset file read as text. The test check caches its answer in a static
 * field, so calls after the first completed one skip the thread scan.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 共通関数用クラス
 */
public class Common {
    /**
     * Matched with contains() against every frame's class name on every live thread, so any class
     * whose name includes this string counts as a match.
     */
    private static final String JUNIT_CLASS_NAME = "androidx.test.runner.AndroidJUnitRunner";
    private static final int UT_STATUS_NO_CALC = -1;
    private static final int UT_STATUS_DISABLED = 0;
    private static final int UT_STATUS_ENABLED = 1;
    /**
     * Tri-state cache: -1 means not yet computed; once set to 0 or 1 it is never reset.
     */
    private static int isRunningUTStatus  = UT_STATUS_NO_CALC;

    public static final String EXTS_FS_NEC_AUTHNTR_COUNT ="com.zenlabex.fs.nec_authntr_count";
    public static final String EXTS_FS_NEC_AUTHNTR_INDEX ="com.zenlabex.fs.nec_authntr_index";
    /**
     * 本メソッドが本番用の実装ファイルに残るのは望ましくない
     * @return メインスレッドからの呼び出しの場合はtrue そうでない場合はfalse
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static boolean isMainThread() {
        Looper looper = Looper.getMainLooper();
        Thread thread = looper.getThread();
        Thread currentThread = Thread.currentThread();
        return (thread == currentThread);
    }

    /**
     * 単体試験動作確認用メソッド
     * テストクラス側でJUnit用のクラスをインクルードしているかどうか判定
     * @return テスト動作時は true そうでない場合は false
     */
    public static boolean isRunningUT() {
        // 既に計算されている場合はそのまま返却
        if (isRunningUTStatus == UT_STATUS_NO_CALC) {
            // 計算がなされていない場合は計算を実行
            // クラス名からの比較に変更
            Map<Thread, StackTraceElement[]> stackTraces = null;
            // Only the thread set is used; each thread is asked for its current stack again.
            stackTraces = Thread.getAllStackTraces();
            for (Thread thread : stackTraces.keySet()) {
                StackTraceElement[] elements = thread.getStackTrace();
                for (StackTraceElement cls : elements) {
                    if (cls.getClassName().contains(JUNIT_CLASS_NAME)) {
                        isRunningUTStatus = UT_STATUS_ENABLED;
                        // 判定完了後はチェックをせずに関数を終了
                        return true;
                    }
                }
            }
            // 判定後に値が変更されていなければ無効と判断
            if (isRunningUTStatus == UT_STATUS_NO_CALC) {
                // Reached only when no frame matched, so the negative answer is cached and later
                // calls skip the scan.
                isRunningUTStatus = UT_STATUS_DISABLED;
            }
        }

        // ステータス確認
        if (isRunningUTStatus == UT_STATUS_ENABLED) {
            return true;
        }
        // 上記以外ではfalseを返却
        return false;
    }

    /**
     * Assetsからテキストを読み込み、String形式で返す。
     *
     * @param context   アプリケーションコンテキスト
     * @param fileName アセットフォルダ以下のファイル名のパス
     * @return アセットフォルダからの読み込みに失敗した場合はnullを返す。
     */
    public static String readAssetsText(Context context, String fileName) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String tempStr;
            // Every line, including the last, gets a trailing newline: lines a and b separated by
            // CRLF with no final terminator yield a, newline, b, newline; an empty file yields an
            // empty string.
            String allStr = "";
            while ((tempStr = reader.readLine()) != null) {
                allStr += tempStr + "\n";
            }
            return allStr;

        } catch (IOException e) {
            // 読み込み失敗時はnullを返す
        } finally {
            // Runs on success and failure alike; close errors are only printed, so they never
            // replace the returned text or the null.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, including when the asset cannot be opened.
        return null;
    }
}
