package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.security.Security;
import java.util.Arrays;

import app.auth.codec.crypto.data.RequestData;
import app.auth.codec.util.ByteCodec;
import app.auth.codec.util.CryptoUtil;
import device.binding.BindingException;
import jp.co.norrevia.jibunmain.session.AppState;
import standin.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureFlagsTest {
    private SharedPreferences token;
    private String device;

    @Before
    public void setUp() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(activity);
        token = activity.getSharedPreferences("secure_token", Context.MODE_PRIVATE);
        device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        device = (device != null) ? device : "";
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

    @Test
    public void activationKeepsTheSecretOutOfThePreferencesAndItsCodesStayTheSame() throws Exception {
        // the activation reply (IF 1101) made as the bank makes it, for RFC 4226's secret
        String secret = "3132333435363738393031323334353637383930";
        RequestData request = FeatureFlags.fetchRequestData("1234");
        byte[] password = CryptoUtil.encodeData("1234", true);
        byte[] opened = CryptoUtil.applyCipher(false, password, UtilitiesSDK.hexaToBytes(request.getPublicKey()),
                UtilitiesSDK.hexaToBytes(request.getInitialVector()));
        AsymmetricCipherKeyPair own = CryptoUtil.generateKeyPair();
        byte[] key = CryptoUtil.deriveKey(ByteCodec.decodePublicKey(UtilitiesSDK.bytesToHexa(Arrays.copyOf(opened, 64))),
                (ECPrivateKeyParameters) own.getPrivate());
        byte[] iv = CryptoUtil.randomBytes(16);
        byte[] proof = Arrays.copyOf("JIBN".getBytes(), 8);
        System.arraycopy(opened, 64, proof, 4, 4);
        ResponseStore reply = new ResponseStore();
        reply.setServerPublicKey(UtilitiesSDK.bytesToHexa(CryptoUtil.applyCipher(true, password,
                UtilitiesSDK.hexaToBytes(ByteCodec.encodePublicKey((ECPublicKeyParameters) own.getPublic())), iv)));
        reply.setNonce(UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, key, proof, iv)));
        reply.setXfad(UtilitiesSDK.bytesToHexa(CryptoUtil.applyDataCipher(true, key, secret.getBytes(), iv)));
        reply.setXerc("0");
        reply.setInitialVector2(UtilitiesSDK.bytesToHexa(iv));
        AppState.getFileCache().setSecondaryInfo(reply);

        assertEquals("755224", FeatureFlags.deriveCode(FeatureFlags.createAuthResult()));
        assertFalse(token.getAll().toString(), token.getAll().toString().contains(secret));
        // RFC 4226's values at counters 1 and 2
        assertEquals("287082", FeatureFlags.loadOtp());
        assertEquals("359152", FeatureFlags.loadOtp());
    }
}
