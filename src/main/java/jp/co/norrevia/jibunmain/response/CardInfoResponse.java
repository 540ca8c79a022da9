/*
 * Checks a card-details reply and, once it passes, stores the card number, security code and
 * descriptor in AppState as a LabelTriple. validate runs the base check first, then reads each
 * field as JSON from the string getRequestUrl returns, stopping at the first failure. onValidated
 * reads the same three fields again from that string.
 */
package jp.co.norrevia.jibunmain.response;

import jp.co.norrevia.jibunmain.analytics.JsonHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.LabelTriple;
import jp.co.norrevia.jibunmain.session.AppState;

public class CardInfoResponse extends BaseTask {

    public CardInfoResponse(String param) {
        super(param);
        DebugLog.logEnter();
    }

    @Override
    public boolean validate() {
        boolean result = super.validate();
        if (!result) {
            return false;
        }
        DebugLog.logEnter();

        String src = this.getRequestUrl();
        String value = JsonHelper.getJsonString(src, "resultCd");
        // The null test comes first, so a missing resultCd rejects the reply instead of throwing;
        // only the exact code W000000000 passes.
        result &= value != null && value.equals("W000000000");
        if (!result) {
            return result;
        }

        value = JsonHelper.getJsonString(src, "cardNo");
        // The card number must be exactly 16 characters and then all numeric; the security code
        // below is held to exactly 3.
        result &= this.isLengthInRange(value, 16, 16);
        if (!result) {
            return result;
        }
        result &= this.isNumeric(value);
        if (!result) {
            return result;
        }
        value = JsonHelper.getJsonString(src, "securityCode");
        result &= this.isLengthInRange(value, 3, 3);
        if (!result) {
            return result;
        }
        result &= this.isNumeric(value);
        if (!result) {
            return result;
        }
        value = JsonHelper.getJsonString(src, "cardDescriptor");
        // The descriptor may be empty (minimum 0) but must be present; an absent key fails.
        if (value != null) {
            result &= this.isLengthInRange(value, 0, 1024);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onValidated() {
        super.onValidated();
        DebugLog.logEnter();
        LabelTriple triple = new LabelTriple();
        triple.setFirstLabel(JsonHelper.getJsonString(this.getRequestUrl(),
                "cardNo"));
        triple.setSecondLabel(JsonHelper.getJsonString(this.getRequestUrl(),
                "securityCode"));
        triple.setThirdLabel(JsonHelper.getJsonString(this.getRequestUrl(),
                "cardDescriptor"));
        AppState.setSessionInfo(triple);
    }
}
