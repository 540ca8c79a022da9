package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.auth.codec.crypto.data.AuthResult;
import app.auth.codec.crypto.data.RequestData;
import app.auth.codec.util.ByteCodec;
import app.auth.codec.util.CryptoUtil;
import device.binding.BindingException;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureFlagsTest {
    private SharedPreferences token;
    private String device;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(activity);
        token = activity.getSharedPreferences("secure_token", Context.MODE_PRIVATE);
        device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        device = (device != null) ? device : "";
    }

    /** The server's half of IF 1101: opens the request with the activation password. */
    private static ResponseStore keyExchangeReply(RequestData request, String password, byte[] secret) throws Exception {
        byte[] passwordKey = CryptoUtil.encodeData(password, true);
        byte[] opened = CryptoUtil.applyCipher(false, passwordKey,
                UtilitiesSDK.hexaToBytes(request.getPublicKey()), UtilitiesSDK.hexaToBytes(request.getInitialVector()));
        String clientPublicKey = UtilitiesSDK.bytesToHexa(Arrays.copyOf(opened, 64));
        byte[] confirmation = Arrays.copyOfRange(opened, 64, 68);
        AsymmetricCipherKeyPair server = CryptoUtil.generateKeyPair();
        byte[] derived = CryptoUtil.deriveKey(ByteCodec.decodePublicKey(clientPublicKey),
                (ECPrivateKeyParameters) server.getPrivate());
        byte[] iv2 = CryptoUtil.randomBytes(16);
        byte[] reply = new byte[8];
        System.arraycopy(confirmation, 0, reply, 4, 4);

        ResponseStore store = new ResponseStore();
        store.setServerPublicKey(UtilitiesSDK.bytesToHexa(CryptoUtil.applyCipher(true, passwordKey,
                UtilitiesSDK.hexaToBytes(ByteCodec.encodePublicKey((ECPublicKeyParameters) server.getPublic())), iv2)));
        store.setNonce(UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, derived, reply, iv2)));
        store.setXfad(UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, derived, secret, iv2)));
        store.setXerc("");
        store.setInitialVector2(UtilitiesSDK.bytesToHexa(iv2));
        return store;
    }

    @Test
    public void activationStoresTheTokenAndEachOneTimePasswordUsesTheNextCounter() throws Exception {
        assertFalse(FeatureFlags.isEnabled());
        RequestData request = FeatureFlags.fetchRequestData("1234");
        // RFC 4226's test secret, as text
        AppState.getFileCache().setSecondaryInfo(keyExchangeReply(request, "1234",
                "3132333435363738393031323334353637383930".getBytes(StandardCharsets.US_ASCII)));

        AuthResult result = FeatureFlags.createAuthResult();

        assertTrue(FeatureFlags.isEnabled());
        assertEquals("755224", FeatureFlags.deriveCode(result));
        assertEquals("287082", FeatureFlags.loadOtp());
        assertEquals("359152", FeatureFlags.loadOtp());
        FeatureFlags.verify();
    }

    @Test
    public void aTokenBoundToAnotherDeviceFailsVerificationUntilCleared() throws Exception {
        token.edit().putString("secret", "00").putString("device", device + "x").commit();
        try {
            FeatureFlags.verify();
            fail();
        } catch (BindingException expected) {
        }
        FeatureFlags.clear();
        assertFalse(FeatureFlags.isEnabled());
        FeatureFlags.verify();
    }
}
