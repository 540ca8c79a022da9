/*
 * Routes an HTTP status code to one of four subclass handlers and records a success or failure
 * flag. dispatch calls onSuccess, onBadRequest, onRedirect or onServerError for 200, 400, 302 and
 * 500, and any other status goes straight to complete(false). Subclasses call complete to set the
 * flag, which is also passed to AppState's resource loader.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.net.HttpURLConnection;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * レスポンス解析用のスーパークラス.
 */
public abstract class ResponseDispatcher {
	/**
	 * Holds 0 after success and -1 after failure. It starts at the byte default of 0, so before
	 * complete runs it reads the same as success.
	 */
	private byte result;
	protected String payload;
	private int statusCode;
	
	public ResponseDispatcher(
			final Activity activity,
			final String payload,
			final int statusCode) {
		DebugLog.logEnter();
	
		this.payload = payload;
		this.statusCode = statusCode;
	}
    
	/**
	 * HTTP_OKの処理を実装.
	 */
	protected abstract void onSuccess();
	
	/**
	 * HTTP_BAD_REQUESTの処理を実装.
	 */
	protected abstract void onBadRequest();
	
	/**
	 * HTTP_INTERNAL_ERRORの処理を実装.
	 */
	protected abstract void onServerError();
	
	/**
	 * HTTP_MOVED_TEMPの処理を実装.
	 */
	protected abstract void onRedirect();

	/**
	 * 実行結果通知.
	 * 
	 * @param success 成功時True
	 */
	protected void complete(final boolean success) {
		DebugLog.logEnter();
        // complete(true) stores 0 and complete(false) stores -1; getResult widens the value to
        // int.
        this.result = success ? (byte) 0 : (byte) -1;
        AppState.getResourceLoader().setCount(this.result);
	}
	
	public int getResult() {
		DebugLog.logEnter();
	    return result;
	}
	
	/**
	 * ステータスコードに応じてハンドラへディスパッチ.
	 */
	public void dispatch() {
        DebugLog.logEnter();

        switch (this.statusCode) {
        
        	case HttpURLConnection.HTTP_OK:
        		onSuccess();
        		break;
        		
        	case HttpURLConnection.HTTP_BAD_REQUEST:
        		onBadRequest();
        		break;
        		
        	case HttpURLConnection.HTTP_MOVED_TEMP:
        		onRedirect();
        		break;
        		
        	case HttpURLConnection.HTTP_INTERNAL_ERROR:
        		onServerError();
        		break;
        		
        	default:
        		complete(false);
        }
	}
}
