package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The push server (F-B): device registration signed with secret B. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRegistrationRequestTest extends ServerTestSupport {

    @Test
    public void pushRegistrationSendsTheDeviceToken() throws Exception {
        HostActivity host = host(2000);
        assertEquals(0, run(new PushRegistrationRequest(new Handler(), host), host));
        assertNotNull(bank.pushDeviceToken);
        assertEquals(bank.pushDeviceToken, bank.received.get(bank.received.size() - 1).values.get("PUSH_DEVICE_ID"));
    }
}
