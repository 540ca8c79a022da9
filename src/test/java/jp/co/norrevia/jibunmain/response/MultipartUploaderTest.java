package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The identification service (F-H): IF 1880 fetches the result of the identity check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultipartUploaderTest extends ServerTestSupport {

    @Test
    public void identificationResultIsFetched() throws Exception {
        HostActivity host = host(1880);
        assertEquals(0, run(new MultipartUploader(new Handler(), host), host));
        assertEquals(1880, bank.received.get(bank.received.size() - 1).ifId);
    }
}
