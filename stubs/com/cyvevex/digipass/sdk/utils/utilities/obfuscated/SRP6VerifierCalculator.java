// Stand-in for the one-time-password SDK utilities library SRP-6 verifier generator (vendor library, not served),
// as SpongyCastle's SRP6VerifierGenerator: v = g^x mod N.
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.spongycastle.crypto.Digest;

import java.math.BigInteger;

public class SRP6VerifierCalculator {

    private BigInteger N;
    private BigInteger g;
    private Digest digest;

    public void init(BigInteger N, BigInteger g, Digest digest) {
        this.N = N;
        this.g = g;
        this.digest = digest;
    }

    public BigInteger generateVerifier(byte[] salt, byte[] identity, byte[] password) {
        BigInteger x = SRP6Functions.calculateX(digest, N, salt, identity, password);
        return g.modPow(x, N);
    }
}
