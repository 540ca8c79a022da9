// Stand-in for the one-time-password SDK utilities library SRP-6 client base (vendor library, not served), written
// from its caller SRP6VascoClient on the SRP-6a client steps of SpongyCastle's SRP6Client.
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.Digest;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SRP6ClientBase {

    protected BigInteger N;
    protected BigInteger g;
    protected BigInteger privA;
    protected BigInteger pubA;
    protected BigInteger B;
    protected BigInteger x;
    protected BigInteger u;
    protected BigInteger S;
    protected Digest digest;
    protected SecureRandom random;

    public void init(BigInteger N, BigInteger g, Digest digest, SecureRandom random) {
        this.N = N;
        this.g = g;
        this.digest = digest;
        this.random = random;
    }

    protected BigInteger selectPrivateValue() {
        return SRP6Functions.generatePrivateValue(N, random);
    }

    /** S = (B - k * g^x) ^ (a + u * x) mod N; x and privA must be set. */
    public BigInteger calculateSecret(BigInteger serverB) throws CryptoException {
        this.B = SRP6Functions.validatePublicValue(N, serverB);
        this.u = SRP6Functions.calculateU(digest, N, pubA, B);
        BigInteger k = SRP6Functions.calculateK(digest, N, g);
        BigInteger exp = u.multiply(x).add(privA);
        BigInteger tmp = g.modPow(x, N).multiply(k).mod(N);
        this.S = B.subtract(tmp).mod(N).modPow(exp, N);
        return S;
    }
}
