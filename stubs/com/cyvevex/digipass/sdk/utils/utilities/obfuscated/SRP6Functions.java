// Stand-in for the one-time-password SDK utilities library SRP-6 helper functions (vendor library, not served),
// written from its callers on the SRP-6a arithmetic of SpongyCastle's SRP6Util.
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.Digest;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SRP6Functions {

    protected SRP6Functions() {
    }

    /** x = H(s | H(I | ":" | P)) */
    public static BigInteger calculateX(Digest digest, BigInteger N, byte[] salt, byte[] identity, byte[] password) {
        byte[] inner = new byte[digest.getDigestSize()];
        digest.update(identity, 0, identity.length);
        digest.update((byte) ':');
        digest.update(password, 0, password.length);
        digest.doFinal(inner, 0);

        byte[] output = new byte[digest.getDigestSize()];
        digest.update(salt, 0, salt.length);
        digest.update(inner, 0, inner.length);
        digest.doFinal(output, 0);
        return new BigInteger(1, output);
    }

    /** k = H(N | PAD(g)) */
    public static BigInteger calculateK(Digest digest, BigInteger N, BigInteger g) {
        return hashPaddedPair(digest, N, N, g);
    }

    /** u = H(PAD(A) | PAD(B)) */
    public static BigInteger calculateU(Digest digest, BigInteger N, BigInteger A, BigInteger B) {
        return hashPaddedPair(digest, N, A, B);
    }

    /** Reduces val modulo N and rejects 0. */
    public static BigInteger validatePublicValue(BigInteger N, BigInteger val) throws CryptoException {
        val = val.mod(N);
        if (val.signum() == 0) {
            throw new CryptoException("Invalid public value: 0");
        }
        return val;
    }

    /** A random value in [2^(min(256, |N|/2) - 1), N - 1]. */
    public static BigInteger generatePrivateValue(BigInteger N, SecureRandom random) {
        int minBits = Math.min(256, N.bitLength() / 2);
        BigInteger min = BigInteger.ONE.shiftLeft(minBits - 1);
        BigInteger max = N.subtract(BigInteger.ONE);
        return BigIntegers.createRandomInRange(min, max, random);
    }

    private static BigInteger hashPaddedPair(Digest digest, BigInteger N, BigInteger n1, BigInteger n2) {
        int padLength = (N.bitLength() + 7) / 8;
        byte[] n1Bytes = BigIntegers.asUnsignedByteArray(padLength, n1);
        byte[] n2Bytes = BigIntegers.asUnsignedByteArray(padLength, n2);
        digest.update(n1Bytes, 0, n1Bytes.length);
        digest.update(n2Bytes, 0, n2Bytes.length);
        byte[] output = new byte[digest.getDigestSize()];
        digest.doFinal(output, 0);
        return new BigInteger(1, output);
    }
}
