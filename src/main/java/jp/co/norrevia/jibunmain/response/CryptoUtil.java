package jp.co.norrevia.jibunmain.response;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.SymbolPairMapper;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 暗号処理ユーティリティ
 */
public class CryptoUtil {
    /**
     * Base64 without line breaks of the MAC over the default-charset bytes of text. Returns null
     * when Mac setup or init fails.
     */
    public static String macBase64(String text) {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();
        String algorithm = oSpm.decode(AppState.getAppContext().getString(R.string.WORD400));
        String keyString = decryptSecretF();
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), algorithm);
        String base64 = null;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(key);
            byte[] rawMac = mac.doFinal(text.getBytes());
            base64 = android.util.Base64.encodeToString(rawMac, android.util.Base64.NO_WRAP);
        } catch (NullPointerException e) {
            /* DO NOTHING */
        } catch (NoSuchAlgorithmException e) {
            /* DO NOTHING */
        } catch (InvalidKeyException e) {
            /* DO NOTHING */
        }
        DebugLog.logExit();
        return base64;
    }

    /**
     * Two-stage decryption. Chars 8 to 23 of the hex digest of one resource give a 16-byte key,
     * which decrypts the inner key, which then decrypts the data. Any failure returns null.
     */
    public static String decryptSecretB() {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();

        String key = digest2(oSpm.decode(AppState.getAppContext().getString(R.string.WORD5000)), 0);
        if (key == null)
            return null;
        // Takes 16 hex characters, so the digest must be at least 12 bytes long.
        key = key.substring(8, 24);
        String text = null;
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD6000));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD7000));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return text;
    }

    /**
     * Same two-stage scheme as decryptSecretB, using different resources.
     */
    public static String decryptSecretC() {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();

        String key = digest2(oSpm.decode(AppState.getAppContext().getString(R.string.WORD1000)), 0);
        if (key == null)
            return null;
        key = key.substring(8, 24);
        String text = null;
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD3000));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD2000));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return text;
    }

    /**
     * Same two-stage scheme as decryptSecretB, using different resources.
     */
    public static String decryptSecretD() {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();

        String key = digest2(oSpm.decode(AppState.getAppContext().getString(R.string.WORD8000)), 0);
        if (key == null)
            return null;
        key = key.substring(8, 24);
        String text = null;
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD9000));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD10000));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
           /* DO NOTHING */
        }
        return text;
    }

    /**
     * Same two-stage scheme as decryptSecretB, using different resources.
     */
    public static String decryptSecretE() {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();

        String key = digest2(oSpm.decode(AppState.getAppContext().getString(R.string.WORD11000)), 0);
        if (key == null)
            return null;
        key = key.substring(8, 24);
        String text = null;
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD12000));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD13000));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return text;
    }

    /**
     * Same two-stage scheme as decryptSecretB. macBase64 uses the result as its key.
     */
    public static String decryptSecretF() {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();

        String key = digest2(oSpm.decode(AppState.getAppContext().getString(R.string.WORD14000)), 0);
        if (key == null)
            return null;
        key = key.substring(8, 24);
        String text = null;
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD15000));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(R.string.WORD16000));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return text;
    }

    /**
     * Two hex characters per byte, and an odd trailing character is ignored. For example, "ff"
     * decodes to 255 and is cast to -1. A non-hex character throws NumberFormatException.
     */
    public static byte[] hexToBytes(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < text.length() / 2; i++) {
            StringBuffer sb = new StringBuffer("0x");
            sb.append(text.charAt(i * 2));
            sb.append(text.charAt(i * 2 + 1));
            bytes[i] = (byte) Integer.decode(new String(sb)).intValue();
        }
        return bytes;
    }

    /**
     * Algorithm and transformation names come from the same resources as encrypt, so the two stay
     * symmetric.
     */
    public static byte[] decrypt(byte[] key, byte[] text)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();
        String algorithm = oSpm.decode(AppState.getAppContext().getString(R.string.WORD100));
        SecretKeySpec oSkeySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(oSpm.decode(AppState.getAppContext().getString(R.string.WORD200)));
        cipher.init(Cipher.DECRYPT_MODE, oSkeySpec);
        byte[] restored = cipher.doFinal(text);
        return restored;
    }

    /**
     * conv 0 hashes the UTF-8 bytes, and any other value hashes the Shift-JIS bytes. Output is
     * lowercase hex, two characters per byte; for example, 0x0a becomes "0a". Returns null on null
     * input or any failure.
     */
    public static String digest2(String str, int conv) {
        DebugLog.logEnter();
        if (str == null) {
            DebugLog.logError("str : null");
            return null;
        }
        String result = null;
        try {
            String charset = conv == 0 ? "UTF-8" : "Shift-JIS";
            byte[] text = str.getBytes(charset);
            String algorithm = new SymbolPairMapper().decode(AppState.getAppContext().getString(R.string.WORD300));
            MessageDigest algo = MessageDigest.getInstance(algorithm);
            byte[] digest = algo.digest(text);

            //結果を文字列型に変換して返す
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                if ((digest[i] & 0xff) < 0x10) sb.append("0" + Integer.toHexString(digest[i] & 0xFF));
                else sb.append(Integer.toHexString(digest[i] & 0xFF));
            }
            result = String.valueOf(sb);
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return result;
    }

    /**
     * リソースの文字列から鍵を導出し、二段階で復号する
     *
     * @param resId0 鍵の元となる文字列のリソースID
     * @param resId1 暗号化された鍵のリソースID
     * @param resId2 暗号化されたデータのリソースID
     * @return 復号した文字列
     */
    public static String decryptFromResources(int resId0, int resId1, int resId2) {
        DebugLog.logEnter();
        SymbolPairMapper oSpm = new SymbolPairMapper();
        String key = digest2(oSpm.decode(AppState.getAppContext().getString(resId0)), 0);
        if (key == null)
            return null;
        String text = null;
        // Chars 8 to 23 of the hex digest, that is 16 ASCII bytes used as the key.
        key = key.substring(8, 24);
        try {
            String s = oSpm.decode(AppState.getAppContext().getString(resId1));
            String innerKey = new String(decrypt(key.getBytes("UTF-8"), hexToBytes(s)));
            s = oSpm.decode(AppState.getAppContext().getString(resId2));
            text = new String(decrypt(innerKey.getBytes("UTF-8"), hexToBytes(s)));
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return text;
    }

    /**
     * Returns a 128-bit AES key from a fresh SecureRandom, or null if generation fails.
     */
    public static SecretKey generateAesKey() {
        DebugLog.logEnter();
        SecretKey key = null;
        KeyGenerator keyGen;
        SecureRandom sr;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            sr = new SecureRandom();
            if (keyGen != null) {
                keyGen.init(128, sr);
                key = keyGen.generateKey();
            }
        } catch (Exception e) {/* DO NOTHING */}
        return key;
    }

    /**
     * 暗号化
     *
     * @param data 暗号化前平文
     * @param key  鍵
     * @return 暗号化処理の結果。鍵が null の場合は null
     * @throws InvalidKeyException       鍵が不正な場合
     * @throws NoSuchAlgorithmException  指定したアルゴリズムが利用できない場合
     * @throws NoSuchPaddingException    指定したパディングが利用できない場合
     * @throws BadPaddingException       パディング処理に不正があった場合
     * @throws IllegalBlockSizeException 処理対象のブロック長が不正な場合
     */
    public static byte[] encrypt(byte[] data, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DebugLog.logEnter();
        // A null key returns null rather than throwing.
        if (key == null) {
            DebugLog.logError("key : null");
            return null;
        }

        SymbolPairMapper oSpm = new SymbolPairMapper();
        String algorithm = oSpm.decode(AppState.getAppContext().getString(R.string.WORD100));
        SecretKeySpec oSkeySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(oSpm.decode(AppState.getAppContext().getString(R.string.WORD200)));
        cipher.init(Cipher.ENCRYPT_MODE, oSkeySpec);
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

    /**
     * Lowercase, zero-padded hex; for example, {0x0a, 0xff} gives "0aff". This is the inverse of
     * hexToBytes.
     */
    public static String toHex(byte[] raw) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < raw.length; ++i) {
            String hex = Integer.toHexString(raw[i] & 0xFF);
            if (hex.length() < 2) hex = "0" + hex;
            sb.append(hex);
        }
        return new String(sb);
    }
}
