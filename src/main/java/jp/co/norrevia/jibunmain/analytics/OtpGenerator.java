/*
 * Makes numeric one-time codes using HOTP dynamic truncation. The hex counter and hex key become
 * bytes and are HMAC'd with the named algorithm. Four hash bytes chosen by the last byte are then
 * cut to the requested number of decimal digits.
 */
package jp.co.norrevia.jibunmain.analytics;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * ワンタイムキー生成ヘルパー.
 */
public class OtpGenerator {

    /* --- Private fields ----------------------------------------------*/

    private static final int[] POWERS = new int[]{1, 10, 100, 1000, 10000, 100000,
            1000000, 10000000, 100000000};

    /* --- Static methods ----------------------------------------------*/

    /**
     * Generate one time key.
     *
     * @param key      Key defined in provider
     * @param counter  Token counter
     * @param digits   Number of digits
     * @param algoHash Hash process
     * @return One time key
     */
    public static String generateOtp(String key, String counter, String digits, String algoHash) {
        // digits must be 0..8 because it indexes POWERS. Integer.decode also accepts forms like
        // "0x6".
        int codeDigits = Integer.decode(digits).intValue();
        // Pads the hex counter to 16 digits, which is 8 bytes.
        while (counter.length() < 16) {
            counter = "0" + counter;
        }
        byte[] msg = toKeyBytes(counter);
        byte[] k = toKeyBytes(key);
        byte[] hash = hmac(algoHash, k, msg);
        // The low nibble of the last byte picks offset 0..15. The four bytes from there, with the
        // top bit cleared, form a non-negative int.
        int offset = hash[hash.length - 1] & 0xf;
        int binary =
                ((hash[offset] & 0x7f) << 24)
                        | ((hash[offset + 1] & 0xff) << 16)
                        | ((hash[offset + 2] & 0xff) << 8)
                        | (hash[offset + 3] & 0xff);

        // e.g. 1234567890 with 6 digits gives 567890, and shorter results are zero-padded.
        int otp = binary % POWERS[codeDigits];
        String result = Integer.toString(otp);
        while (result.length() < codeDigits) {
            result = "0" + result;
        }
        return result;
    }

    private static byte[] toKeyBytes(String counter) {
        // 先頭に"10"を付けて16進数として変換し、付加した先頭バイトを除く
        BigInteger val = new BigInteger("10" + counter, 16);
        byte[] b = val.toByteArray();
        // e.g. "0001" → "100001" → bytes 10 00 01 → 00 01, so the leading zero byte is kept.
        byte[] res = new byte[b.length - 1];
        for (int index = 0; index < res.length; index++) {
            res[index] = b[index + 1];
        }
        return res;
    }

    private static byte[] hmac(String algoHash, byte[] key, byte[] msg) {
        try {
            Mac hmac = Mac.getInstance(algoHash);
            hmac.init(new SecretKeySpec(key, "RAW"));
            return hmac.doFinal(msg);
        } catch (GeneralSecurityException e) {
            // An unknown algorithm or a bad key becomes an unchecked exception.
            throw new UndeclaredThrowableException(e);
        }
    }

}
