/*
 * Builds, but does not show, an Android 9+ biometric prompt. Its title and description come from
 * string resources. Its negative button cancels the CancellationSignal the caller passed in, which
 * ends any operation tied to that signal. Each call creates a new prompt.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * Building biometric prompt.
 */
public class BiometricPromptHelper {

    /**
     * Android Pおよびそれ以降の機種のみで利用されるメソッドとして定義する.
     *
     * @param context            コンテキストオブジェクト
     * @param cancellationSignal キャンセルシグナルオブジェクト
     * @return BiometricPrompt BiometricPromptオブジェクト
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static BiometricPrompt buildBiometricPrompt(final Context context, final CancellationSignal cancellationSignal) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        BiometricPrompt.Builder builderBio = new BiometricPrompt.Builder(context);
        // 指紋認証ダイアログ上のタイトル等を設定
        builderBio.setTitle(context.getString(R.string.LO0500_TITLE));
        builderBio.setDescription(context.getString(R.string.LO0500_MSG01));

        // 「取消」ボタンを設定
        builderBio.setNegativeButton(context.getString(R.string.CANCEL), context.getMainExecutor(), new DialogInterface.OnClickListener() {
            // The listener runs on context.getMainExecutor(), an API 28 call. That call and
            // BiometricPrompt itself are why the method is marked for P.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ボタンがクリックされたときの処理
                cancellationSignal.cancel();
            }
        });

        // BiometricPromptオブジェクトの生成
        BiometricPrompt biometricPrompt = builderBio.build();
        // The returned prompt keeps a reference to the caller's signal through the button
        // listener.
        return biometricPrompt;
    }

}
