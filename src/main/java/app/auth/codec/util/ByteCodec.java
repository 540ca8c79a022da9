package app.auth.codec.util;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * Hex forms of the session keys: a public key is its X and Y coordinates (32 bytes each), a
 * private key its 32-byte scalar.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static String encodePublicKey(ECPublicKeyParameters key) {
        // Affine coordinates can be read only from a normalized point; reading them without
        // normalize throws.
        ECPoint q = key.getQ().normalize();
        // Each coordinate is left-padded to 32 bytes, so the result is always 128 hex digits.
        return UtilitiesSDK.bytesToHexa(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()))
                + UtilitiesSDK.bytesToHexa(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()));
    }

    public static String encodePrivateKey(ECPrivateKeyParameters key) {
        // Left-padded to 32 bytes, so always 64 hex digits even when the scalar is small.
        return UtilitiesSDK.bytesToHexa(BigIntegers.asUnsignedByteArray(32, key.getD()));
    }

    /** Throws IllegalArgumentException for a point that is not on the curve. */
    public static ECPublicKeyParameters decodePublicKey(String hex) {
        byte[] xy = UtilitiesSDK.hexaToBytes(hex);
        // Null and any length but 64 bytes (128 hex digits) are rejected.
        if (xy == null || xy.length != 64) {
            throw new IllegalArgumentException("public key length");
        }
        byte[] encoded = new byte[65];
        // Prefix 0x04 marks an uncompressed point, the form decodePoint expects for 65 bytes.
        encoded[0] = 0x04;
        System.arraycopy(xy, 0, encoded, 1, 64);
        return new ECPublicKeyParameters(CryptoUtil.DOMAIN.getCurve().decodePoint(encoded), CryptoUtil.DOMAIN);
    }

    public static ECPrivateKeyParameters decodePrivateKey(String hex) {
        byte[] d = UtilitiesSDK.hexaToBytes(hex);
        if (d == null || d.length != 32) {
            throw new IllegalArgumentException("private key length");
        }
        // Signum 1 reads the bytes as unsigned, so a leading byte above 0x7F stays positive.
        return new ECPrivateKeyParameters(new BigInteger(1, d), CryptoUtil.DOMAIN);
    }
}
