/*
 * Checks a branch lookup response held in the inherited parameter map and, when it is used, stores
 * the branch name and code on the app state as push credentials. Both methods first run the
 * superclass version, and in a non-zero character mode both skip the branch fields.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushCredentials;
import jp.co.norrevia.jibunmain.session.AppState;

public class BranchInfoTask extends ResponseBase {
	private static final ArrayList<String> BRANCH_KEYS = new ArrayList<String>() {{
		add("Response");
		add("fldBranchName");
		add("fldBranchCode");
	}};

	public BranchInfoTask(Activity activity, String url, int charMode) {
		super(activity, url, charMode);
		
		DebugLog.logEnter();
	}
	
	@Override
	public boolean hasRequiredFields()
	{
		DebugLog.logEnter();

		if (!super.hasRequiredFields()) {
			return false;
		}
		
		ArrayList<String> keys = BRANCH_KEYS;
		HashMap<String, String> params = getParams();
		boolean result = false;

		// In a non-zero mode only the extended response code is forwarded, if present, and the
		// response is accepted without checking fields.
		if (getCharMode() != 0) {
			if (params.containsKey("ExtendedResponseCode")) {
				AppState.getResourceLoader().
					setCode(params.get("ExtendedResponseCode"));
			}
			return true;
		}

		int size = keys.size();
		// Keys are checked in list order and the loop stops at the first failure, so result is
		// false for the first failing key or true when all pass.
		for (int index = 0; index < size; index++) {
			String key = keys.get(index);
			String value = params.get(key);
			switch (index) {
			case 0:
				// レスポンス[Response]
				result = params.containsKey(key);
				break;
				
			case 1:
				// 店舗名[fldBranchName]
				result = params.containsKey(key);
				if (result) {
					result = isValidByteLength(value, 1, 12);
				}
				break;

			case 2:
				// 店番[fldBranchCode]
				result = params.containsKey(key);
				if (result) {
					// The branch code is checked with both bounds set to 3, against 1 and 12 for
					// the name.
					result = isValidByteLength(value, 3, 3);
				}
				break;

			default:
				result = false;
			}
			
			if (result != true) {
				break;
			}
		}
		
		return result;
	}
	
	@Override
	public void applyFields()
	{
		super.applyFields();
		
		if (getCharMode() != 0) {
			return;
		}
		DebugLog.logEnter();
		
		PushCredentials credentials = new PushCredentials();
		credentials.setRegion(getParams().get("fldBranchName"));
		credentials.setEndpoint(getParams().get("fldBranchCode"));
		AppState.setRouter(credentials);
	}
}
