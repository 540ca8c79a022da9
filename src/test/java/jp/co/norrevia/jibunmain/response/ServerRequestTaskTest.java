package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Security;

import jp.co.norrevia.jibunmain.model.FeatureFlags;
import standin.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;

/** Signed XML requests (F-A) of ServerRequestTask against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRequestTaskTest extends ServerTestSupport {

    private int signed(int ifId, Object... extras) throws InterruptedException {
        HostActivity host = host(ifId, extras);
        return run(new ServerRequestTask(new Handler(), host), host);
    }

    private int register() throws InterruptedException {
        return signed(11, "KEY_CRN", bank.crn, "KEY_IB_PASSWORD", bank.ibPassword, "KEY_DOB", "1980/4/1",
                "KEY_PIN", bank.loginPin, "KEY_ACCOUNTPIN", bank.accountPin);
    }

    @Test
    public void pendingTransferIsCancelledOnce() throws Exception {
        assertEquals(0, register());
        assertEquals(0, signed(12, "KEY_PIN", bank.loginPin));
        assertEquals(0, signed(1601));
        assertEquals("CANCELLED", bank.transferStatus);
        // nothing left to cancel: S1611 is error pattern 1
        assertEquals(-1, signed(1601));
    }

    @Test
    public void activatedTokenApprovesTheTransfer() throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        assertEquals(0, signed(1101, "KEY_ACTIVATION_PASSWORD", bank.activationPassword));
        assertEquals(0, signed(1201));
        assertEquals(0, register());
        assertEquals(0, signed(12, "KEY_PIN", bank.loginPin));
        long before = bank.yenBalance;
        assertEquals(0, signed(1501));
        assertEquals("APPROVED", bank.transferStatus);
        assertEquals(before - Long.parseLong(bank.pendingTransfer[5]), bank.yenBalance);
        // each one-time password takes the next counter: RFC 4226's value at 2 for the bank's secret
        assertEquals("359152", FeatureFlags.loadOtp());
        FeatureFlags.verify();   // the stored token is bound to this device
    }
}
