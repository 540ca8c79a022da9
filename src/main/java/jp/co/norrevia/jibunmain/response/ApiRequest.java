package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

////////////////////////////////////////////////////////////////
//
// [電文受信] 電文受信処理
//
////////////////////////////////////////////////////////////////
public class ApiRequest {

    // ステータス種別
    private byte result;

    // APIレスポンス
    private String output;

    // APIレスポンスXML要素と紐ずくマップ
    private HashMap<String,String> params;

    // コンストラクタ
    //
    // @param  callback       コールバック
    // @param  output         APIレスポンスXML
    public ApiRequest(Activity callback, String output) {
        DebugLog.logEnter();

        params = new HashMap<String,String>();

        result = 0;

        this.output = output;
    }

    // Shift_JISでのバイト数が範囲内か判断（ 最小値と最大値が同じ場合は一致で true ）
    //
    // @param     value   入力文字列
    // @param   smallerLength  最小バイト数
    // @param   largerLength   最大バイト数
    // @return  ブール値（true：正常）
    protected boolean isValidByteLength(String value, int smallerLength, int largerLength) {
        DebugLog.logEnter();

        boolean ret = false;

        // Stays -1 if encoding throws, which fails every range, because the lower bound is never
        // negative.
        int length = -1;
        if(value == null || "".equals(value)){
            length = 0;
        }else{
            try {
                length = value.getBytes("SHIFT-JIS").length;
            } catch (Exception e) {
            }
        }

        // When both bounds are equal the length must match exactly, e.g. (text, 14, 14) needs 14
        // bytes.
        if(smallerLength == largerLength) {
            // 固定長：文字数チェック方法が異なる
            ret = (length == largerLength);
        } else {
            if(length >= smallerLength && length <= largerLength) {
                ret = true;
            }
        }

        return ret;
    }

    // 成功・失敗判断
    //
    // @param    res    トランザクション成功か（ true = 成功 / false = 失敗 ）
    public void setResult(boolean res) {
        DebugLog.logEnter();

        // 0 means success and -1 failure; this value is also stored globally.
        result = res ? (byte) 0 : (byte) -1;
        AppState.getResourceLoader().setCount(result);
    }

    // レスポンスの解析（サブクラスで実装）
    //
    // @param  url    APIレスポンスXML
    // @return ブール値：successなら true
    protected boolean checkUrl(String url) {
        // Subclasses must override this; the base throws NullPointerException.
        throw null;
    }

    // 取得パラメータの値検証（サブクラスで実装）
    protected boolean validate() {
        throw null;
    }

    // 結果取得（APIリクエスト）
    //
    // @return  結果種別（ 0 = 成功（初期値）、 -1 = 失敗 ）
    public int getResult() {
        DebugLog.logEnter();

        return result;
    }

    // APIレスポンスXML要素と紐ずくマップ取得（APIリクエスト）
    //
    // @return   マップ
    public HashMap<String,String> getParams() {
        DebugLog.logEnter();

        return params;
    }

    // マップ化後の特殊な対応（サブクラスで実装）
    protected void process() {
        throw null;
    }

    // 取込エントリポイント
    public void execute() {
        DebugLog.logEnter();

        // The steps are checkUrl, then validate, then process; each runs only if the one before
        // succeeded.
        boolean ret = checkUrl(this.output);

        if(ret) {
            ret = validate();
        }

        if(ret) {
            process();
        }

        // The result is always recorded, even when an earlier step failed.
        setResult(ret);
    }
}
