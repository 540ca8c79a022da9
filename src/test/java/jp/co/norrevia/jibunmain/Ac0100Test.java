package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.norrevia.jibunmain.model.SecureStore;

/** Deleting all app data, from the login screen's "clear" button. */
@RunWith(RobolectricTestRunner.class)
public class Ac0100Test {
    /**
     * The device is registered but not signed in, as it is on the login screen.
     */
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(false);

    @Test
    public void confirmedDeletionWipesTheRegistration() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), Lo0100.class);
        Lo0100 lo = Robolectric.buildActivity(Lo0100.class, login).setup().get();
        // This drops the start Lo0100 makes when it is created, so the next recorded start is the
        // one the button makes.
        shadowOf(lo).getNextStartedActivityForResult();
        ScreensMzSupport.withText(lo.getWindow(), "Delete app data").performClick();
        ShadowActivity.IntentForResult started = shadowOf(lo).getNextStartedActivityForResult();
        // The deletion screen is started for a result, with request code 20.
        assertEquals(20, started.requestCode);

        Ac0100 ac = Robolectric.buildActivity(Ac0100.class, started.intent).setup().get();
        ScreensMzSupport.withText(ac.getWindow(), "OK").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The OK label sits on the negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // This lets the work posted to the main looper run before the data file is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SecureStore.hasDataFile(RuntimeEnvironment.getApplication()));
        ShadowActivity.IntentForResult done = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(Ac0200.class.getName(), done.intent.getComponent().getClassName());
        // Ac0200 follows the deletion, with request code 21.
        assertEquals(21, done.requestCode);
    }
}
