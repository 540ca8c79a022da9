package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher turns a jibunmain:// link or push extras into St0100's extras. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static Intent launch(Intent intent) {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(St0100.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void directLinkCarriesItsPath() {
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jibunmain://direct/tp-0400/abc")));
        assertTrue(next.getBooleanExtra("DirectLoginStart_flag", false));
        assertEquals("tp-0400/abc", next.getStringExtra("DirectLoginParameter"));
    }

    @Test
    public void linkWithoutAHostStillOpensTheStart() {
        // "jibunmain:wallet" has no "//", so the link has no host
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("jibunmain:wallet")));
        assertFalse(next.getBooleanExtra("WalletChargeStart_flag", true));
    }

    @Test
    public void pushExtrasMarkAPushStart() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        push.putExtra("launch_from", 1);
        push.putExtra("push_data_url", "https://example.invalid/notice");
        Intent next = launch(push);
        assertTrue(next.getBooleanExtra("PushStart_flag", false));
        assertEquals("https://example.invalid/notice", next.getStringExtra("push_data_url"));
    }
}
