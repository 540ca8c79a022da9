package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Market news (F-E), the identity-status form (F-I) and the exchange CSV (F-G), one job each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtherTasksTest extends ServerTestSupport {

    @Test
    public void marketNewsIsListed() throws Exception {
        HostActivity host = host(4001);
        assertEquals(0, run(new SearchRequestTask(new Handler(), host), host));
        assertEquals(bank.news.size(), AppState.getReporter().getEntries(false).size());
    }

    @Test
    public void identityStatusFormIsRead() throws Exception {
        HostActivity host = host(1875);
        assertEquals(0, run(new CommTask(new Handler(), host), host));
        assertEquals(bank.idLinkStatus, AppState.getDataSource().getValue());
    }

    @Test
    public void exchangeCsvFillsTheRateHistory() throws Exception {
        HostActivity check = host(2);
        assertEquals(0, run(new ScreenRequestTask(new Handler(), check), check));
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(AppState.getLifecycleManager().getExchangeCsvUrl(0, "USD", 0));
        HostActivity host = host(3000, "KEY_EXCHANGE_CSV_URL", urls);
        assertEquals(0, run(new CsvFetchTask(new Handler(), host), host));
        assertEquals(1, AppState.getPreferenceHolder().getItems().size());
    }
}
