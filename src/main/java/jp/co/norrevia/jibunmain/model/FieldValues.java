package jp.co.norrevia.jibunmain.model;

import java.io.Serializable;

/**
 * The residence card's fields: number (tag), nationality/area (label), status of residence (code),
 * expiry date (note), permit date (memo) and whether the period is unlimited (enabled).
 */
public class FieldValues implements Serializable {
    /**
     * Text fields start as "". enabled starts false, so an unlimited period must be set
     * explicitly.
     */
    private String tag = "";
    private String label = "";
    private String code = "";
    private String note = "";
    private String memo = "";
    private boolean enabled;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The named getters below read the same fields as the plain ones: tag, label, code, note, memo
     * and enabled.
     */
    public String getDocumentNumber() {
        return getTag();
    }

    public String getNationalityArea() {
        return getLabel();
    }

    public String getResidenceStatus() {
        return getCode();
    }

    public String getExpiryDate() {
        return getNote();
    }

    public String getPermitDate() {
        return getMemo();
    }

    public boolean isUnlimitedPeriod() {
        return isEnabled();
    }
}
