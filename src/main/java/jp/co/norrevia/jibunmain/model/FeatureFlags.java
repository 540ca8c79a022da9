package jp.co.norrevia.jibunmain.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.auth.codec.ChallengeCodec;
import app.auth.codec.crypto.data.AuthResult;
import app.auth.codec.crypto.data.RequestData;
import app.securestore.StorageException;
import device.binding.BindingException;
import errors.ResultCodeException;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * The app's soft token for transaction signing: activation (IF 1101 / 1201) and one-time passwords
 * (IF 1501). Activation opens the key-exchange reply with the request it answers; the decrypted
 * payload is the token secret, stored sealed (see cipher) with the device it is bound to and a
 * counter. Codes are HOTP values (RFC 4226, HMAC-SHA1, 6 digits) of the secret: the derivation
 * code uses counter 0, each one-time password the next counter.
 */
public final class FeatureFlags {
    private static final String STORE_NAME = "secure_token";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_IV = "iv";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_COUNTER = "counter";

    private static RequestData pendingRequest;

    private FeatureFlags() {
    }

    private static SharedPreferences store() throws StorageException {
        Context context = AppState.getAppContext();
        if (context == null) {
            throw new StorageException("secure storage is not available");
        }
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    // The token secret is kept sealed (AES/GCM) with a key held in the Android key store, made at the
    // first activation; the store holds only the sealed secret and its IV. Without an IV the cipher
    // seals (and picks the IV), with the stored IV it opens.
    private static Cipher cipher(byte[] iv) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(STORE_NAME, null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (iv != null) {
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            return cipher;
        }
        if (key == null) {
            KeyGenerator generator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(STORE_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            key = generator.generateKey();
        }
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (id != null) ? id : "";
    }

    // The activation request for the activation password; kept to open the reply with.
    public static RequestData fetchRequestData(String password) {
        try {
            pendingRequest = ChallengeCodec.buildRequest(password);
        } catch (ResultCodeException e) {
            DebugLog.logException(e);
            pendingRequest = null;
        }
        return pendingRequest;
    }

    // Opens the key-exchange reply (FormState's ResponseStore) and stores the token secret.
    public static AuthResult createAuthResult() throws ResultCodeException, StorageException {
        ResponseStore reply = AppState.getFileCache().getSecondaryInfo();
        if (pendingRequest == null || reply == null) {
            throw new ResultCodeException(-4501);
        }
        AuthResult result = ChallengeCodec.openResponse(pendingRequest.getData(),
                pendingRequest.getPrivateKey(), reply.getServerPublicKey(), reply.getNonce(),
                reply.getXfad(), reply.getXerc(), pendingRequest.getConfirmation(),
                reply.getInitialVector2());
        Context context = AppState.getAppContext();
        Cipher cipher;
        byte[] sealed;
        try {
            cipher = cipher(null);
            sealed = cipher.doFinal(result.getPayload().getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IOException e) {
            throw new ResultCodeException(-4501, e);
        }
        boolean saved = store().edit()
                .putString(KEY_SECRET, Base64.encodeToString(sealed, Base64.NO_WRAP))
                .putString(KEY_IV, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                .putString(KEY_DEVICE, deviceId(context))
                .putLong(KEY_COUNTER, 0L)
                .commit();
        if (!saved) {
            throw new StorageException("the token could not be stored");
        }
        pendingRequest = null;
        return result;
    }

    public static String deriveCode(AuthResult result) {
        return hotp(secretBytes(result.getPayload()), 0L);
    }

    public static String loadOtp() throws ResultCodeException {
        try {
            SharedPreferences prefs = store();
            String secret = prefs.getString(KEY_SECRET, null);
            if (secret == null) {
                throw new ResultCodeException(-4501);
            }
            secret = new String(cipher(Base64.decode(prefs.getString(KEY_IV, ""), Base64.NO_WRAP))
                    .doFinal(Base64.decode(secret, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            long counter = prefs.getLong(KEY_COUNTER, 0L) + 1;
            prefs.edit().putLong(KEY_COUNTER, counter).commit();
            return hotp(secretBytes(secret), counter);
        } catch (StorageException | GeneralSecurityException | IOException e) {
            throw new ResultCodeException(-4501, e);
        }
    }

    public static boolean isEnabled() throws StorageException {
        return store().getString(KEY_SECRET, null) != null;
    }

    public static boolean isTermsRead() throws StorageException, BindingException {
        if (!isEnabled()) {
            return false;
        }
        verify();
        return true;
    }

    public static void verify() throws StorageException, BindingException {
        SharedPreferences prefs = store();
        if (prefs.getString(KEY_SECRET, null) == null) {
            return;
        }
        String boundTo = prefs.getString(KEY_DEVICE, null);
        String current = deviceId(AppState.getAppContext());
        if (boundTo == null || !boundTo.equals(current)) {
            throw new BindingException("the token is bound to another device");
        }
    }

    public static void clear() throws StorageException, BindingException {
        if (!store().edit().clear().commit()) {
            throw new StorageException("the token could not be deleted");
        }
    }

    public static void reset() throws StorageException, BindingException {
        pendingRequest = null;
        clear();
    }

    // The server's date-time (seconds since the epoch) in milliseconds.
    public static long toTimestamp(long serverSeconds) {
        return serverSeconds * 1000L;
    }

    private static byte[] secretBytes(String secret) {
        if (secret.length() % 2 == 0 && secret.matches("[0-9A-Fa-f]+")) {
            byte[] bytes = new byte[secret.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(secret.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        return secret.getBytes(StandardCharsets.UTF_8);
    }

    static String hotp(byte[] key, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
