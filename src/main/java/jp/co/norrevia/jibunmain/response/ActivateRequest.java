/*
 * Validates an activation response from the base class's parameter map and carries its two yes/no
 * flags into the shared file cache. hasRequiredFields walks the keys in list order and stops at
 * the first failing field. As it goes, it records RCN2ExistenceFlag and ActivateFlag in a static
 * YesNoFlags. applyFields then passes the result codes and message to the base class and publishes
 * or re-indexes those flags. Each constructor call replaces the static flags object, so
 * hasRequiredFields and then applyFields must run on the instance constructed last.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.YesNoFlags;
import jp.co.norrevia.jibunmain.session.AppState;

public class ActivateRequest extends ResponseBase {
    /**
     * The position of each key selects its check in hasRequiredFields and its action in
     * applyFields, so the order must not change.
     */
    private static final ArrayList<String> activationKeys = new ArrayList<String>() {
        {
            add("Response");
            add("ResponseCode");
            add("ExtendedResponseCode");
            add("ExtendedResponseMessage");
            add("RCN2ExistenceFlag");
            add("ActivateFlag");
        }
    };
    private static YesNoFlags activationData;

    public ActivateRequest(Activity activity, String data, int flag) {
        super(activity, data, flag);
        DebugLog.logEnter();
        ActivateRequest.activationData = new YesNoFlags();
    }
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        boolean flag = false;
        ArrayList<String> activationKeys = ActivateRequest.activationKeys;
        HashMap<String, String> params = getParams();
        setCharMode(getCharMode());
        ActivateRequest.activationData.setIndex(getCharMode());
        // With a nonzero char mode only Response through ExtendedResponseMessage are checked; mode
        // 0 also checks the two flag keys.
        int keyCount = getCharMode() != 0 ? 4 : 6;

        for (int i = 0; i < keyCount; i++) {
            String key, value;
            key = activationKeys.get(i);
            value = params.get(key);

            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i != 5) {
                                    flag = false;
                                }
                                else {
                                    // ActivateFlag is stored even when its check fails, because
                                    // the loop tests flag only after the setter has run.
                                    flag = YesNoFlags.isYesOrNo(value);
                                    ActivateRequest.activationData.setFlagB(value);
                                }
                            }
                            else {
                                // RCN2ExistenceFlag is checked with isYesOrNoValue, a different
                                // test from the isYesOrNo used for ActivateFlag.
                                flag = YesNoFlags.isYesOrNoValue(value);
                                ActivateRequest.activationData.setFlagA(value);
                            }
                        }
                        else {
                            flag = isValidText(value);
                        }
                    }
                    else {
                        flag = isValidCode(value);
                    }
                }
                else {
                    // ResponseCode always passes here; its value is used only by applyFields.
                    flag = true;
                }
            }
            else {
                // Response only has to exist as a key; its value may be anything, including null.
                flag = params.containsKey(key);
            }

            if (!flag) {
            	break;
            }
        }

        return flag;
    }

    @Override
    public void applyFields() {
    	DebugLog.logEnter();
        ArrayList<String> keys = ActivateRequest.activationKeys;
        // Index 0 (Response) has no action; indices 1, 2 and 3 go to applyByteValue, applyDetails
        // and applyMessage.
        for (int i = 0; i < 4; i++) {
            String key, value;
            key = keys.get(i);
            value = getParams().get(key);

            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        applyMessage(value);
                    }
                }
                else {
                    applyDetails(value);
                }
            }
            else {
                applyByteValue(value);
            }
        }

        // In mode 0 the flags collected by hasRequiredFields replace the cached activation data.
        if (getCharMode() == 0) {
            AppState.getFileCache().setActivationData(ActivateRequest.activationData);
        }
        else if (AppState.getFileCache() != null && AppState.getFileCache().getActivationData() != null) {
            AppState.getFileCache().getActivationData().setIndex(getCharMode());
        }
    }
}
