package jp.co.norrevia.jibunmain.model;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import jp.co.norrevia.jibunmain.response.CryptoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SymbolPairMapperTest {

    @Before
    public void setUp() {
        AppState.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void theResourcesLetCryptoUtilSignEncryptAndMac() throws Exception {
        SymbolPairMapper mapper = new SymbolPairMapper();
        assertEquals("20261214!ab/", mapper.decode(mapper.encode("20261214!ab/")));

        // The signature of a request: a digest long enough for the secrets' key slices.
        String signature = CryptoUtil.digest2("p1!xml!secret", 1);
        assertTrue(signature, signature.matches("[0-9a-f]{24,}"));
        assertEquals(signature, CryptoUtil.digest2("p1!xml!secret", 1));
        assertNotEquals(signature, CryptoUtil.digest2("p1!xml!secret2", 1));

        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] data = "balance=100".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, CryptoUtil.decrypt(key, CryptoUtil.encrypt(data, key)));

        assertNotNull(CryptoUtil.decryptSecretB());
        assertNotNull(CryptoUtil.decryptSecretC());
        assertNotNull(CryptoUtil.decryptSecretD());
        assertNotNull(CryptoUtil.macBase64("uid"));
    }
}
