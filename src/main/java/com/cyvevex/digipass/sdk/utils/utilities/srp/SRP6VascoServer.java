package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Functions;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6ServerBase;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * This class implements the server side of the SRP6 algorithm.
 * Any {@link BigInteger} values given as input to the methods must not be
 * larger than 256 bytes.
 */
public class SRP6VascoServer extends SRP6ServerBase {

    /**
     * Set only after init succeeds; the public operations report -4260 until then.
     */
    private boolean initialized = false;

    /**
     * Validate the verifier v.
     * @param v the verifier to validate
     * @throws UtilitiesSDKException if the parameter is out of bound
     */
    private static void validateVerifier(BigInteger v) throws UtilitiesSDKException {
        // Zero is rejected together with null under one code, -4256; only the size limit has its
        // own code, -4257.
        if (v == null || BigInteger.ZERO.equals(v)) {
            throw new UtilitiesSDKException(-4256);
        }
        byte[] bs = BigIntegers.asUnsignedByteArray(v);
        if (bs.length > 256) {
            throw new UtilitiesSDKException(-4257);
        }
    }

    /**
     * Validate the private value b according to the bounds of the SRP6 protocol
     * @param value a value to validate
     * @param prime the prime N
     * @throws UtilitiesSDKException if the parameter is out of bound
     */
    private static void validatePrivateB(BigInteger value,BigInteger prime) throws UtilitiesSDKException {
        if (value == null) {
            throw new UtilitiesSDKException(-4237);
        } else if (BigInteger.ZERO.equals(value) || value.mod(prime).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4236);
        }
        // The zero and multiple-of-N checks run before the 256-byte size check, so a multiple of N
        // fails with -4236 whatever its length.
        byte[] bs = BigIntegers.asUnsignedByteArray(value);
        if (bs.length > 256) {
            throw new UtilitiesSDKException(-4238);
        }
    }

    /**
     * Calculates the hash of the shared secret (S) and return it in byte array.
     * A call to this method must be preceded by a call to
     * {@link #init(BigInteger, BigInteger, BigInteger, byte, SecureRandom)}.
     * @param B the public value B generated from the server credentials step.
     * @param privateB the private value b.
     * @param A value received from the client.
     * @return the hashed secret (K).
     */
    public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger B, BigInteger privateB, BigInteger A) {
        try {
            // N, g, v and digest come from init, so every check and computation below relies on it
            // having run.
            if (!initialized) {
                throw new UtilitiesSDKException(-4260);
            }

            // Validate the B value for sanity.
            SRP6VascoUtils.validateElement(B, N);
            // Validate and set b
            validatePrivateB(privateB, N);
            // Validate and set A
            SRP6VascoUtils.validateNotMultiple(A, N);
            // Fields are assigned only after every check passes, so a rejected call leaves the
            // earlier state unchanged.
            privB = privateB;
            pubB = B;
            // pubA is taken from SRP6Functions.validatePublicValue, not set to A directly, so that
            // routine may reject A here.
            pubA = SRP6Functions.validatePublicValue(N, A);
            // Set u value
            u = SRP6Functions.calculateU(digest, N, A, B);

            // Calculate secret S
            S = computeSecret();

            return new UtilitiesSDKCryptoResponse(0, SRP6VascoUtils.hashIntegerWithGroup(digest, S));
        } catch (UtilitiesSDKException e) {
            // Errors are returned as response codes rather than thrown, unlike the methods
            // annotated with SneakyThrows.
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (CryptoException e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * Calculates the server BigInteger value.
     * A call to this method must be preceded by a call to
     * {@link #init(BigInteger, BigInteger, BigInteger, byte, SecureRandom)}.
     * @return the value B
     */
    @Override
    @SneakyThrows
    public BigInteger generateServerCredentials() {
        try {
            if (!initialized) {
                throw new UtilitiesSDKException(-4260);
            }
            // The base class draws the private value b and computes B from it; this override only
            // adds the init check and maps errors to codes.
            BigInteger result = super.generateServerCredentials();
            return result;
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Returns null until generateServerCredentials or calculateHashedSecret has set a value.
     */
    public BigInteger getPrivB(){
        return privB;
    }

    @SneakyThrows
    public void init(BigInteger N, BigInteger g, BigInteger v, byte groupType, SecureRandom random) {
        try{
            SRP6VascoUtils.validateNotZero(N);
            SRP6VascoUtils.validateNonZero(g);
            validateVerifier(v);
            SRP6VascoUtils.validateGroupType(groupType);

            if (random == null) {
                throw new UtilitiesSDKException(-4258);
            }

            super.init(N, g, v, SRP6VascoUtils.createGroup(groupType), random);

            initialized = true;

        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Verify the client evidence message and respond accordingly. If the client-provided evidence matches
     * the locally calculated expected evidence, then return true.
     * <ul>
     * <li>M1 = H( H(N) ^ H(g) | H(I) | s | A | B | K) )</li>
     * </ul>
     *
     * <p>
     * Usage example:
     * <pre>{@code
     * boolean verify(BigInteger A, BigInteger B, ...) {
     *
     *      byte[] M1; // Received from client.

     *      byte[] I; // Received from client.

     *      byte[] K; // Hashed secret.

     *      byte[] s; // Generated and sent to client.

     *      if(!srp6VascoServer.verifyClientEvidenceMessage(M1,A,B,K,s,I)) return false;
     *}
     *}
     *</pre>
     *
     * @param M1 the M1 value in byte array (received from client).
     * @param A the A value in BigInteger (received from client).
     * @param B the B value in BigInteger calculated using
     *                                                   the {@link #generateServerCredentials()} method.
     * @param K the hashed secret in byte array.
     * @param s the salt in byte array.
     * @param I the user id in byte array (received from client).
     * @return true if validation is good, otherwise return false.
     */
    @SneakyThrows
    public boolean verifyClientEvidenceMessage(byte[] M1, BigInteger A, BigInteger B, byte[] K, byte[] s, byte[] I){

        try {
            if (!initialized) {
                throw new UtilitiesSDKException(-4260);
            }
            SRP6VascoUtils.validateEvidence(M1);
            // A and B must be the same values used to derive K, otherwise the recomputed M1 cannot
            // match.
            SRP6VascoUtils.validateNotMultiple(A, N);
            SRP6VascoUtils.validateElement(B, N);
            SRP6VascoUtils.validateDigest(K);
            SRP6VascoUtils.validateSalt(s);
            SRP6VascoUtils.validateInputBytes(I);

            // The server rebuilds M1 from its own N, g and group type, so the client must have
            // used the same group parameters.
            UtilitiesSDKCryptoResponse response = SRP6VascoUtils.calculateClientEvidenceMessage(
                    SRP6VascoUtils.getGroupType(digest), N,
                    g, A, B, K, I, s);

            int status = response.getReturnCode();

            if (status != 0) {
                throw new UtilitiesSDKException(status);
            } else {
                byte[] calculated_M1 = response.getOutputData();
                // validateEvidence already requires M1 to be 32 bytes, so a mismatch here means
                // the contents differ.
                return Arrays.equals(M1, calculated_M1);
            }
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }
}
