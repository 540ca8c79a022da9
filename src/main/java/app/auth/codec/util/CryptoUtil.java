package app.auth.codec.util;

import errors.ResultCodeException;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.util.BigIntegers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of the challenge exchange: P-256 session keys and ECDH, AES-CTR for keys
 * (applyCipher) and AES-CBC with PKCS#7 padding for data (applyDataCipher).
 */
public final class CryptoUtil {

    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256r1");
    /**
     * Package-private so ByteCodec decodes keys on this same curve.
     */
    static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    /**
     * One generator serves both key generation and randomBytes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /**
     * Each call gives a fresh P-256 pair.
     */
    public static AsymmetricCipherKeyPair generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        return generator.generateKeyPair();
    }

    /** UTF-8 bytes of data (none for null), PKCS#7-padded to the AES block size when pad is set. */
    public static byte[] encodeData(String data, boolean pad) {
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        if (!pad) {
            return bytes;
        }
        // Always adds 1 to 16 bytes: 5 bytes grow to 16, 16 bytes to 32, 0 bytes to 16.
        byte[] padded = Arrays.copyOf(bytes, (bytes.length / 16 + 1) * 16);
        // Fills from bytes.length to the end, each byte holding the pad count.
        new PKCS7Padding().addPadding(padded, bytes.length);
        return padded;
    }

    public static byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        RANDOM.nextBytes(out);
        return out;
    }

    /** AES-CTR: the output has the length of the data. */
    public static byte[] applyCipher(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws GeneralSecurityException {
        // CTR takes data of any length; the key must be 16, 24 or 32 bytes and the IV 16. A key
        // and IV pair must not encrypt two different data, as both would get the same keystream.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** AES-CBC with PKCS#7 padding; any failure, a wrong key's bad padding included, is -4501. */
    public static byte[] applyDataCipher(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws ResultCodeException {
        try {
            // The JCE name PKCS5Padding pads to 16-byte AES blocks, the same as PKCS#7.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ResultCodeException(-4501, e);
        }
    }

    /** ECDH of the two keys; the first 16 bytes of the SHA-256 of the shared X coordinate. */
    public static byte[] deriveKey(ECPublicKeyParameters publicKey, ECPrivateKeyParameters privateKey) throws GeneralSecurityException {
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        // The shared X coordinate is left-padded to 32 bytes so the hash input has a fixed length.
        byte[] shared = BigIntegers.asUnsignedByteArray(32, agreement.calculateAgreement(publicKey));
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(shared);
        // The raw shared secret is zeroed once it has been hashed.
        Arrays.fill(shared, (byte) 0);
        // 16 bytes: an AES-128 key for applyCipher or applyDataCipher.
        return Arrays.copyOf(hash, 16);
    }
}
