package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rate prediction (F-F): plain XML rates stored as the rate table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntentRequestRunnerTest extends ServerTestSupport {

    @Test
    public void ratePredictionIsStored() throws Exception {
        HostActivity host = host(5001);
        assertEquals(0, run(new IntentRequestRunner(new Handler(), host), host));
        assertNotNull(AppState.getProfileFields());
    }
}
