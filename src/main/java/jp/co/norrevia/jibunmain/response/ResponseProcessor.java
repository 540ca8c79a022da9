/*
 * Runs a response body through parse, validate and handle in that order and returns true only when
 * all three succeed; a null parse result or any false stops it and returns false.
 */
package jp.co.norrevia.jibunmain.response;

import java.util.HashMap;

public abstract class ResponseProcessor {
    protected abstract HashMap<String, String> parse(String xml);

    protected abstract boolean validate(HashMap<String, String> params);

    protected abstract boolean handle(HashMap<String, String> params);

    public boolean processResponse(String responseBody) {
        HashMap<String, String> params = parse(responseBody);
        if (params == null) {
            return false;
        }
        if (!validate(params)) {
            return false;
        }
        // 設定処理
        if (!handle(params)) {
            return false;
        }
        return true;
    }
}
