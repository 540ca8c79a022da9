package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6Functions;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.SRP6VerifierCalculator;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.MD5Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import lombok.SneakyThrows;

/**
 * Extends SRP6Functions so that subclasses in this package can reach its helpers and these
 * validators through one class.
 */
public class SRP6VascoUtils extends SRP6Functions {

    // Static utility class that encapsulates various validation procedures.

    // Maps a group digest to its group type (1, 2 or 3).
    static byte getGroupType(Digest group) throws UtilitiesSDKException {
        // Types 1 to 3 map one-to-one onto the three digest classes; createGroup performs the
        // reverse mapping.
        int srp6GroupConstant;

        if(group instanceof MD5Digest){
            srp6GroupConstant = 1;
        } else if( group instanceof SHA1Digest){
            srp6GroupConstant = 2;
        }  else if (group instanceof SHA256Digest){
            srp6GroupConstant = 3;
        }  else {
            // A digest of any other class has no type code, so hashing and evidence computation
            // cannot proceed.
            throw new UtilitiesSDKException(-4201);
        }
        return  (byte) srp6GroupConstant;
    }

    static Digest createGroup(byte type) throws UtilitiesSDKException {
        // Validating first means the final else branch can only be reached for type 3.
        validateGroupType(type);
        Digest group;
        if (type == 1) {
            group = new MD5Digest();
        } else if (type == 2) {
            group = new SHA1Digest();
        } else {
            group = new SHA256Digest();
        }

        return group;
    }

    static void validateGroupType(byte groupType) throws UtilitiesSDKException {
        if (groupType != 1 && groupType != 2 && groupType != 3) {
            throw new UtilitiesSDKException(-4201);
        }
    }

    /**
     * Same test as validateNonZero but with code -4246; it is used for N, while validateNonZero is
     * used for g with -4245.
     */
    static void validateNotZero(BigInteger gN) throws UtilitiesSDKException {
        if(gN == null || BigInteger.ZERO.equals(gN)){
            throw new UtilitiesSDKException(-4246);
        }
    }

    static void validateNonZero(BigInteger gN) throws UtilitiesSDKException {
        if(gN == null || BigInteger.ZERO.equals(gN)){
            throw new UtilitiesSDKException(-4245);
        }
    }


    static void validateNotMultiple(BigInteger A, BigInteger prime) throws UtilitiesSDKException {
        validateInteger(A);
        // Zero is already rejected by validateInteger with the same code, -4239, so this catches
        // only non-zero multiples of N, for example N or 2N.
        if(A.mod(prime).equals(BigInteger.ZERO)){
            throw new UtilitiesSDKException(-4239);
        }
    }

