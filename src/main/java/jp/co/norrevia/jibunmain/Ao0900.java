package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FieldValues;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 0900.申込者情報入力画面クラス (the applicant input form, variant 1910, opened by Ao0600).
 */
public class Ao0900 extends ApplicantInputActivity {

    private boolean skippedLiveness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setScreenId("AO0900");
        setContentView(R.layout.ao0900);

        appVariant = 1910;
        itemInfo = new FormRecord();
        residenceCardInfo = new FieldValues();
        skippedLiveness = getIntent().getBooleanExtra(getString(R.string.SKIPPED_LIVENESS), false);
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        finish();
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        showCancelDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        if (requestCode == 1870) {
            // The personal data was accepted: on to the PIN screen.
            switch (resultCode) {
                case 0:
                    AppState.setRequest(itemInfo);
                    AppState.setAnalytics(residenceCardInfo);
                    goToNextScreen(skippedLiveness);
                    break;
                case -4:
                    break;
                default:
                    showErrorDialog(resultCode);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
