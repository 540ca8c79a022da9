/*
 * Handles a JSON response body per HTTP status through hooks called by the superclass. Each hook
 * pulls out the fields it expects, records them through saveResult as an ErrorResult on the app
 * state, and then reports the outcome with applyResult. Only onOk can report success; the
 * redirect, bad-request and server-error paths report false even after saving their details.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorResult;
import jp.co.norrevia.jibunmain.session.AppState;

public class JsonResultTask extends HttpStatusHandler {
	
	/**
	 * Every path shares this record, passing empty strings for the fields it does not use.
	 */
	private void saveResult(int httpStatus, String result, String url, String errorCode, String errorMessage) {
		DebugLog.logEnter();
		
		ErrorResult errResult = new ErrorResult();
		errResult.setHttpStatus(httpStatus);
		errResult.setResultCode(result);
		errResult.setUrl(url);
		errResult.setErrorCode(errorCode);
		errResult.setErrorMessage(errorMessage);
		
		AppState.acceptK3(errResult);
	}
	
	@Override
	protected void onOk() {
		DebugLog.logEnter();

		try {
			// The response body held in this.responseBody is parsed as JSON.
			JSONObject jsonObject = new JSONObject(this.responseBody);
			
			// APP_NO
			Object resultWrapper = jsonObject.get("APP_NO");
			// get throws when APP_NO is missing, which the catch below turns into failure; a value
			// that is not a string, such as a number, also fails.
			if ( !(resultWrapper instanceof String) ) {
				this.applyResult(false);
				return;
			}
			saveResult(200, (String)resultWrapper, "", "", "");
		}
		catch (Exception e) {
			this.applyResult(false);
			return;
		}
		this.applyResult(true);
	}

	@Override
	protected void onRedirect() {
		DebugLog.logEnter();
		
		// url取得
		String urlString = AppState.getLifecycleManager().getString(29);
		if( urlString == null) {
			this.applyResult(false);
			return;
		}
		saveResult(302, "", urlString, "", "");
		this.applyResult(false);
	}

	@Override
	protected void onBadRequest() {
		DebugLog.logEnter();

		try {
			JSONObject jsonObject = new JSONObject(this.responseBody);
			
			// Error Code
			Object resultWrapper = jsonObject.get("code");
			// Both code and message must be present and be strings before anything is saved; the
			// server-error handler below applies the same rule.
			if ( !(resultWrapper instanceof String) ) {
				this.applyResult(false);
				return;
			}
			String errorCode = (String)resultWrapper;
			
			// Error Message
			resultWrapper = jsonObject.get("message");
			if ( !(resultWrapper instanceof String) ) {
				this.applyResult(false);
				return;
			}
			String errorMessage = (String)resultWrapper;
			
			saveResult(400, "", "", errorCode, errorMessage);
		}
		catch (Exception e) {
			this.applyResult(false);
			return;
		}

		this.applyResult(false);
	}

	@Override
	protected void onServerError() {
		DebugLog.logEnter();
	
		try {
			JSONObject jsonObject = new JSONObject(this.responseBody);
			
			// Error Code
			Object resultWrapper = jsonObject.get("code");
			if ( !(resultWrapper instanceof String) ) {
				this.applyResult(false);
				return;
			}
			String errorCode = (String)resultWrapper;
			
			// Error Message
			resultWrapper = jsonObject.get("message");
			if ( !(resultWrapper instanceof String) ) {
				this.applyResult(false);
				return;
			}
			String errorMessage = (String)resultWrapper;
			
			saveResult(500, "", "", errorCode, errorMessage);
		}
		catch (Exception e) {
			this.applyResult(false);
			return;
		}
		
		this.applyResult(false);
	}
	

	public JsonResultTask(Activity activtiy, String responseBody, int apiType)
	{
		super(activtiy, responseBody, apiType);
	}

}
