package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6ClientBase;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Functions;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * This class implements the client side of the SRP6 algorithm.
 * Any {@link BigInteger} values given as input to the methods must not be
 * larger than 256 bytes.
 */
public class SRP6VascoClient extends SRP6ClientBase {

    /**
     * Set only once init completes without throwing; every public operation checks it first and
     * fails with -4259 while it is false.
     */
    private boolean initialized = false;

    /**
     * Validate the private value a according to the bounds of the SRP6 protocol.
     * @param value a value to validate
     * @param prime the prime N
     * @throws UtilitiesSDKException if the parameter is out of bound
     */
    private static void validatePrivateA(BigInteger value, BigInteger prime) throws UtilitiesSDKException {
        if (value == null) {
            throw new UtilitiesSDKException(-4243);
        } else if (BigInteger.ZERO.equals(value) || value.mod(prime).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4242);
        }
        // The zero and multiple-of-N checks come first, so a value of N itself is rejected with
        // -4242 before its 256-byte size limit is checked.
        byte[] bs = BigIntegers.asUnsignedByteArray(value);
        if (bs.length > 256) {
            throw new UtilitiesSDKException(-4244);
        }
    }

    /**
     * Validate the server evidence message (M2).
     * @param M2 server evidence message to validate
     * @throws UtilitiesSDKException if the parameter is out of bound
     */
    private static void validateServerEvidence(byte[] M2) throws UtilitiesSDKException {
        // A null M2 gets its own code, -4252, separate from the wrong-length code -4253, so
        // callers can tell a missing value from a malformed one.
        if (M2 == null) {
            throw new UtilitiesSDKException(-4252);
        } else if (M2.length != 32) { // M2 must be 32 bytes
            throw new UtilitiesSDKException(-4253);
        }
    }

    
    /**
     * Calculates the hash of the shared secret S and return it in byte array.
     * A call to this method must be preceded by a call to {@link #init(BigInteger, BigInteger, byte, SecureRandom)}.
     * @param B value received from the server during the server credentials step.
     * @param A generated from the client credentials step.
     * @param privateA the private value a.
     * @param s random salt received from the server in the server credentials step.
     * @param I user id.
     * @param P password.
     * @return A UtilitiesSDKCryptoResponse object.
     */
    public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger B, BigInteger A,BigInteger privateA,byte[] s, byte[] I, byte[] P) {

        try {
            // Without init, N, g and digest are unset, so the N-based checks below could not run.
            if (!initialized) {
                throw new UtilitiesSDKException(-4259);
            }
            byte[] secret;
            // First check that the B value is valid.
            SRP6VascoUtils.validateElement(B, N);
            // Validate and set A
            SRP6VascoUtils.validateNotMultiple(A, N);
            // Validate and set privA
            validatePrivateA(privateA, N);

            // Validate salt
            SRP6VascoUtils.validateSalt(s);

            // Validate user id and password
            SRP6VascoUtils.validateInputBytes(I);
            // The password uses the same 4 to 64 byte range as the user id but reports its own
            // codes, -4254 and -4255.
            SRP6VascoUtils.validateSessionBytes(P);

            // Fields are assigned only after every check passes, so a rejected call leaves privA
            // and pubA as they were.
            privA = privateA;
            pubA = A;
            
            // x must be set before calculateSecret, which combines it with B and the private value
            // to produce S.
            x = SRP6Functions.calculateX(digest, N, s, I, P);

            
            // Calculate secret S
            calculateSecret(B);
            // S is hashed with the algorithm chosen by the group type given to init, so client and
            // server must use the same type to get the same K.
            secret = SRP6VascoUtils.hashIntegerWithGroup(digest, S);


            return new UtilitiesSDKCryptoResponse(0, secret);

        } catch (UtilitiesSDKException e) {
            // Validation failures come back as a response code, not an exception; any
            // CryptoException from the computation is mapped to the generic -4299.
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (CryptoException e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * Calculates the public value A (client value).
     * <ul>
     * <li>A = g^a (mod N)</li>
     * </ul>
     * A call to this method must be preceded by a call to {@link #init(BigInteger, BigInteger, byte, SecureRandom)}.
     * @return the value A.
     */
    @SneakyThrows
    public BigInteger generateClientCredentials() {

        try {
            if (!initialized) {
                throw new UtilitiesSDKException(-4259);
            }
            // A fresh private value is drawn on every call, so a second call replaces both privA
            // and the returned A.
            privA = selectPrivateValue();
            pubA = g.modPow(privA, N);
            return pubA;
        } catch (UtilitiesSDKException e) {
            // SDK exceptions are rethrown unchanged so their specific codes survive; anything else
            // becomes -4299.
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Returns null until generateClientCredentials or calculateHashedSecret has set a value.
     */
    public BigInteger getPrivA(){
        return privA;
    }

    @SneakyThrows
    public void init(BigInteger N, BigInteger g, byte groupType, SecureRandom random) {
        try {
            SRP6VascoUtils.validateNotZero(N);
            SRP6VascoUtils.validateNonZero(g);
            SRP6VascoUtils.validateGroupType(groupType);

            if (random == null) {
                throw new UtilitiesSDKException(-4258);
            }
            // The group type picks the digest that is later turned back into a type for hashing
            // and for the evidence messages.
            super.init(N, g, SRP6VascoUtils.createGroup(groupType), random);

            initialized = true;

        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Verify the server evidence message and respond accordingly. If the server-provided evidence matches
     * the locally calculated expected evidence, then return true.
     * <ul>
     * <li>M2 = H(A | M1 | K)</li>
     * </ul>
     *
     * <p>
     * Usage example:
     * <pre>{@code
     * boolean verify(BigInteger A, BigInteger B, byte[] M1,...) {
     *
     *      byte[] M2; // Received from server.

     *      byte[] K; // Hashed secret.

     *      if(!srp6VascoClient.verifyServerEvidenceMessage(M2,M1,A,K)) return false;
     *}
     *}
     *</pre>
     *
     *
     * @param M2 (received from server) the M2 value server evidence message.
     * @param M1 the M1 value client evidence message to verify
     * @param A the A value calculated using
     *                                                   the {@link #generateClientCredentials()} method.
     * @param K the hashed secret.
     *
     *
     *
     * @return true if validation is good, otherwise false.
     */
    @SneakyThrows
    public boolean verifyServerEvidenceMessage(byte[] M2, byte[] M1, BigInteger A, byte[] K){

        try {
            if (!initialized) {
                throw new UtilitiesSDKException(-4259);
            }
            // Validate all inputs - either null or improperly sized...
            validateServerEvidence(M2);
            SRP6VascoUtils.validateEvidence(M1);
            // A is only checked to be non-zero, within 256 bytes and not a multiple of N; it is
            // not compared with the pubA stored by this instance.
            SRP6VascoUtils.validateNotMultiple(A, N);
            SRP6VascoUtils.validateDigest(K);

            // The group type is recovered from the digest chosen at init, so M2 is hashed with the
            // same algorithm as K.
            UtilitiesSDKCryptoResponse response = SRP6VascoUtils.calculateServerEvidenceMessage(
                    SRP6VascoUtils.getGroupType(
                            digest), M1, A, K);

            int status = response.getReturnCode();

            if (status != 0) {
                throw new UtilitiesSDKException(status);
            } else {
                byte[] calculated_M2 = response.getOutputData();
                // Arrays.equals also returns false on a length mismatch, but
                // validateServerEvidence has already required exactly 32 bytes.
                return Arrays.equals(M2, calculated_M2);
            }
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }
}
