/*
 * One labelled value with a numeric code, starting at code 0 with an empty label and value; the
 * value is read out only through FormatUtil.formatNumber.
 */
package jp.co.norrevia.jibunmain.details;

import android.content.Context;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.FormatUtil;

public class CardItem {
    private int code;
    private String label;
    private String value;

    public CardItem(Context context) {
        code = 0;
        label = "";
        value = "";
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Logs entry, then returns the stored value as transformed by FormatUtil.formatNumber; no
     * getter returns the raw value.
     */
    public String getDecryptedValue() {
        DebugLog.logEnter();
        return FormatUtil.formatNumber(value);
    }
}
