package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.TextValue;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * returncode / errorcode / statuscode 形式の応答を検証して保存する
 */
public class KeyValueResponseRequest extends CommTaskBase {

    private final List<String> requiredKeys = new ArrayList<String>(Arrays.asList("returncode", "errorcode", "statuscode"));

    public KeyValueResponseRequest(Activity callback, String formData) {
        super(callback, formData);
        DebugLog.logEnter();
    }

    @Override
    protected boolean doValidate() {
        // The three keys are checked for presence first, because get() would return null and
        // matches() would then throw.
        for (String key : requiredKeys) {
            if (!extras.containsKey(key)) {
                return false;
            }
        }
        String value = extras.get("returncode");
        // returncode must be exactly "0"; errorcode must be five digits, e.g. "00000".
        if (!value.matches("0")) {
            return false;
        }

        value = extras.get("errorcode");
        if (!value.matches("[0-9]{5}")){
            return false;
        }

        value = extras.get("statuscode");
        // The class "[0,1]" also accepts a comma, so "0", "1" and "," all pass.
        if (!value.matches("[0,1]")) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean validateField(String formData) {
        // The limit -1 keeps empty trailing fields, so "a=1&b=2&" gives three fields and then
        // fails the kv length check. The count must equal exactly 3.
        String[] fields = formData.split("&", -1);
        if (fields.length != requiredKeys.size()) {
            return false;
        }
        for (String field : fields) {
            String[] kv = field.split("=", -1);
            if (kv.length != 2) {
                return false;
            }
            // A duplicated key overwrites the earlier value, so
            // "returncode=0&returncode=0&errorcode=1" gets past the count check with statuscode
            // missing; doValidate then rejects it.
            extras.put(kv[0], kv[1]);
        }
        return true;
    }

    @Override
    protected void onFinish() {
        TextValue data = new TextValue();
        data.setHelper(extras.get("returncode"));
        data.setLabel(extras.get("errorcode"));
        data.setValue(extras.get("statuscode"));

        AppState.setDataSource(data);
    }
}
