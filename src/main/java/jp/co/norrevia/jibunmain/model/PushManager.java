/*
 * Holds push-notification state for the app and persists parts of it. In memory it keeps an
 * enabled flag, per-type switches, the notice and exchange-rate lists, an attribute value and a
 * channel list. The permission value and a comma-terminated list of read notice ids go to the
 * "PushInfo" SharedPreferences. A secret string is stored encrypted in data8, data9 and data10 by
 * saveSecureData and read back by loadSecureData. setEnabled also broadcasts an EmptyRecordB event
 * on the default EventBus.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.iid.FirebaseInstanceId;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;

import jp.co.norrevia.jibunmain.events.EmptyRecordB;
import jp.co.norrevia.jibunmain.response.CryptoUtil;

public class PushManager {

    /**
     * Number of notification types, so valid type indexes are 0 and 1. setTypeEnabled and
     * clearLists also accept -1 to mean all types.
     */
    private static final int MAX_ITEMS = 2;

    private boolean enabled = false;
    private boolean[] typeEnabled = new boolean[MAX_ITEMS];
    private ArrayList<PushNotice> notices = new ArrayList<>();
    private ArrayList<LabeledValue> exchangeRates = new ArrayList<>();
    private int attribute = 0;

    /**
     * Null until setChannels is called.
     */
    private ArrayList<KeyValue> channels = null;

    /**
     * Clears every key in PushInfo, including the permission and the read list, and deletes the
     * three secure-data files. Always returns true.
     */
    public static boolean clearPushInfo(Context context) {
        DebugLog.logEnter();
        SharedPreferences pref =
                context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        context.deleteFile("data8.txt");
        context.deleteFile("data9.txt");
        context.deleteFile("data10.txt");
        return true;
    }

    /**
     * A missing package is rethrown as an unchecked RuntimeException rather than returned as null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public int getAttribute() {
        DebugLog.logEnter();
        DebugLog.logExitFormat("CIC Attribute is %d", this.attribute);
        return this.attribute;
    }

    /**
     * fcmトークンの取得
     */
    public String getFcmToken(Activity act) {
        // Returns null when act is null or when the token request throws IOException. The sender
        // id passed to getToken comes from CryptoUtil.decryptSecretD.
        DebugLog.logEnter();

        if (act == null) {
            DebugLog.logError("ERROR : Parameter error occured.");
            DebugLog.logExit();
            return null;
        }

        String token = null;
        try {
            String secretD = CryptoUtil.decryptSecretD();
            token = FirebaseInstanceId.getInstance().getToken(secretD, "FCM");
        } catch (IOException e) {
            DebugLog.logError("ERROR : IOException occured.");
        }

        DebugLog.logExit();
        return token;
    }

    /**
     * 既読リストの取得
     */
    public String getReadList(Context context) {
        DebugLog.logEnter();

        SharedPreferences pref =
                context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
        // Returns null if no read list was ever stored; markRead uses "" as its default instead.
        String strRead = pref.getString("READ", null);

        DebugLog.logExit();
        return strRead;
    }

    /**
     * 通知タイプの設定
     */
    public void setTypeEnabled(int type, boolean enabled) {
        DebugLog.logEnter();

        // Accepts -1 through MAX_ITEMS - 1. For example, type 2 is logged and changes nothing,
        // while -1 sets both switches.
        if (type < -1 || MAX_ITEMS <= type) {
            DebugLog.logError("ERROR : type is wrong. type = " + type);
        } else {
            if (type == -1) {
                for (int i = 0; i < MAX_ITEMS; i++) {
                    typeEnabled[i] = enabled;
                }
            } else {
                typeEnabled[type] = enabled;
            }
        }

        DebugLog.logExit();
    }

    /**
     * 通知許可の記録
     */
    public void setPermission(Context context, int permission) {
        DebugLog.logEnter();

        // Only 0 and 1 are stored. getPermission returns -1 when no value has been stored yet.
        if (permission != 1 && permission != 0) {
            DebugLog.logError("ERROR : Parameter error occured. permission = " + permission);
        } else {
            SharedPreferences pref =
                    context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("PERMIT", permission);
            editor.commit();
        }

        DebugLog.logExit();
    }

    /**
     * 既読処理
     */
    public void markRead(Context context, String notifyId) {
        DebugLog.logEnter();

        if (notifyId == null) {
            DebugLog.logError("ERROR : notifyId = null.");
            DebugLog.logExit();
            return;
        }

        // Only the first notice whose id matches and whose read flag is true is handled. Its id
        // plus a comma is appended to READ and the flag is cleared, so a repeated call for the
        // same id appends nothing. Example: READ "a," with notifyId "b" becomes "a,b,".
        Iterator<PushNotice> it = notices.iterator();
        while (it.hasNext()) {
            PushNotice item = it.next();

            if (notifyId.equals(item.getId()) && item.isRead()) {
                SharedPreferences pref =
                        context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
                String strRead = pref.getString("READ", "");
                strRead = strRead + notifyId + ",";

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("READ", strRead);
                editor.commit();

                item.setRead(false);

                break;
            }
        }

        DebugLog.logExit();
    }

    /**
     * 既読リストの保存
     */
    public void saveReadList(Context context, StringBuffer readList) {
        DebugLog.logEnter();

        // Replaces the whole READ value; a null argument is logged and leaves it unchanged.
        if (readList == null) {
            DebugLog.logError("ERROR : readList = null.");
        } else {
            SharedPreferences pref =
                    context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("READ", readList.toString());
            editor.commit();
        }

        DebugLog.logExit();
    }

    public void setChannels(ArrayList<KeyValue> channels) {
        this.channels = channels;
    }


    /**
     * Posts the event on every call, even when the value does not change.
     */
    public synchronized void setEnabled(boolean enabled) {
        DebugLog.logEnter();

        this.enabled = enabled;
        // 通知
        EventBus.getDefault().post(new EmptyRecordB());

        DebugLog.logExit();
    }

    /**
     * 0 clears notices, 1 clears exchange rates and -1 clears both. Any other value returns false
     * and clears nothing.
     */
    public boolean clearLists(int type) {
        DebugLog.logEnter();

        boolean ret = true;
        switch (type) {
            case 0:
                this.notices.clear();
                break;
            case 1:
                this.exchangeRates.clear();
                break;
            case -1:
                this.notices.clear();
                this.exchangeRates.clear();
                break;
            default:
                DebugLog.logError("ERROR : type is wrong. type = " + type);
                ret = false;
                break;
        }

        DebugLog.logExit();
        return ret;
    }

    /**
     * Encrypts favorite + secretword with random key A and writes it as data8. Key A is encrypted
     * with a 16-character slice (6 to 22) of a digest of key B's hex and written as data9. Key B's
     * hex goes to data10. Each file holds hex text passed through SymbolPairMapper.encode. Writing
     * stops at the first failure, and files already written stay in place.
     */
    public boolean saveSecureData(Activity act, String favorite, String secretword) {
        DebugLog.logEnter();
        boolean result = true;

        try {
            SecretKey secretKeyA = CryptoUtil.generateAesKey();
            byte[] secretKeyABin = secretKeyA.getEncoded();
            SecretKey secretKeyB = CryptoUtil.generateAesKey();
            byte[] secretKeyBBin = secretKeyB.getEncoded();

            String formatter = CryptoUtil.toHex(secretKeyBBin);
            String input = favorite + secretword;

            byte[] dataEncrypt8 = CryptoUtil.encrypt(input.getBytes("UTF-8"), secretKeyABin);
            String key10b = CryptoUtil.digest2(formatter, 0).substring(6, 22);
            byte[] dataEncrypt9 = CryptoUtil.encrypt(secretKeyABin, key10b.getBytes("UTF-8"));

            SymbolPairMapper encoder = new SymbolPairMapper();

            String dataHex8 = CryptoUtil.toHex(dataEncrypt8);
            String dataEncode8 = encoder.encode(dataHex8);
            byte[] writeData = dataEncode8.getBytes("UTF-8");
            result = SecureStore.writeFileBytes(act, writeData, "data8.txt");

            if (result) {
                String dataHex9 = CryptoUtil.toHex(dataEncrypt9);
                String dataEncode9 = encoder.encode(dataHex9);
                writeData = dataEncode9.getBytes("UTF-8");
                result = SecureStore.writeFileBytes(act, writeData, "data9.txt");

                if (result) {
                    String dataHex10 = CryptoUtil.toHex(secretKeyBBin);
                    String dataEncode10 = encoder.encode(dataHex10);
                    writeData = dataEncode10.getBytes("UTF-8");
                    result = SecureStore.writeFileBytes(act, writeData, "data10.txt");
                }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Null input is logged and returns false; otherwise it returns the result of ArrayList.add.
     */
    public boolean addExchangeRate(LabeledValue property) {
        DebugLog.logEnter();
        boolean ret = false;

        if (property == null || this.exchangeRates == null) {
            DebugLog.logError("ERROR : Null check error occured.");
        } else {
            ret = this.exchangeRates.add(property);
        }

        DebugLog.logExit();
        return ret;
    }

    public boolean addNotice(PushNotice item) {
        DebugLog.logEnter();
        boolean ret = false;

        // The notices list is created at construction and never reassigned, so this null branch is
        // reached only for a null item.
        if (item == null || this.notices == null) {
            DebugLog.logError("ERROR : Null check error occured.");
        } else {
            ret = this.notices.add(item);
        }

        DebugLog.logExit();
        return ret;
    }

    public int getPermission(Context context) {
        DebugLog.logEnter();

        SharedPreferences pref =
                context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
        int ret = pref.getInt("PERMIT", -1);

        DebugLog.logExit();
        return ret;
    }

    /**
     * An index at or beyond the list size is logged and returns null.
     */
    public LabeledValue getExchangeRate(int index) {
        DebugLog.logEnter();
        DebugLog.logExit();

        LabeledValue ret = null;

        if (this.exchangeRates == null) {
            DebugLog.logError("ERROR : mPushExchangeRateInfo is null.");
        } else if (index < this.exchangeRates.size()) {
            ret = this.exchangeRates.get(index);
        } else {
            DebugLog.logError("ERROR : index is over the data size.");
        }

        return ret;
    }

    public boolean isEnabled() {
        DebugLog.logEnter();
        DebugLog.logExit();
        return enabled;
    }

    /**
     * Reverses saveSecureData: data10 gives key B, a digest slice of key B's hex decrypts data9
     * into key A, and key A decrypts data8. Any exception along the way returns "".
     */
    public String loadSecureData(Context context) {
        DebugLog.logEnter();
        String result = "";

        try {
            SymbolPairMapper decoder = new SymbolPairMapper();

            byte[] fileBytes = SecureStore.readFileBytes(context, "data10.txt");
            String dataEncode10 = new String(fileBytes, "UTF-8");
            String dataHex10 = decoder.decode(dataEncode10);
            byte[] dataEncrypt10 = CryptoUtil.hexToBytes(dataHex10);
            // Re-encoding the decoded bytes as hex reproduces the string that was digested when
            // saving, so the slice (6, 22) yields the same key.
            String formatter = CryptoUtil.toHex(dataEncrypt10);
            String key10b = CryptoUtil.digest2(formatter, 0).substring(6, 22);
            byte[] key10bBin = key10b.getBytes("UTF-8");

            fileBytes = SecureStore.readFileBytes(context, "data9.txt");
            String dataEncode9 = new String(fileBytes, "UTF-8");
            String dataHex9 = decoder.decode(dataEncode9);
            byte[] dataEncrypt9 = CryptoUtil.hexToBytes(dataHex9);
            byte[] dataDecrypt9 = CryptoUtil.decrypt(key10bBin, dataEncrypt9);

            fileBytes = SecureStore.readFileBytes(context, "data8.txt");
            String dataEncode8 = new String(fileBytes, "UTF-8");
            String dataHex8 = decoder.decode(dataEncode8);
            byte[] dataEncrypt8 = CryptoUtil.hexToBytes(dataHex8);
            byte[] dataDecrypt8 = CryptoUtil.decrypt(dataDecrypt9, dataEncrypt8);
            result = new String(dataDecrypt8);
        } catch (Exception ignored) {
        }

        return result;
    }

    public ArrayList<KeyValue> getChannels() {
        return channels;
    }

    public boolean isTypeEnabled(int type) {
        DebugLog.logEnter();

        boolean ret = false;
        // Out-of-range types, including -1, are logged and return false.
        if (!(type < 0 || MAX_ITEMS <= type)) {
            DebugLog.logExit();
            ret = typeEnabled[type];
        } else {
            DebugLog.logError("ERROR : type is wrong. type = " + type);
            DebugLog.logExit();
        }

        return ret;
    }

    public ArrayList<LabeledValue> getExchangeRates() {
        DebugLog.logEnter();
        DebugLog.logExit();
        return exchangeRates;
    }

    public void setAttribute(int attribute) {
        DebugLog.logEnter();
        this.attribute = attribute;
        DebugLog.logExit();
    }

    public ArrayList<PushNotice> getNotices() {
        DebugLog.logEnter();
        DebugLog.logExit();
        return this.notices;
    }

    // The push uid stored in data8-10.
    public String getPushSetting(Context context) {
        // Returns the favorite + secretword text stored by saveSecureData, or "" on failure;
        // getPushParam returns the same value.
        return loadSecureData(context);
    }

    public String getPushParam(Context context) {
        return loadSecureData(context);
    }

    /**
     * Goes through setEnabled, so this also posts the EmptyRecordB event.
     */
    public void setPushReceived(boolean received) {
        setEnabled(received);
    }
}
