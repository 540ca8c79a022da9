package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;

/** The identity-status form (F-I). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtherTasksTest extends ServerTestSupport {

    @Test
    public void identityStatusFormIsRead() throws Exception {
        HostActivity host = host(1875);
        assertEquals(0, run(new CommTask(new Handler(), host), host));
        assertEquals(bank.idLinkStatus, AppState.getDataSource().getValue());
    }
}
