package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Plain XML replies (F-D) of ScreenRequestTask: the rate list follows the start-up check's currencies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenRequestTaskTest extends ServerTestSupport {

    private int screen(int ifId) throws InterruptedException {
        HostActivity host = host(ifId);
        return run(new ScreenRequestTask(new Handler(), host), host);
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
}
