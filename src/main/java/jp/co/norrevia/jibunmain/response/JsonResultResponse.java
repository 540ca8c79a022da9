/*
 * Reads a JSON reply in each outcome handler and records the result as a SelectionState in
 * AppState. Each handler calls complete exactly once, and only onSuccess with a JSON boolean match
 * of true completes with true. The 400 and 500 handlers take code and message strings from the
 * payload, the redirect handler takes a URL from the lifecycle manager, and postResult stores
 * whichever values were found.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.SelectionState;
import jp.co.norrevia.jibunmain.session.AppState;

public class JsonResultResponse extends ResponseDispatcher {

    public JsonResultResponse(Activity activity, String payload, int statusCode){
        super(activity, payload, statusCode);
    }

    /**
     * Callers pass empty strings for the parts they lack, never null.
     */
    private void postResult(int status, boolean matched, String url, String code, String message){
        DebugLog.logEnter();
        SelectionState selectionState = new SelectionState();
        selectionState.setIndex(status);
        selectionState.setSelected(matched);
        selectionState.applyTip(url);
        selectionState.applyLabel(code);
        selectionState.applyCaption(message);
        AppState.setRepository(selectionState);
    }

    @Override
    protected void onBadRequest(){
        String message;
        boolean result = false;
        DebugLog.logEnter();
        JSONObject json;
        String code;
        try {
            json = new JSONObject(this.payload);
            // JSONObject.get throws when code is missing, and the catch turns that into
            // complete(false) without storing anything. A present but non-string code is refused
            // the same way.
            Object value = json.get("code");
            if (!(value instanceof String)) {
                complete(false);
                return;
            }
            code = (String)value;
            value = json.get("message");
            if (!(value instanceof String)) {
                complete(false);
                return;
            }
            message = (String)value;
            postResult(400, result, "", code, message);
        } catch (Exception exception) {
            complete(result);
            return;
        }
        // Even after an error result is stored, the handler completes with false.
        complete(result);
    }

    @Override
    protected void onRedirect(){
        String url;
        boolean result = false;
        DebugLog.logEnter();
        if ((url = AppState.getLifecycleManager().getUrl(29)) == null) {
            complete(result);
            return;
        }
        postResult(302, result, url, "", "");
        complete(result);
    }

    @Override
    protected void onServerError(){
        String message;
        boolean result = false;
        DebugLog.logEnter();
        JSONObject json;
        String code;
        try {
            json = new JSONObject(this.payload);
            Object value = json.get("code");
            if (!(value instanceof String)) {
                complete(false);
                return;
            }
            code = (String)value;
            value = json.get("message");
            if (!(value instanceof String)) {
                complete(false);
                return;
            }
            message = (String)value;
            postResult(500, result, "", code, message);
        } catch (Exception exception) {
            complete(result);
            return;
        }
        complete(result);
    }

    @Override
    protected void onSuccess(){
        DebugLog.logEnter();
        try {
            JSONObject json = new JSONObject(this.payload);
            // A quoted match such as "true" is refused here. A missing key or a non-boolean value
            // makes get or getBoolean throw and ends in the catch.
            Object object = json.get("match");
            if (object instanceof String) {
                complete(false);
                return;
            }
            boolean matched = json.getBoolean("match");
            // The result is stored before matched is checked, so a false match is still recorded
            // with status 200.
            postResult(200, matched, "", "", "");
            if (!matched) {
                complete(false);
                return;
            }
        } catch (Exception exception) {
            complete(false);
            return;
        }
        complete(true);
    }
}
