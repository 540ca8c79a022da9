package jp.co.norrevia.jibunmain;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push tap trampoline, opened with the intent the push listener puts in its notification. */
@RunWith(RobolectricTestRunner.class)
public class St0180Test {

    @Test
    public void pushTapIsForwardedToTheStartWithItsData() {
        // The flags and extras copy what the push listener puts in its notification; both
        // "start_st0180_from" and "launch_from" are 0 here.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), St0180.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("start_st0180_from", 0)
                .putExtra("launch_from", 0)
                .putExtra("push_data_url", "http://127.0.0.1/p/1")
                .putExtra("push_data_msg_text", "message");
        St0180 trampoline = Robolectric.buildActivity(St0180.class, tap).setup().get();

        // The trampoline starts the next screen itself, so its own shadow holds the intent.
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the forwarded 0.
        assertEquals(0, next.getIntExtra("launch_from", -1));
        assertEquals("http://127.0.0.1/p/1", next.getStringExtra("push_data_url"));
        assertEquals("message", next.getStringExtra("push_data_msg_text"));
        // After forwarding, the trampoline must finish, leaving only LaunchActivity.
        assertTrue(trampoline.isFinishing());
    }
}
