package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** Login with the PIN, from the intent St0100 builds for a registered device. */
@RunWith(RobolectricTestRunner.class)
public class Lo0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(false);

    private Lo0100 open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lo0100.class);
        // The flag St0100 puts on the login intent for a registered device.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Lo0100 lo = Robolectric.buildActivity(Lo0100.class, intent).setup().get();
        // The internal menu Lo0400 is opened first; the PIN pad stays underneath.
        shadowOf(lo).getNextStartedActivityForResult();
        return lo;
    }

    private static void tapPin(Lo0100 lo, String pin) {
        ViewGroup root = (ViewGroup) lo.findViewById(android.R.id.content);
        for (char digit : pin.toCharArray()) {
            // Each PIN key carries its digit as its tag; a character without a key gives null and
            // a NullPointerException.
            root.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void rightPinLogsInAndOpensTheContents() throws Exception {
        Lo0100 lo = open();
        tapPin(lo, app.server.getBank().loginPin);
        // 0 is the batch's success result.
        assertEquals(0, ScreensMzSupport.runComm(lo));
        assertNotNull(app.server.getBank().pushDeviceToken);   // the push registration of the batch sent the device token
        Intent next = shadowOf(lo).getNextStartedActivityForResult().intent;
        assertEquals(Ta0000.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPinKeepsTheDataAndTheBankLimitEndsTheRegistration() throws Exception {
        Lo0100 lo = open();
        // Two wrong PINs below the limit, each answered with the bank's retry message.
        for (int i = 0; i < 2; i++) {
            tapPin(lo, "0000");
            // An ordinary wrong PIN: the retry message of the bank, the registration kept.
            assertEquals(-3, ScreensMzSupport.runComm(lo));
            assertTrue(SecureStore.hasDataFile(RuntimeEnvironment.getApplication()));
            AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("暗証番号が正しくありません。", shadowOf(retry).getMessage().toString());
            // Dismisses the retry dialog so the next PIN can be tapped.
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The third wrong PIN, the app's own count, is the bank's limit: the app data is reset.
        tapPin(lo, "0000");
        // -2 marks the reset, unlike the -3 of an ordinary wrong PIN.
        assertEquals(-2, ScreensMzSupport.runComm(lo));
        // The reset deletes the stored registration data.
        assertFalse(SecureStore.hasDataFile(RuntimeEnvironment.getApplication()));
        // each failed batch stopped at IF 12, before its push registration
        for (StandInBankServer.Received r : app.server.getBank().received) {
            // 2000 is the IF id of the push registration.
            assertNotEquals(2000, r.ifId);
        }
    }
}
