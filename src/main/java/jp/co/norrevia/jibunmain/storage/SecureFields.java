/*
 * Five string slots, all empty at construction, each with accessors that log entry. The
 * transfer-input names are aliases: customer name is the label, source balance is the cipher
 * value, source description is the memo and transfer date is the type, while the cipher id has no
 * alias. The two getDecrypted methods return a slot passed through FormatUtil.formatNumber rather
 * than the raw string.
 */
package jp.co.norrevia.jibunmain.storage;

import android.content.Context;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.FormatUtil;

public class SecureFields {

    private String label;
    private String memo;
    private String type;
    private String cipherValue;
    private String cipherId;

    public SecureFields(Context context) {
        DebugLog.logEnter();
        this.label = "";
        this.memo = "";
        this.type = "";
        this.cipherValue = "";
        this.cipherId = "";
    }

    public String getLabel() {
        DebugLog.logEnter();
        return label;
    }

    public void setLabel(String label) {
        DebugLog.logEnter();
        this.label = label;
    }

    public String getCipherValue() {
        DebugLog.logEnter();
        return cipherValue;
    }

    public void setCipherValue(String cipherValue) {
        DebugLog.logEnter();
        this.cipherValue = cipherValue;
    }

    public String getMemo() {
        DebugLog.logEnter();
        return memo;
    }

    public void setMemo(String memo) {
        DebugLog.logEnter();
        this.memo = memo;
    }

    public String getType() {
        DebugLog.logEnter();
        return type;
    }

    public void setType(String type) {
        DebugLog.logEnter();
        this.type = type;
    }

    /**
     * Because setSrcAcctBal writes this slot, this returns the source balance as transformed by
     * FormatUtil.formatNumber.
     */
    public String getDecryptedCipherValue() {
        DebugLog.logEnter();
        return FormatUtil.formatNumber(cipherValue);
    }

    public void setCipherId(String cipherId) {
        DebugLog.logEnter();
        this.cipherId = cipherId;
    }

    /**
     * The cipher id is reachable only through its unaliased accessors; this returns it through
     * FormatUtil.formatNumber, while getCipherId returns it raw.
     */
    public String getDecryptedCipherId() {
        DebugLog.logEnter();
        return FormatUtil.formatNumber(cipherId);
    }

    public String getCipherId() {
        DebugLog.logEnter();
        return cipherId;
    }

    // The transfer input (IF 1013): payee name, source balance and description, date and amount.
    public String getCustName() {
        // Each alias calls the logged accessor for its slot, so each alias call logs entry once.
        return getLabel();
    }

    public void setCustName(String value) {
        setLabel(value);
    }

    public void setSrcAcctBal(String value) {
        setCipherValue(value);
    }

    public String getSrcAcctBal() {
        return getCipherValue();
    }

    public String getSrcAcctDesc() {
        return getMemo();
    }

    public void setSrcAcctDesc(String value) {
        setMemo(value);
    }

    public String getTransferDate() {
        return getType();
    }

    public void setTransferDate(String value) {
        setType(value);
    }

}
