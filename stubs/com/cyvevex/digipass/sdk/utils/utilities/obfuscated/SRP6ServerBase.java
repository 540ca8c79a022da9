// Stand-in for the one-time-password SDK utilities library SRP-6 server base (vendor library, not served), written
// from its caller SRP6VascoServer on the SRP-6a server steps of SpongyCastle's SRP6Server.
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.spongycastle.crypto.Digest;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SRP6ServerBase {

    protected BigInteger N;
    protected BigInteger g;
    protected BigInteger v;
    protected BigInteger privB;
    protected BigInteger pubB;
    protected BigInteger pubA;
    protected BigInteger u;
    protected BigInteger S;
    protected Digest digest;
    protected SecureRandom random;

    public void init(BigInteger N, BigInteger g, BigInteger v, Digest digest, SecureRandom random) {
        this.N = N;
        this.g = g;
        this.v = v;
        this.digest = digest;
        this.random = random;
    }

    /** B = k * v + g^b mod N, with a fresh private value b. */
    public BigInteger generateServerCredentials() {
        BigInteger k = SRP6Functions.calculateK(digest, N, g);
        this.privB = selectPrivateValue();
        this.pubB = k.multiply(v).mod(N).add(g.modPow(privB, N)).mod(N);
        return pubB;
    }

    protected BigInteger selectPrivateValue() {
        return SRP6Functions.generatePrivateValue(N, random);
    }

    /** S = (A * v^u) ^ b mod N; pubA, u and privB must be set. */
    protected BigInteger computeSecret() {
        return v.modPow(u, N).multiply(pubA).mod(N).modPow(privB, N);
    }
}
