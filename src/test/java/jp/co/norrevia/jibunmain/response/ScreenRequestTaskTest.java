package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Plain XML replies (F-D) of ScreenRequestTask: the start-up check, URL list and rates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenRequestTaskTest extends ServerTestSupport {

    private int screen(int ifId) throws InterruptedException {
        HostActivity host = host(ifId);
        return run(new ScreenRequestTask(new Handler(), host), host);
    }

    @Test
    public void startupCheckFillsTheConfiguration() throws Exception {
        bank.minVersionCode = 105000000;
        bank.urlEntries.put(1, server.getBaseUrl() + "/web/update");
        assertEquals(0, screen(2));
        assertEquals(server.getBaseUrl() + "/web/update", AppState.getLifecycleManager().getLinkUrl(1, 0));
        assertTrue(AppState.getHelper().isStatusOn());
        assertTrue(AppState.getHelper().isNewerThan(1));
        assertEquals("1", AppState.getHelper().getLastValue());
        assertEquals(3, AppState.getHelper().getRecords().size());
        assertEquals(bank.notices.get("N001")[0], AppState.getActivityTracker().getMessage(0));
    }

    @Test
    public void ratesFollowTheCurrenciesOfTheStartupCheck() throws Exception {
        assertEquals(0, screen(2));
        assertEquals(0, screen(500));
        assertNotNull(AppState.getScheduler().lookup("USD"));
        // without the start-up currencies the rate list does not match and is rejected
        AppState.getHelper().setRecords(new java.util.ArrayList<java.util.HashMap<String, String>>());
        assertEquals(-1, screen(500));
    }

    @Test
    public void urlListGivesThePaymentForms() throws Exception {
        assertEquals(0, screen(501));
        assertEquals(server.getBaseUrl() + "/tr/TR0100", AppState.getSession().getValues().get("TR0100_URL"));
    }
}
