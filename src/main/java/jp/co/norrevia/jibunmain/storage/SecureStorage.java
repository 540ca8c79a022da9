/*
 * Holds the field objects a flow registers, and saves or loads one string across three app files.
 * save encrypts the string with a random key into data5.txt, encrypts that key into data6.txt with
 * a key derived from a second random key and the current card number, and stores the second key in
 * data7.txt. Each file holds hex text passed through SymbolPairMapper.encode. load reads data7,
 * data6 and data5 in that order and undoes each step, so the card number in AppState must be the
 * same at load as at save.
 */
package jp.co.norrevia.jibunmain.storage;

import android.app.Activity;
import android.content.Context;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.model.SymbolPairMapper;
import jp.co.norrevia.jibunmain.response.CryptoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

public class SecureStorage {
    private Context context;
    private AccountFields accountFields;
    private UserDetails userDetails;
    private SecureFields secureFields;
    private GiftCodes giftCodes;

    /**
     * All four field objects start null, and their getters return null until a setter or register
     * call supplies one.
     */
    public SecureStorage(Context context) {
        DebugLog.logEnter();
        this.context = context;
        this.accountFields = null;
        this.userDetails = null;
        this.secureFields = null;
        this.giftCodes = null;
    }

    /**
     * Removes the three files that save writes; each deleteFile result is ignored and true is
     * always returned.
     */
    public static boolean deleteLegacyFiles(Context context) {
        DebugLog.logEnter();
        String fileName1 = "data5.txt";
        String fileName2 = "data6.txt";
        String fileName3 = "data7.txt";
        context.deleteFile(fileName1);
        context.deleteFile(fileName2);
        context.deleteFile(fileName3);
        return true;
    }

    public GiftCodes getGiftCodes() {
        DebugLog.logEnter();
        return giftCodes;
    }

    public void setGiftCodes(GiftCodes giftCodes) {
        DebugLog.logEnter();
        this.giftCodes = giftCodes;
    }

    public void setSecureFields(SecureFields secureFields) {
        DebugLog.logEnter();
        this.secureFields = secureFields;
    }

    public void setAccountFields(AccountFields accountFields) {
        DebugLog.logEnter();
        this.accountFields = accountFields;
    }

    public void setUserDetails(UserDetails userDetails) {
        DebugLog.logEnter();
        this.userDetails = userDetails;
    }

    public boolean save(String data) {
        DebugLog.logEnter();
        boolean isWriteSuccess = false;

        try {
            byte[] data5Key5 = CryptoUtil.generateAesKey().getEncoded();
            byte[] data5Key1 = CryptoUtil.generateAesKey().getEncoded();
            String data5Key1Hex = CryptoUtil.toHex(data5Key1);

            byte[] data5 = CryptoUtil.encrypt(data.getBytes("UTF-8"), data5Key5);
            // The wrapping key is derived, not stored: the second key's hex followed by the card
            // number is digested, and characters 10 to 25 (16 characters) are taken as UTF-8
            // bytes. A digest string shorter than 26 characters throws, and save returns false.
            String data5key1Tmp = (data5Key1Hex + AppState.getCardInfo().getCardNumber());
            byte[] data5key1 = CryptoUtil.digest2(data5key1Tmp, 0).substring(10, 26).getBytes("UTF-8");

            byte[] data6 = CryptoUtil.encrypt(data5Key5, data5key1);

            SymbolPairMapper tool = new SymbolPairMapper();

            String stringData5 = CryptoUtil.toHex(data5);
            String encodeData5 = tool.encode(stringData5);
            byte[] encodeBytesData5 = encodeData5.getBytes("UTF-8");
            // The context is cast to Activity here, so a context that is not an Activity throws
            // and save returns false.
            isWriteSuccess = SecureStore.writeFileBytes((Activity) context, encodeBytesData5,
                    "data5.txt");

            // Files are written in the order data5, data6, data7, and save stops at the first
            // failed write, so the earlier files stay written and the later ones keep whatever a
            // previous save left.
            if (isWriteSuccess) {
                String stringData6 = CryptoUtil.toHex(data6);
                String encodeData6 = tool.encode(stringData6);
                byte[] encodeBytesData6 = encodeData6.getBytes("UTF-8");
                isWriteSuccess = SecureStore.writeFileBytes((Activity) context, encodeBytesData6,
                        "data6.txt");
                if (!isWriteSuccess) {
                    return isWriteSuccess;
                }
            }
            else {
                return isWriteSuccess;
            }

            // The second key is stored only as encoded hex, and the first key exists on disk only
            // encrypted inside data6.
            String stringData7 = CryptoUtil.toHex(data5Key1);
            String encodeData7 = tool.encode(stringData7);
            byte[] encodeBytesData7 = encodeData7.getBytes("UTF-8");
            isWriteSuccess = SecureStore.writeFileBytes((Activity) context, encodeBytesData7,
                    "data7.txt");
            return isWriteSuccess;
        }
        catch (Exception e) {
            // Any exception in the steps above is turned into false, with nothing logged.
            return false;
        }
    }

    public AccountFields getAccountFields() {
        DebugLog.logEnter();
        return accountFields;
    }

    public SecureFields getSecureFields() {
        DebugLog.logEnter();
        return secureFields;
    }

    public UserDetails getUserDetails() {
        DebugLog.logEnter();
        return userDetails;
    }

    public String load() {
        DebugLog.logEnter();
        String dataKey = null;
        try {
            String file7 = "data7.txt";
            SymbolPairMapper tool = new SymbolPairMapper();
            byte[] bytes = SecureStore.readFileBytes(context, file7);

            String dataString7 = new String(bytes, "UTF-8");

            String data7Key2Hex = tool.decode(dataString7);

            byte[] data7Key2Bytes = CryptoUtil.hexToBytes(data7Key2Hex);

            // Rebuilds the wrapping key the same way save derives it, from the stored second key
            // and the current card number.
            String data7Key2 = CryptoUtil.toHex(data7Key2Bytes) +
                    AppState.getCardInfo().getCardNumber();
            byte[] data7Key = CryptoUtil.digest2(data7Key2, 0).substring(10, 26).getBytes("UTF-8");

            String file6 = "data6.txt";

            bytes = SecureStore.readFileBytes(context, file6);

            String dataString6 = new String(bytes, "UTF-8");
            String dataKeyHex = tool.decode(dataString6);
            byte[] dataKeyBytes = CryptoUtil.hexToBytes(dataKeyHex);
            byte[] key = CryptoUtil.decrypt(data7Key, dataKeyBytes);

            String file5 = "data5.txt";

            bytes = SecureStore.readFileBytes(context, file5);
            String dataString5 = new String(bytes, "UTF-8");
            String dataHex = tool.decode(dataString5);
            byte[] dataBytes = CryptoUtil.hexToBytes(dataHex);
            byte[] data = CryptoUtil.decrypt(key, dataBytes);
            dataKey = new String(data);
        }
        catch (Exception e) {
        }

        // Returns null if a file is missing or any step throws, because the empty catch leaves
        // dataKey unset.
        return dataKey;
    }

    /**
     * Register overloads exist only for the account and secure field objects; user details and
     * gift codes are supplied through their setters.
     */
    public void register(AccountFields accountFields) {
        setAccountFields(accountFields);
    }

    public void register(SecureFields secureFields) {
        setSecureFields(secureFields);
    }

    public AccountFields getShopOrderFields() {
        return getAccountFields();
    }
}
