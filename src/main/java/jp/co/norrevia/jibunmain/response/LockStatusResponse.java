/*
 * Reads, checks and stores an ATM lock status and a PC lock status on top of the common code and
 * message fields. parseXml fills params and the two status fields. hasRequiredFields then checks
 * them and rewrites an empty status to "2", and applyFields stores both as bytes, so applyFields
 * must follow a passing check. Lock fields are checked and applied only when charMode is 0.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class LockStatusResponse extends ResponseBase {

	private String atmLockStatus;
	private String pcLockStatus;

	/**
	 * hasRequiredFields and applyFields switch on these indexes, so order matters; indexes 4 to 6
	 * are the lock entries.
	 */
	private static final ArrayList<String> lockKeys = new ArrayList<String>() {{
		  add("Response");
		  add("ResponseCode");
		  add("ExtendedResponseCode");
		  add("ExtendedResponseMessage");
		  add("ATMLock");
		  add("StatusDetails");
		  add("PCLock");
	}};

	public LockStatusResponse(Activity activity, String reponse, int requestType) {
		super(activity, reponse, requestType);
		DebugLog.logEnter();
		atmLockStatus = null;
		pcLockStatus = null;
	}

	/***
	 * ATMロック/PCロック状態パラメータの判定を行う。
	 *
	 * @return データ有効ならtrue
	 */
	private boolean checkLockStatus() {
		DebugLog.logEnter();

		// Each status must be "0", "1" or empty, and an empty one is rewritten to "2" in place.
		// Example: ATM "" and PC "1" pass as 2 and 1, while PC "3" fails.
		if(atmLockStatus != null && pcLockStatus != null) {
			if("".equals(atmLockStatus)) {
				atmLockStatus = Character.toString('2');
			}else if (!Character.toString('1').equals(atmLockStatus) && !Character.toString('0').equals(atmLockStatus)) {
				return false;
			}
			if("".equals(pcLockStatus)) {
				pcLockStatus = Character.toString('2');
			}else if (!Character.toString('1').equals(pcLockStatus) && !Character.toString('0').equals(pcLockStatus)) {
			    return false;
			}
		}else {
		    return false;
		}
        return true;
	}

	/***
	 * ATMロック/PCロック状態パラメータを格納する。
	 *
	 */
	private void applyLockStatus() {
		DebugLog.logEnter();

		// Byte.parseByte throws on null or other text, so this relies on checkLockStatus having
		// passed first.
		byte atmLock = ("".equals(atmLockStatus)) ? (byte)2 : Byte.parseByte(atmLockStatus);
		byte pcLock  = ("".equals(pcLockStatus))  ? (byte)2 : Byte.parseByte(pcLockStatus);
		AppState.getDbHandler().setMode(atmLock);
		AppState.getDbHandler().setStatus(pcLock);
	}

	@Override
	public boolean hasRequiredFields() {
		DebugLog.logEnter();

		ArrayList<String> keys = lockKeys;
		HashMap<String, String> params = getParams();
		boolean isCheckCharFild = true;
		setCharMode(this.getCharMode());
		if (this.getCharMode() != CHAR_MODE_SJIS) {
			isCheckCharFild = false;
		}
		// charMode 0 checks all seven entries; any other mode checks only the first four.
		int checkItemCount = isCheckCharFild?keys.size():4;
		for (int i = 0; i < checkItemCount; i++) {
			String key = keys.get(i);
			String param = params.get(key);

			boolean hasInvalidField = false;
			// Indexes 0, 4 and 6 only need the tag to be present. Index 1 always passes, since
			// process has already limited ResponseCode to 0 or 1. Index 5 both checks and
			// normalizes the lock statuses.
			switch (i) {
			case 0:
			case 4:
			case 6:
				hasInvalidField = params.containsKey(key);
				break;
			case 1:
				hasInvalidField = true;
				break;
			case 2:
				hasInvalidField = isValidCode(param);
				break;
			case 3:
				hasInvalidField = isValidText(param);
				break;
			case 5:
				hasInvalidField = checkLockStatus();
				break;
			}

			if (!hasInvalidField) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void applyFields() {
		DebugLog.logEnter();

		ArrayList<String> keys = lockKeys;
		int checkItemCount = this.getCharMode()!=CHAR_MODE_SJIS?4:keys.size();
		for (int i = 0; i < checkItemCount; i++) {
			String key = keys.get(i);
			String param = getParams().get(key);

			switch (i) {
			case 1:
				applyByteValue(param);
				break;
			case 2:
				applyDetails(param);
				break;
			case 3:
				applyMessage(param);
				break;
			case 5:
				applyLockStatus();
				break;
			}
		}
	}

	@Override
	public boolean parseXml(String xml) {
		DebugLog.logEnter();

		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		String currentTag = null;

		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			// Each StatusDetails is assigned to whichever of ATMLock or PCLock opened last, or to
			// the ATM status if neither has opened yet.
			String stateName = "ATMLock";
			String statusDetailsTmp = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentTag = parser.getName();

					// nextText throws on an element that holds child elements, so these container
					// tags skip it and are stored with the last text read. For example, after
					// ATMLock > StatusDetails "1", PCLock is stored as "1".
					if (!(currentTag.equals("Response") || currentTag.equals("ATMLock") ||
							 currentTag.equals("PCLock"))) {
						statusDetailsTmp = parser.nextText();
					}
					if(currentTag.equals("ATMLock")) {		//各detailsの対応するロック区分を判断する
						stateName = "ATMLock";
					}else if(currentTag.equals("PCLock")) {
						stateName = "PCLock";
					}else if(currentTag.equals("StatusDetails")) {
						if(stateName.equals("ATMLock")) {
							atmLockStatus = statusDetailsTmp;
						}else {
							pcLockStatus = statusDetailsTmp;
						}
					}
					getParams().put(currentTag, statusDetailsTmp);
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			DebugLog.logInfo("XML PARSE ERR : " + currentTag);
			return false;
		} catch (IOException e) {
			DebugLog.logInfo("XML PARSE ERR : " + currentTag);
			return false;
		} catch (Exception e) {
			DebugLog.logInfo("XML PARSE ERR : " + currentTag);
			return false;
		}

		return true;
	}

}
