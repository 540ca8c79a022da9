package jp.co.norrevia.jibunmain;

import android.os.Bundle;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormRecord;

/**
 * 0900.申込者情報入力画面クラス (the applicant input form, variant 1910, opened by Ao0600).
 */
public class Ao0900 extends ApplicantInputActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setUpForm("AO0900", 1910, new FormRecord());
    }
}
