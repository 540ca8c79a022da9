package jp.co.norrevia.jibunmain;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The smartphone ATM menu Sa0100, opened from the menu: it opens only while the bank's ATM service is on. */
@RunWith(RobolectricTestRunner.class)
public class Sa0100Test extends ScreensMzSupport {

    private Sa0100 open() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        return Robolectric.buildActivity(Sa0100.class, new Intent(AppState.getAppContext(), Sa0100.class)).setup().get();
    }

    @Test
    public void atmServiceStatusOfTheStartUpReplyGatesTheMenu() throws Exception {
        // past the status check, the first visit shows the tutorial
        ShadowActivity.IntentForResult next = shadowOf(open()).getNextStartedActivityForResult();
        assertEquals(SimpleTutorialActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1412, next.requestCode);

        bank.atmServiceStatus = "OFF";
        assertNull(shadowOf(open()).getNextStartedActivityForResult());
    }
}
