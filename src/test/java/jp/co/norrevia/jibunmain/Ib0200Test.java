package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.model.ServerUrls;

/** The hand-off to internet banking (menu "account transfer"): IF 17, IF 18, then the web view. */
@RunWith(RobolectricTestRunner.class)
public class Ib0200Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    private Ib0200 open(String defTxn) throws Exception {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened for result with 10001; the web view then starts with 10002 from this screen, or
        // with 40 when the unlock screen starts it.
        Ib0200.startForTxn(menu, defTxn, 10001);
        Ib0200 screen = ScreensMzSupport.next(menu, Ib0200.class);
        // Only IF 17 runs on opening; IF 18 is a separate batch the caller runs.
        assertEquals(0, ScreensMzSupport.runComm(screen));   // IF 17
        return screen;
    }

    /** Opens the web view the screen started; returns the page it loads. */
    private static String openWeb(ShadowActivity.IntentForResult web) {
        // The hand-off page is Br0100, started for result.
        assertEquals(Br0100.class.getName(), web.intent.getComponent().getClassName());
        Br0100 br = Robolectric.buildActivity(Br0100.class, web.intent).setup().get();
        // Br0100 loads the page itself and starts nothing further.
        assertNull(shadowOf(br).getNextStartedActivity());
        return shadowOf((WebView) br.findViewById(R.id.BR0100_WEBVIEW)).getLastLoadedUrl();
    }

    @Test
    public void opensInternetBankingInTheWebView() throws Exception {
        Ib0200 screen = open("TPT");
        assertEquals(0, ScreensMzSupport.runComm(screen));   // IF 18
        ShadowActivity.IntentForResult web = shadowOf(screen).getNextStartedActivityForResult();
        // Drains the plain starts so only the start for result is examined.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        assertEquals(10002, web.requestCode);
        assertEquals(ServerUrls.getBaseUrl() + "/web/return", openWeb(web));
    }

    @Test
    public void lockedInternetBankingIsUnlockedFirst() throws Exception {
        // A pcLock of "1" sends the screen through Ib0100 before IF 18.
        app.server.getBank().pcLock = "1";
        Ib0200 screen = open("ORG");                                                 // as Ta0100 asks
        Ib0100 unlock = ScreensMzSupport.next(screen, Ib0100.class);
        ScreensMzSupport.withText(unlock.getWindow(), "Unlock").performClick();
        assertEquals(0, ScreensMzSupport.runComm(unlock));   // IF 16
        // IF 16 clears the lock at the bank.
        assertEquals("0", app.server.getBank().pcLock);
        assertEquals(0, ScreensMzSupport.runComm(unlock));   // IF 18
        ShadowActivity.IntentForResult web = shadowOf(unlock).getNextStartedActivityForResult();
        while (shadowOf(unlock).getNextStartedActivity() != null) {
        }
        assertEquals(40, web.requestCode);
        assertEquals(ServerUrls.getBaseUrl() + "/web/return", openWeb(web));
    }
}
