/*
 * Runs one screen-level request chosen by the IF_ID extra of the calling Activity's intent,
 * defaulting to 1. run builds the URL for that id: a mode lookup, a <CIC> substitution for ids 500
 * and 501, and an XML path for ids 801 to 805. It then sets POST data, picks the response charset,
 * executes, and waits while getResultCode() is 1. processResponse hands the response to the
 * ApiRequest subclass for that id, runs it, and copies its result into the kind before the
 * callback is posted. The callback has to be an Activity, since it is cast to one.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.os.Handler;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

// [画面]画面リクエスト用リクエスト処理
public class ScreenRequestTask extends HttpRequestThread {

    // コンストラクタ
    public ScreenRequestTask(Handler handler, Runnable runnable) {
        super(handler, runnable);
    	DebugLog.logEnter();
    }

    // 実行
    @Override
    public void run() {
        DebugLog.logEnter();

        Runnable callback = this.getCallback();
        // Without a callback the id stays 1, which has no entry in loadUrl, so mode 0 is
        // requested.
        int ifDiv = 1;
        if(null != callback) {
            ifDiv = ((Activity)callback).getIntent().getIntExtra("IF_ID", 1);
        }

        if (loadUrl(ifDiv)) {
            // POSTデータを生成する
            preRequestProcess(ifDiv);

            // IF種別に応じた文字コードを設定
            if (ifDiv != 6) {
                responseCharset = "Shift_JIS";
            } else {
                responseCharset = "utf-8";
            }

            if(execute()) {
                // サーバからのレスポンスを待機
                while(1 == getResultCode()) {
                }

                DebugLog.logInfo("COMM RESPONSE : " + getResponse());

                processResponse(ifDiv);

            } else {
                setKind(-1);
            }
        } else {
            setKind(-1);
            // コールバックを実行
            postCallback();
            return;
        }

        // コールバックを実行
        postCallback();
    }

    // レスポンス内容を解析し、結果を設定する
    private void processResponse(int ifDiv) {
        DebugLog.logEnter();
        // Stays -1 when the response or the callback is null, so those cases end as failure.
        int ret = -1;
        ApiRequest api = null;

        String output = this.getResponse();
        if(null != output) {

            Runnable callback = this.getCallback();
            if(null != callback) {
                switch(ifDiv) {
                case 2:
                    api = new CheckRequest((Activity)callback, output);
                    break;

                case 500:
                    api = new RateRequest((Activity)callback, output);
                    break;

                case 501:
                    api = new ServerUrlResponse((Activity)callback, output);
                    break;
                    
                case 801:
                    // Ids 801 to 805 share one parser, which also receives the id.
                    api = new AssetSummaryParser((Activity)callback, output, ifDiv);
                    break;
                case 802:
                    api = new AssetSummaryParser((Activity)callback, output, ifDiv);
                    break;
                case 803:
                    api = new AssetSummaryParser((Activity)callback, output, ifDiv);
                    break;
                case 804:
                    api = new AssetSummaryParser((Activity)callback, output, ifDiv);
                    break;
                case 805:
                    api = new AssetSummaryParser((Activity)callback, output, ifDiv);
                    break;
                case 502:
                    api = new HeaderNoticeTask((Activity)callback, output);
                    break;
                case 6:
                    api = new OfferListParser((Activity)callback, output);
                	break;
                }

                // 対象外のIFの場合は結果を設定せずにコールバックを実行する
                if (api == null) {
                    postCallback();
                    return;
                }

                api.execute();
                // ApiRequest.execute sets the result to 0 on success and -1 on failure, and that
                // value becomes the kind.
                ret = api.getResult();
            }
        }

        setKind(ret);
    }

    // POSTパラメータを生成する
    private void preRequestProcess(int ifDiv) {
        DebugLog.logEnter();

        // Only id 6 sets POST data here, to an empty string; no other id sets any.
        switch(ifDiv) {
        case 6:
        	// パラメータなし
            setPostData("");
        	break;
        }
    }

    // 各IF のURLを取得する
    private boolean loadUrl(int ifDiv) {
        DebugLog.logEnter();

        boolean ret = false;

        int mode = 0;
        // Ids not listed keep mode 0. Ids 801 to 805 all map to the same mode and differ only in
        // the path appended later.
        switch(ifDiv) {
        case 2:
        	mode = 30;
            break;

        case 6:
        	mode = 17;
            break;

        case 500:
        	mode = 135;
        	break;
        case 501:
        	mode = 136;
        	break;
        case 502:
        	mode = 137;
        	break;
        case 801:
        case 802:
        case 803:
        case 804:
        case 805:
        	mode = 145;
        	break;
        }
        
        String url = AppState.getLifecycleManager().getUrl(mode, 0);

        // A null URL makes run fail with kind -1. Otherwise the <CIC> substitution runs before the
        // path is appended.
        if (null != url) {
        	ret = true;
        	url = replaceCic(ifDiv, url);
        	url = appendPlyTermPath(ifDiv, url);
            setUrl(url);
        }
        return ret;
    }

    // 対象IFの場合、URL内の <CIC> を2桁の値で置き換える
    // @param  ifDiv       IF種別
    // @param   str       置き換え対象の文字列
    // @return  String     置き換え後の文字列
    private String replaceCic(int ifDiv, String str) {
        String ret;
        ret = str;
        // The attribute is zero-padded to two digits, so 7 becomes 07. Other ids get the string
        // back unchanged.
        if (ifDiv == 500 || ifDiv == 501) {
            ret = str.replace("<CIC>", 
                    String.format("%02d", AppState.getHttpClient().getAttribute()));
        }
        return ret;
    }
    
    // 文字列をxml用のパス形式に変換する（先頭6文字を階層にする）
    // 例）123456 → 1/2/3/4/5/6/123456.xml
    // @param  str       引数の文字列
    // @return  String     置き換え後の文字列
    private String toXmlPath(final String str) {
        // str needs at least six characters, since charAt throws StringIndexOutOfBoundsException
        // on shorter input. For example, ABCDEFG gives A/B/C/D/E/F/ABCDEFG.xml.
        String ret = "";
        for (int i = 0; i < 6; i++) {
            ret += str.charAt(i) + "/";
        }
        ret += str + ".xml";        
    	return ret;
    }
    
    private String appendPlyTermPath(int ifDiv, String url) {
        Runnable callback = getCallback();
        String ret;
        ret = url;
        String plyTerm = null;
        // The term is read from the KEY_PLY_TERM1 to KEY_PLY_TERM5 extra that matches ids 801 to
        // 805. For other ids, or when the extra is absent, the URL is returned unchanged. The path
        // is appended directly, with no separator added.
        switch(ifDiv) {
        case 801:
            plyTerm = ((Activity)callback).getIntent().getStringExtra("KEY_PLY_TERM1");
            break;
        case 802:
            plyTerm = ((Activity)callback).getIntent().getStringExtra("KEY_PLY_TERM2");
            break;
        case 803:
            plyTerm = ((Activity)callback).getIntent().getStringExtra("KEY_PLY_TERM3");
            break;
        case 804:
            plyTerm = ((Activity)callback).getIntent().getStringExtra("KEY_PLY_TERM4");
            break;
        case 805:
            plyTerm = ((Activity)callback).getIntent().getStringExtra("KEY_PLY_TERM5");
            break;
        }
        if (plyTerm != null) {
            ret += toXmlPath(plyTerm); 
        }
        return ret;
    }
}
