package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The hand-off to internet banking (menu "account transfer"): IF 17, IF 18, then the web view. */
@RunWith(RobolectricTestRunner.class)
public class Ib0200Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void opensInternetBankingInTheWebView() throws Exception {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Ib0200.startForTxn(menu, "TPT", 10001);
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        Ib0200 screen = Robolectric.buildActivity(Ib0200.class, intent).setup().get();

        assertEquals(0, shadowOf(CommActivityTest.runFor(screen)).getResultCode());   // IF 17
        assertEquals(0, shadowOf(CommActivityTest.runFor(screen)).getResultCode());   // IF 18
        ShadowActivity.IntentForResult web = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Br0100.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(10002, web.requestCode);
    }
}
