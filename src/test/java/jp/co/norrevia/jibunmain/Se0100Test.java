package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ATM lock setting: IF 17 shows the bank's lock; the switch changes it through IF 16. */
@RunWith(RobolectricTestRunner.class)
public class Se0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    private static ToggleButton openSwitch() throws Exception {
        Se0100 se = Robolectric.buildActivity(Se0100.class, new Intent(RuntimeEnvironment.getApplication(), Se0100.class)).setup().get();
        // The switch shows the bank's lock only after IF 17 has been answered.
        assertEquals(0, ScreensMzSupport.runComm(se));   // IF 17
        return (ToggleButton) se.findViewById(R.id.SE0100_INFO_SWITCH);
    }

    @Test
    public void lockIsRemovedWithThePasswordAndSetAgain() throws Exception {
        ToggleButton lock = openSwitch();
        // The switch's context is the screen; the password screen is started from it.
        Se0100 se = (Se0100) lock.getContext();
        assertTrue(lock.isChecked());
        lock.performClick();
        Lo0200 password = ScreensMzSupport.next(se, Lo0200.class);
        EditText field = (EditText) password.findViewById(R.id.EditText01);
        field.setText("abc");                                   // too short: no request
        ScreensMzSupport.withText(password.getWindow(), "OK").performClick();
        // Nothing was started for a result, so no IF 16 request went out.
        assertNull(shadowOf(password).getNextStartedActivityForResult());
        field.setText(app.server.getBank().ibPassword);
        ScreensMzSupport.withText(password.getWindow(), "OK").performClick();
        assertEquals(0, ScreensMzSupport.runComm(password));   // IF 16
        // Only once Lo0200's result is handed back does Se0100 turn the switch off.
        ScreensMzSupport.back(se, password);
        assertFalse(lock.isChecked());
        assertEquals("", app.server.getBank().atmLock);

        lock = openSwitch();                                    // reopened: IF 17 reads it again
        assertFalse(lock.isChecked());
        lock.performClick();                                    // setting the lock needs no password
        assertEquals(0, ScreensMzSupport.runComm((Se0100) lock.getContext()));
        assertTrue(lock.isChecked());
        assertEquals("1", app.server.getBank().atmLock);
    }

    @Test
    public void wrongPasswordShowsTheBanksMessageAndKeepsThePasswordScreen() throws Exception {
        ToggleButton lock = openSwitch();
        Se0100 se = (Se0100) lock.getContext();
        // Kept to show that a wrong password leaves the lock as it was.
        String locked = app.server.getBank().atmLock;
        lock.performClick();
        Lo0200 password = ScreensMzSupport.next(se, Lo0200.class);
        EditText field = (EditText) password.findViewById(R.id.EditText01);
        field.setText("wrong" + app.server.getBank().ibPassword);
        ScreensMzSupport.withText(password.getWindow(), "OK").performClick();
        // -3 is what the comm activity returns when the bank refuses; the bank's message follows.
        assertEquals(-3, ScreensMzSupport.runComm(password));   // IF 16
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("パスワードが正しくありません。", shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Let the dialog's dismissal run; the password screen has to stay open for another try.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(password.isFinishing());
        assertEquals(locked, app.server.getBank().atmLock);

        field.setText(app.server.getBank().ibPassword);            // the right one goes through
        ScreensMzSupport.withText(password.getWindow(), "OK").performClick();
        assertEquals(0, ScreensMzSupport.runComm(password));
        assertTrue(password.isFinishing());
        assertEquals("", app.server.getBank().atmLock);
    }
}