    static void validateElement(BigInteger B, BigInteger prime) throws UtilitiesSDKException {
        if (B == null) {
            throw new UtilitiesSDKException(-4234);
        }
        // The size is checked before the modulo, so an oversized B fails with -4235 even if it is
        // also a multiple of N.
        if (BigIntegers.asUnsignedByteArray(B).length > 256) {
            throw new UtilitiesSDKException(-4235);
        }
        if (BigInteger.ZERO.equals(B) || B.mod(prime).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4233);
        }
    }

    static void validateInteger(BigInteger I) throws UtilitiesSDKException {
        if( I == null){
            throw new UtilitiesSDKException(-4240);
        } else if(BigInteger.ZERO.equals(I)){
            throw new UtilitiesSDKException(-4239);
        } else {
            byte[] bs = BigIntegers.asUnsignedByteArray(I);
            if (bs.length > 256) {
                throw new UtilitiesSDKException(-4241);
            }
        }
    }

    static void validateSalt(byte[] salt) throws UtilitiesSDKException {
        // A null or empty salt gives -4211; any other length except 16 gives -4249.
        if (UtilitiesSDK.isNullOrEmpty(salt)) {
            throw new UtilitiesSDKException(-4211);
        } else if (salt.length != 16) {
            throw new UtilitiesSDKException(-4249);
        }
    }

    static void validateDigest(byte[] svrIpcv) throws UtilitiesSDKException {
        if (UtilitiesSDK.isNullOrEmpty(svrIpcv)) {
            throw new UtilitiesSDKException(-4203);
        } else if (svrIpcv.length != 32) { // digest must be 32 bytes
            throw new UtilitiesSDKException(-4204);
        }
    }

    static void validateEvidence(byte[] m1) throws UtilitiesSDKException {
        if (m1 == null) {
            throw new UtilitiesSDKException(-4250);
        } else if (m1.length != 32) {
            throw new UtilitiesSDKException(-4251);
        }
    }

    private static void validateEvidence(byte[] m1, byte groupType) throws UtilitiesSDKException {
        if (m1 == null) {
            throw new UtilitiesSDKException(-4250);
        } else if (m1.length != createGroup(groupType).getDigestSize()) {
            throw new UtilitiesSDKException(-4251);
        }
    }

    static void validateInputBytes(byte[] I) throws UtilitiesSDKException {
        if (UtilitiesSDK.isNullOrEmpty(I)) {
            throw new UtilitiesSDKException(-4247);
        } else if (I.length > 64 || I.length < 4) {
            throw new UtilitiesSDKException(-4248);
        }
    }

    static void validateSessionBytes(byte[] P) throws UtilitiesSDKException {
        if (UtilitiesSDK.isNullOrEmpty(P)) {
            throw new UtilitiesSDKException(-4254);
        } else if (P.length > 64 || P.length < 4) {
            throw new UtilitiesSDKException(-4255);
        }
    }

    private static byte[] hashInteger(byte key, BigInteger bigInteger) throws UtilitiesSDKException {
        byte[] plainBytes = BigIntegers.asUnsignedByteArray(bigInteger);
        return hashBytes(key, plainBytes);
    }

    private static byte[] hashBytes(byte key, byte[] mixedBytes) throws UtilitiesSDKException {
        UtilitiesSDKCryptoResponse response;
        // The group type byte is passed directly as the algorithm selector for UtilitiesSDK.hash,
        // and its failure code is rethrown unchanged.
        if ((response = UtilitiesSDK.hash(key, mixedBytes)).getReturnCode() != 0) {
            throw new UtilitiesSDKException(response.getReturnCode());
        }
        return response.getOutputData();
    }

    static byte[] hashIntegerWithGroup(Digest group, BigInteger bigInteger) throws UtilitiesSDKException {
        byte[] plainBytes = BigIntegers.asUnsignedByteArray(bigInteger);

        return hashBytesWithGroup(group, plainBytes);

    }

    private static byte[] hashBytesWithGroup(Digest group, byte[] mixedBytes) throws UtilitiesSDKException {
        byte key = getGroupType(group);

        return hashBytes(key,mixedBytes);
    }

    private static byte[] xorBytes(byte[] array1, byte[] array2) {
        // The result is truncated to the shorter input; for H(N) and H(g) made by the same
        // algorithm both lengths are equal, so nothing is lost.
        byte[] xorArray = new byte[Math.min(array1.length,array2.length)];

        for ( int i = 0; i < xorArray.length; i++ )
        {
            xorArray[i] = (byte) ( array1[i]^array2[i] );
        }
        return xorArray;
    }

        /**
         * This static method calculates the client evidence message.
         *
         *
         * <ul>
         * <li>M1 = H( (H(N)^H(g)) | H(I) | s | A | B | K) )</li>
         * </ul>
         *
         * @param key
         *  Group type selecting the hash algorithm.
         * @param N
         *  BigInteger prime value.
         * @param g
         *  BigInteger g value.
         * @param A
         *  BigInteger A value known by both client and server.
         * @param B
         *  BigInteger B value known by both client and server.
         * @param K
         *  byte[] known by both client and server.
         * @param I
         *  byte[] user id
         * @param s
         *  byte[] salt
         * @return
         *  A UtilitiesSDKCryptoResponse consisting of a return status and a resulting byte[].
         */
        public static UtilitiesSDKCryptoResponse calculateClientEvidenceMessage(byte key, BigInteger N, BigInteger g, BigInteger A, BigInteger B, byte[] K, byte[] I, byte[] s) {
            try {
                // Do initial validation for the inputs...
                validateGroupType(key);
                validateNotZero(N);
                validateNonZero(g);
                // A only has to avoid being a multiple of N here, while B must pass the stricter
                // element check, which adds its own size code.
                validateNotMultiple(A, N);
                validateElement(B,N);
                validateDigest(K);
                validateInputBytes(I);
                validateSalt(s);

                // Inputs validated, safe to continue.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
//                 Assemble all inputs into one collection and then hash them...
//                 1) The BigInteger hash for N and g are XOR'ed
                baos.write(xorBytes(hashInteger(key, N), hashInteger(key, g)));
//                 2) I is hashed, s is appended as is
                baos.write(hashBytes(key, I));
                baos.write(s);
//                 3) A and B are then serialized
                baos.write(BigIntegers.asUnsignedByteArray(A));
                baos.write(BigIntegers.asUnsignedByteArray(B));
//                 4) And the key K is finally serialized
                baos.write(K);

                return new UtilitiesSDKCryptoResponse(0, hashBytes(key, baos.toByteArray()));
            }
            catch (UtilitiesSDKException e) {
                return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
            }
            catch (Exception e) {
                return new UtilitiesSDKCryptoResponse(-4299);
            }
        }

        /**
         * This static method calculates the server evidence message.
         *
         * <ul>
         * <li>M2 = H(A | M1 | K)</li>
         * </ul>
         *
         * @param key
         *  Group type selecting the hash algorithm.
         * @param M1
         *  byte[] client_evidence_message value.
         * @param A
         *  BigInteger A value known by both client and server.
         * @param K
         *  byte[] known by both client and server.
         * @return
         *  A UtilitiesSDKCryptoResponse consisting of a return status and a resulting byte[].
         */
        public static UtilitiesSDKCryptoResponse calculateServerEvidenceMessage(byte key, byte[] M1, BigInteger A, byte[] K) {
            try {
                // Do initial validation for the inputs...
                validateGroupType(key);
                validateEvidence(M1, key);
                // Unlike the client-side check, A is not tested against N here, because N is not
                // an argument of this method.
                validateInteger(A);
                validateDigest(K);

                // Inputs validated, safe to continue.
                ByteArrayOutputStream data = new ByteArrayOutputStream();

//                 1) A and M1 are serialized
                data.write(BigIntegers.asUnsignedByteArray(A));
                data.write(M1);

//                 2) The key element K is serialized
                data.write(K);


                return new UtilitiesSDKCryptoResponse(0, hashBytes(key,data.toByteArray()));
            }
            catch (UtilitiesSDKException e) {
                return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
            }
            catch (Exception e) {
                return new UtilitiesSDKCryptoResponse(-4299);
            }
        }

        /**
         * This method calculates the password credential verifier, v, given the salt, the I and the P.
         *
         * @return the password credential verifier (v) for a given I, P and s (salt).
         */
        @SneakyThrows
        public static BigInteger calculateV(byte key, BigInteger N, BigInteger g, byte[] s, byte[] I, byte[] P) {
            try {
                validateGroupType(key);
                validateNotZero(N);
                validateNonZero(g);
                validateSalt(s);
                validateInputBytes(I);
                validateSessionBytes(P);

                SRP6VerifierCalculator authUtil = new SRP6VerifierCalculator();
                // createGroup revalidates the type that validateGroupType already checked, so a
                // bad type is still rejected with -4201.
                Digest group = createGroup(key);

                authUtil.init(N,g, group);
               return authUtil.generateVerifier(s,I,P);
            } catch (UtilitiesSDKException e) {
                throw e;
            } catch (Exception e) {
                throw new UtilitiesSDKException(-4299);
            }
        }

        /**
         * This method computes a derived key from the secret. The secret is a 32-byte value from which
         * derived keys are computed according to a specific purpose.
         *
         * @param secret The secret from which the key is derived.
         *
         * @param purpose Identify the session key and the feature it will be used for.
         *
         * @return the HMAC response holding the derived key
         */
        public static UtilitiesSDKCryptoResponse deriveKey(byte[] secret, byte purpose) {
            try {
                validateDigest(secret);

                // Six bytes are hashed in total: 01 00, then purpose, then 00 00 01, for example
                // purpose 5 gives 01 00 05 00 00 01.
                byte[] instruction_counter = new byte[] { (byte) 0x01, (byte) 0x00 };
                byte[] block_counter_and_algorithm = new byte[] { purpose, (byte) 0x00, (byte) 0x00, (byte) 0x01  };

                ByteArrayOutputStream derivationBytes = new ByteArrayOutputStream();

                derivationBytes.write(instruction_counter);
                derivationBytes.write(block_counter_and_algorithm[0]);
                derivationBytes.write(block_counter_and_algorithm[1]);
                derivationBytes.write(block_counter_and_algorithm[2]);
                derivationBytes.write(block_counter_and_algorithm[3]);

                // The HMAC algorithm is hardcoded as type 3 and does not depend on any group; the
                // secret is used as the key and the six bytes as the message.
                return UtilitiesSDK.hmac((byte) 3, derivationBytes.toByteArray(), secret);
            }
            catch (UtilitiesSDKException e) {
                return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
            }
            catch (Exception e) {
                return new UtilitiesSDKCryptoResponse(-4299);
            }
        }
}
