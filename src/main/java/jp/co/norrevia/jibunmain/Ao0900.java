package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 0900.申込者情報入力画面クラス (the applicant input form, variant 1910, opened by Ao0600).
 */
public class Ao0900 extends ApplicantInputActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // A new, empty FormRecord starts a fresh application, unlike Ao1400, which edits the
        // stored request.
        setUpForm("AO0900", 1910, new FormRecord());

        // The licence read by the OCR service (Ao0800) fills the name, birthday, postal code and address.
        Person person = AppState.getViewStateA();
        // Without OCR state, the form stays as setUpForm built it.
        if (person != null) {
            // splitName must return at least one part. A single part leaves the second name field
            // empty.
            String[] names = person.splitName();
            ((TextView) findViewById(R.id.EditTextName1)).setText(names[0]);
            ((TextView) findViewById(R.id.EditTextName2)).setText(names.length > 1 ? names[1] : "");
            ((TextView) findViewById(R.id.EditTextBirthday)).setText(person.formatBirthday());
            ((TextView) findViewById(R.id.EditTextPostalCode)).setText(person.getRemark());
            ((TextView) findViewById(R.id.EditTextPrefectures)).setText(person.getFamilyName());
            ((TextView) findViewById(R.id.EditTextCity)).setText(person.getGivenName());
            ((TextView) findViewById(R.id.EditTextBlock)).setText(person.getFurigana());
        }
    }
}
