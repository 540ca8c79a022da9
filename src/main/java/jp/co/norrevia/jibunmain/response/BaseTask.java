/*
 * Holds a request URL and a one-byte result code, and runs a fixed sequence. execute checks the
 * URL, calls the overridable validate hook and, on success, the onValidated hook, then records the
 * outcome through setResult, which also passes it to the shared resource loader. isNumeric and
 * isLengthInRange are helpers for subclass checks.
 */
package jp.co.norrevia.jibunmain.response;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class BaseTask {
	private byte resultCode;
	private String requestUrl;
	
	public BaseTask(String url) {
		DebugLog.logEnter();
		
		// DEFAULT値設定
		this.resultCode = 0x0;
		this.requestUrl = url;
	}		

	public void setResult(boolean result ) {
		DebugLog.logEnter();
		
		// True maps to 0 and false to 0xFF; widening that byte to int gives -1, so the loader's
		// count and getResultCode see 0 or -1.
		this.resultCode = result ? (byte)0x0 : (byte)0xFF;
		AppState.getResourceLoader().setCount((int) this.resultCode);
	}

	protected boolean validate() {
		DebugLog.logEnter();

		return true;
	}
	
	protected boolean isNumeric(String subject) {
		DebugLog.logEnter();

		boolean result = false; 
		if (subject != null) {
			try {
				Long.parseLong(subject);
				result = true;
			}
			catch (Exception e) {
				// NON LOG
			}
		}
		return result;
	}

	protected boolean isLengthInRange(String subject, int min, int max) {
		DebugLog.logEnter();
		
		int length = 0;
		if (("".equals(subject)) || (subject == null)) {
			length = 0;
		} else {
			try {
				// Length is counted in UTF-8 bytes, not characters, so one kana counts as 3; null,
				// empty and encoding failures all count as 0.
				length = subject.getBytes("UTF-8").length;
			}
			catch (Exception e) {
				length = 0;
			}
		}
		
		if (min == max) {
			return(length == max);
		} else {
			return((length >= min) && (length <= max));
		}
	}
	
	public int getResultCode() {
		DebugLog.logEnter();

		return this.resultCode;
	}
	public String getRequestUrl() {
		DebugLog.logEnter();

		return this.requestUrl;
	}

	protected void onValidated() {
		DebugLog.logEnter();

	}
	
	public void execute() {
		DebugLog.logEnter();

		boolean result = false;
		
		// An empty URL skips both hooks and records failure.
		if (!(this.requestUrl.isEmpty())) {
			result = validate();
			
			if (result) {
				onValidated();
			}
		}
		
		this.setResult(result);
	}
}
