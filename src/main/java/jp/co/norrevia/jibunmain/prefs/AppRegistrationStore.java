/*
 * Keeps app registration state in two places: flags and a timestamp in the private "app_status"
 * SharedPreferences file, and a secret string encrypted across three private files in app storage.
 * saveSecureData encrypts the string with a fresh key, encrypts that key with a key derived from a
 * second fresh key, and writes the three results through saveFile; loadSecureData reads them back
 * through readFile and undoes the two steps in reverse order. getRegistration pairs the decrypted
 * string with the account code from SecureStore, and clearAll deletes the three files and wipes
 * the preference file.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.response.CryptoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

public class AppRegistrationStore {

    /** The registration: the stored code (sent as Key with the PIN) and the app PIN. */
    public static class Registration {
        private final String contractId;
        private final String pin;

        Registration(String contractId, String pin) {
            this.contractId = contractId;
            this.pin = pin;
        }

        public String getContractId() {
            return contractId;
        }

        public String getPin() {
            return pin;
        }
    }

    /**
     * Both parts are loaded on each call; the PIN is null when any of the three data files is
     * missing or decryption fails.
     */
    public Registration getRegistration() {
        return new Registration(SecureStore.loadAccountCode(AppState.getAppContext()), loadSecureData());
    }

    public static void clearBiometricsFlag() {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.remove("biometrics_flag");
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setAppRegisteredTcaplVersion(Context context, int value) {
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            // The int is widened and stored as a long, so any reader of this key has to use
            // getLong; SharedPreferences throws ClassCastException when the stored type does not
            // match.
            editor.putLong("app_registerd_tcaplversion", value);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static void setBiometricsFlag(boolean isBiometrics) {
        Context context = AppState.getAppContext();
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.putBoolean("biometrics_flag", isBiometrics);
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Writes data to a private app file, replacing any existing one; returns true only when
     * writing, flushing and closing all succeed, and false on any exception, which is swallowed
     * without logging.
     */
    public static boolean saveFile(byte[] data, String filename) {
        DebugLog.logEnter();
        Context context = AppState.getAppContext();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean ret = false;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
            ret = true;
        } catch (FileNotFoundException e) {
            // ファイルが検出されない
        } catch (IOException e) {
            // writeエラー
        } catch (Exception e) {
            // その他
        } finally {
            try {
                if (null != bos) {
                    // Closing the buffered stream also closes the underlying file stream; a close
                    // failure turns an earlier success into false.
                    bos.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                // close エラー
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns the whole file content, or null when the file is missing or any read or close fails;
     * exceptions are not logged.
     */
    public static byte[] readFile(String filename) {
        DebugLog.logEnter();
        Context context = AppState.getAppContext();
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        byte[] ret = null;
        try {
            fis = context.openFileInput(filename);
            // The buffer length comes from available() on the freshly opened file and is filled by
            // a single read call.
            int size = fis.available();
            byte[] fileData = new byte[size];
            bis = new BufferedInputStream(fis);
            bis.read(fileData, 0, size);
            ret = fileData;
        } catch (FileNotFoundException e) {
            // ファイルが検出されない
        } catch (IOException e) {
            // readエラー
        } catch (Exception e) {
            // その他
        } finally {
            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                // close エラー
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Deletes the data files first through the AppState context, then removes every key in
     * "app_status" through the given context, including the biometrics flag and the registration
     * timestamp.
     */
    public static void clearAll(Context context) {
        deleteDataFiles();

        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.clear();
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    public static Calendar getRegisteredAt(Context context) {
        Calendar ret = null;
        try {
            // 0 stands for never registered; only a positive millisecond count builds a Calendar,
            // e.g. 1000 gives a Calendar one second after the epoch, otherwise null is returned.
            long at = openPrefs(context).getLong("app_registerd_at", 0L);
            if (0L < at) {
                ret = Calendar.getInstance();
                ret.setTimeInMillis(at);
            }
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }

    public static void deleteDataFiles() {
        Context context = AppState.getAppContext();
        context.deleteFile("data15.txt");
        context.deleteFile("data16.txt");
        context.deleteFile("data17.txt");
    }

    public static void saveSecureData(String data) {
        String eMsg = "";
        // Two fresh keys per save: the first encrypts the data, the second only serves as input to
        // derive the key that encrypts the first.
        SecretKey aesKey1 = CryptoUtil.generateAesKey();
        byte[] ba1 = aesKey1.getEncoded();
        SecretKey aesKey2 = CryptoUtil.generateAesKey();
        byte[] ba2 = aesKey2.getEncoded();

        try {
            byte[] bData = data.getBytes("UTF-8");
            byte[] encData = CryptoUtil.encrypt(bData, ba1);

            // the key that encrypts ba1 is derived from ba2
            String keyStr = CryptoUtil.digest2(CryptoUtil.toHex(ba2), 0).substring(9, 9 + 16);
            byte[] ba1Enc = CryptoUtil.encrypt(ba1, keyStr.getBytes("UTF-8"));

            // All three files are written only after both encryptions succeed, so an exception in
            // the steps above leaves any previously saved files unchanged.
            saveFile(encData, "data15.txt");
            saveFile(ba1Enc, "data16.txt");
            saveFile(ba2, "data17.txt");
            return;
        } catch (NullPointerException e) {
            eMsg = e.getMessage();
        } catch (InvalidKeyException e) {
            eMsg = e.getMessage();
        } catch (IllegalBlockSizeException e) {
            eMsg = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            eMsg = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            eMsg = e.getMessage();
        } catch (NoSuchPaddingException e) {
            eMsg = e.getMessage();
        } catch (BadPaddingException e) {
            eMsg = e.getMessage();
        } catch (Exception e) {
            eMsg = e.getMessage();
        }
        DebugLog.logError(eMsg);
    }

    private static SharedPreferences openPrefs(Context context) {
        return context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
    }

    public static String loadSecureData() {
        String eMsg = "";
        String retData = null;

        try {
            byte[] encData = readFile("data15.txt");
            byte[] encKey = readFile("data16.txt");
            byte[] baKey2 = readFile("data17.txt");
            // Any missing or unreadable file makes the whole load return null before any
            // decryption.
            if ((null == encData) || (null == encKey) || (null == baKey2)) {
                return null;
            }

            // the key that decrypts encKey is derived from baKey2
            String keyStr = CryptoUtil.digest2(CryptoUtil.toHex(baKey2), 0).substring(9, 9 + 16); 
            // Same derivation as in saveSecureData, so the data17 bytes must be unchanged for the
            // derived key to match.
            byte[] baKey = keyStr.getBytes("UTF-8");
            // The encrypted key round-trips through hex text before CryptoUtil.decrypt, which
            // takes the key first and the ciphertext second.
            String enc = CryptoUtil.toHex(encKey);
            byte[] baEnc = CryptoUtil.hexToBytes(enc);
            byte[] key = CryptoUtil.decrypt(baKey, baEnc);

            enc = CryptoUtil.toHex(encData);
            baEnc = CryptoUtil.hexToBytes(enc);
            byte[] decText = CryptoUtil.decrypt(key, baEnc);

            // Decoded with the platform default charset, which is UTF-8 on Android and matches the
            // UTF-8 encoding used when saving.
            retData = new String(decText);
            return retData;
        } catch (NullPointerException e) {
            eMsg = e.getMessage();
        } catch (InvalidKeyException e) {
            eMsg = e.getMessage();
        } catch (IllegalBlockSizeException e) {
            eMsg = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            eMsg = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            eMsg = e.getMessage();
        } catch (NoSuchPaddingException e) {
            eMsg = e.getMessage();
        } catch (BadPaddingException e) {
            eMsg = e.getMessage();
        } catch (Exception e) {
            eMsg = e.getMessage();
        }
        DebugLog.logError(eMsg);
        return retData;
    }

    public static void setRegisteredAt(Context context) {
        try {
            SharedPreferences.Editor editor = openPrefs(context).edit();
            editor.putLong("app_registerd_at", Calendar.getInstance().getTimeInMillis());
            editor.apply();
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Defaults to false when the flag was never set, after clearBiometricsFlag or clearAll, or
     * when the application context is null.
     */
    public static boolean isBiometricsFlag() {
        Context context = AppState.getAppContext();
        boolean ret = false;
        try {
            ret = openPrefs(context).getBoolean("biometrics_flag", false);
        } catch (NullPointerException e) {
            DebugLog.logError(e.getMessage());
        }
        return ret;
    }
}
