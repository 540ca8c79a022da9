package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norrevia.jibunmain.model.SecureStore;

/** Login with the PIN, from the intent St0100 builds for a registered device. */
@RunWith(RobolectricTestRunner.class)
public class Lo0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(false);

    private Lo0100 open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lo0100.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Lo0100 lo = Robolectric.buildActivity(Lo0100.class, intent).setup().get();
        // The internal menu Lo0400 is opened first; the PIN pad stays underneath.
        shadowOf(lo).getNextStartedActivityForResult();
        return lo;
    }

    private static void tapPin(Lo0100 lo, String pin) {
        ViewGroup root = (ViewGroup) lo.findViewById(android.R.id.content);
        for (char digit : pin.toCharArray()) {
            root.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void rightPinLogsInAndOpensTheContents() throws Exception {
        Lo0100 lo = open();
        tapPin(lo, app.server.getBank().loginPin);
        android.app.Activity batch = CommActivityTest.runFor(lo);
        assertEquals(BatchCommActivity.class, batch.getClass());
        assertEquals(0, shadowOf(batch).getResultCode());
        Intent next = shadowOf(lo).getNextStartedActivityForResult().intent;
        assertEquals(Ta0000.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPinResetsTheApp() throws Exception {
        Lo0100 lo = open();
        tapPin(lo, "0000");
        android.app.Activity batch = CommActivityTest.runFor(lo);
        // The bank's "wrong PIN" code maps to -2 for the login IF: the app data is reset.
        assertEquals(-2, shadowOf(batch).getResultCode());
        assertFalse(SecureStore.hasDataFile(RuntimeEnvironment.getApplication()));
    }
}
