/*
 * Loads a private key from a URL-safe, unpadded Base64 PKCS#8 string and uses it either to encrypt
 * a string chunk by chunk or to sign a byte array. Both public methods call getPrivateKey, which
 * gets its key text and algorithm names from StringDecoder on each call. The static counters are
 * shared by all instances and are only rewritten by checks spread through the methods; no returned
 * value depends on them.
 */
package com.zenlabex.android.kycasm.Utils;

import text.codec.StringDecoder;

import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class DataSecurityUtil {
    public static int stepOne = 1;
    public static int modulus = 2;
    public static int cursor = 69;
    public static int checksum;

    public static int getCursorReset(){
        return 90;
    }

    public static int getModulus(){
        return 2;
    }

    public static int getZero(){
        return 0;
    }

    public static int getStepOne(){
        return 1;
    }

    /**
     * Returns null instead of throwing when decoding or key generation fails; the error message is
     * logged and the caller receives that null.
     */
    private PrivateKey getPrivateKey(String key) {
        PrivateKey privateKey = null;
        try{
            byte[] keyBytes = Base64.decodeBase64URLSafeNoPaddingString(key);
            String algo=StringDecoder.decodeWithThirdKey("",(char)114,(char)39 ,(char)0 );
            KeyFactory keyFactory = KeyFactory.getInstance(algo);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            privateKey = keyFactory.generatePrivate(keySpec);
        }
        catch (Exception e) {
            if ((stepOne+cursor)*cursor % getModulus() != checksum) {
                cursor = getCursorReset();
                checksum = getCursorReset();
            }
            String error = e.getMessage();
            Logger.e(error);
            return privateKey;
        }
        // These counter updates run only after a successful load and leave the returned key
        // untouched.
        if (cursor*(stepOne+cursor) % modulus != 0) {
            if ((cursor+getStepOne())*cursor % modulus != checksum) {
                cursor = getCursorReset();
                checksum = getCursorReset();
            }
            cursor = 12;
            checksum = 53;
            if ((cursor+getStepOne())*cursor % modulus != checksum) {
                cursor = 23;
                checksum = getCursorReset();
            }
        }
        return privateKey;
    }

    /**
     * Takes the platform-default encoding bytes of salt, encrypts each chunk separately and joins
     * the outputs in order, so the result is several cipher outputs rather than one. Any failure,
     * including a null salt, leaves as the original throwable through rethrowUnchecked.
     */
    public byte[] encrypt(final String salt) {
        try {
            byte[] bytesData = salt.getBytes();
            int start = 0;
            int length = 0;
            int maxPartSize = 117;
            byte[] partBuffer;

            int dataLength = bytesData.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The data is encrypted in blocks of at most 117 bytes.
            while (dataLength > 0) {
                if ((stepOne+cursor)*cursor % modulus != getZero()) {
                    cursor = 25;
                    checksum = 77;
                }
                // Example: 250 bytes give chunks of 117, 117 and 16, starting at 0, 117 and 234.
                if (dataLength > maxPartSize) {
                    length = maxPartSize;
                } else {
                    length = dataLength;
                }
                partBuffer = Arrays.copyOfRange(bytesData, start, start + length);
                // A new Cipher and a freshly decoded key are created for every chunk.
                Cipher cipher = Cipher.getInstance(StringDecoder.decode("",(char)12,(char)5 ));
                if ((cursor+getStepOne())*cursor % modulus != checksum) {
                    cursor = getCursorReset();
                    checksum = 57;
                }

                String encKYC= StringDecoder.decodeWithThirdKey("",(char)188,(char)220 ,(char)3 );
                cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey(encKYC));
                bos.write(cipher.doFinal(partBuffer));
                if (cursor*(stepOne+cursor) % modulus != 0) {
                    cursor = getCursorReset();
                    checksum = 73;
                }
                // Shrinking dataLength and advancing start by the same amount keeps start + length
                // inside the array.
                dataLength -= length;
                start += length;
            }
            return bos.toByteArray();
        }
        catch (Throwable thrown ) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Signs data with a single update, using a key and algorithm decoded on each call. Any
     * Exception is logged and null is returned, so callers must check for null.
     */
    public byte[] signData(byte[] data) {
        try{
            byte[] signData ;
            String keyString =StringDecoder.decode("",(char)253,(char)1);
            PrivateKey privateKey= getPrivateKey(keyString);
            String algo=StringDecoder.decode("",(char)166,(char)4 );
            // This check can change the shared modulus used by the other counter checks, but not
            // the signature.
            if (getCursorReset()*(getStepOne()+getCursorReset()) % modulus != 0) {
                modulus = 13;
            }
            java.security.Signature signer = java.security.Signature.getInstance(algo);
            signer.initSign(privateKey);
            signer.update(data);

            signData = signer.sign();
            if (getCursorReset()*(stepOne+getCursorReset()) % modulus != 0) {
                cursor = 79;
                checksum = getCursorReset();
            }
            if ((stepOne+cursor)*cursor % getModulus() != checksum) {
                cursor = getCursorReset();
                checksum = 43;
            }
            return signData;
        }
        catch (Exception e) {
            String errorMsg = e.getMessage();
            Logger.e(errorMsg);
        }
        return null;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable leave unchanged. The RuntimeException
        // return type is never produced; it only lets callers write throw before the call, so the
        // compiler sees the method end there.
        throw (T) thrown;
    }
}
