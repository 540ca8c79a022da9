package jp.co.norrevia.jibunmain;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App registration: the terms Rg0100, opened from the intro as it starts it, and the entry form Rg0300, opened from Rg0200. */
@RunWith(RobolectricTestRunner.class)
public class Rg0300Test extends ScreensMzSupport {

    private static void type(Rg0300 form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Agreeing before the box is ticked shows RG0110_MSG01 and starts nothing. After ticking,
     * Rg0200 starts with request code 101.
     */
    @Test
    public void registrationGoesOnOnlyWithTheTermsTicked() throws Exception {
        started();
        Rg0100 terms = Robolectric.buildActivity(Rg0100.class, new Intent(AppState.getAppContext(), Rg0100.class)).setup().get();
        WebView page = terms.findViewById(R.id.RG0100_WEBVIEW);
        // Robolectric's WebView loads no page, so the finished callback is fired by hand before
        // the button is tapped.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        terms.findViewById(R.id.RG0100_BUTTON_AGREE).performClick();
        assertEquals(terms.getString(R.string.RG0110_MSG01), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(terms).getNextStartedActivityForResult());

        terms.findViewById(R.id.CheckBox01).performClick();
        terms.findViewById(R.id.RG0100_BUTTON_AGREE).performClick();
        ShadowActivity.IntentForResult next = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(Rg0200.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }

    /** Fills Rg0300 as the user does, with the given internet banking password, and taps to register. */
    private Rg0300 register(String password) throws Exception {
        started();
        Rg0300 form = Robolectric.buildActivity(Rg0300.class, new Intent(AppState.getAppContext(), Rg0300.class)).setup().get();
        type(form, R.id.EditText01, bank.crn);
        type(form, R.id.EditText02, bank.accountPin);
        withText(form.getWindow(), "Birthday").performClick();
        // Runs the posted work so the date picker has been shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // birthDate is read as yyyyMMdd. For "19850315" the picker gets 1985, 2, 15, because
        // DatePicker months start at 0.
        picker.updateDate(Integer.parseInt(bank.birthDate.substring(0, 4)),
                Integer.parseInt(bank.birthDate.substring(4, 6)) - 1, Integer.parseInt(bank.birthDate.substring(6)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.EditText03, password);
        // the app's PIN the user chooses, typed twice
        type(form, R.id.EditText04, "8642");
        type(form, R.id.EditText05, "8642");

        form.findViewById(R.id.RG0300_REGIST).performClick();
        return form;
    }

    @Test
    public void wrongPasswordShowsTheBanksMessage() throws Exception {
        Rg0300 form = register("wrong");
        // -1 from IF 11 marks the refusal. The bank then stores no device key.
        assertEquals(-1, runComm(form, 11));
        assertEquals("ご入力内容に誤りがあります。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(bank.deviceKey);
    }

    @Test
    public void registrationTakesTheUsersOwnPinForTheLogin() throws Exception {
        Rg0300 form = register(bank.ibPassword);
        runComm(form, 11);
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Rg0400.class.getName(), next.intent.getComponent().getClassName());
        // Rg0400 follows a successful registration with request code 103.
        assertEquals(103, next.requestCode);

        // the login (IF 12 of the login batch) then takes that PIN
        Intent login = new Intent(AppState.getAppContext(), BatchCommActivity.class)
                .putExtra("IF_ID", new int[] {12, 2000}).putExtra("KEY_PIN", "8642");
        // The PIN 8642 chosen on the form logs in. The result for IF 12 is 0.
        assertEquals(0, shadowOf(run(login)).getResultIntent().getIntExtra("12", -1));
    }
}
