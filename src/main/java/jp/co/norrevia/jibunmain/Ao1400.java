package jp.co.norrevia.jibunmain;

import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 1400.申込者情報修正画面クラス (the applicant input form, variant 1917, opened by Ao1100 to edit
 * the application).
 */
public class Ao1400 extends ApplicantInputActivity {

    /** Set when the input was sent from this screen; Ao1000 then goes straight back to Ao1100. */
    public static boolean skipLivenessDone = false;

    /** Set when the edited input was accepted; Ao1000 hides its close button once. */
    public static boolean saved = false;

    /**
     * Age in whole years on today's date of a birthday written as "yyyy/MM/dd"; 0 when the text
     * cannot be read.
     */
    public static int computeAge(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // into a later date instead of failing.
            birth.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(birthday));
        } catch (ParseException e) {
            DebugLog.logException(e);
            return 0;
        }
        Calendar today = Calendar.getInstance();
        // The age is the year difference, less one while today is still before the birthday in the
        // current year. For example, someone born in June is 29 throughout May of the year after
        // their birth year plus 30.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DATE) < birth.get(Calendar.DATE))) {
            age--;
        }
        return age;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // Loading the stored request makes the form show the application being edited.
        setUpForm("AO1400", 1917, AppState.getRequest());
    }
}
