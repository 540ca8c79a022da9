/*
 * Base for the response parsers run by CommTask. execute URL-decodes the raw response as UTF-8,
 * then calls validateField on the decoded text, then doValidate, then onFinish. The first failing
 * step stops the chain. The outcome is stored in resultCode and also passed to the shared resource
 * loader's count.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public abstract class CommTaskBase {

	/**
	 * Created empty for subclasses to fill; this class never reads it.
	 */
	protected HashMap<String, String> extras;
	protected String decodedValue;
	protected byte resultCode;
	protected String rawValue;
	
	
	public CommTaskBase(Activity activity, String value) {
		DebugLog.logEnter();
		
		this.rawValue = value;
		this.extras = new HashMap<String, String>();
		this.resultCode = 0;
	}

	protected abstract boolean doValidate();

	protected abstract boolean validateField(String value);

	protected abstract void onFinish();

	private void notifyResult(boolean value) {
		DebugLog.logEnter();
        // 0xff as a byte is -1, so getResultCode reports 0 for success and -1 for failure.
        this.resultCode = value ? (byte)0: (byte) 0xff;
        AppState.getResourceLoader().setCount(this.resultCode);
	}

	private boolean decodeUrl(String value) {
		try {
			this.decodedValue = URLDecoder.decode(value, "UTF-8");
		}
		catch(Exception exception) {
			return false;
		}
		return true;
	}

    public int getResultCode() {
        DebugLog.logEnter();
        return this.resultCode;
    }
    
    public void execute() {
        DebugLog.logEnter();

        if(!decodeUrl(this.rawValue)) {
        	notifyResult(false);
        	return;
        }
        
        if(!validateField(this.decodedValue)) {
        	notifyResult(false);
        	return;
        }
        
        if(!doValidate()) {
        	notifyResult(false);
        	return;
        }
        
        onFinish();        
        notifyResult(true);
    }
}
