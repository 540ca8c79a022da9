/*
 * Turns a raw response body into a result code and stored values. process splits the body into
 * key=value params and checks the digest. It then replaces params with the XML tags read by
 * parseXml, requires ResponseCode to be 0 or 1 and makes it the charMode, then runs
 * hasRequiredFields and applyFields. Subclasses override parseXml, hasRequiredFields and
 * applyFields, sharing params and charMode through the getters. process reports its outcome
 * through notifyResult, which writes the code to the AppState resource loader and keeps it for
 * getResultCode.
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

import jp.co.norrevia.jibunmain.analytics.NumberUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;


/**
 * Base for server responses. The body is key=value lines: param1 the server's date, param2 the XML
 * payload, param3 a digest over both. The XML's ResponseCode sets charMode, which selects the
 * validation and result mapping.
 */
public class ResponseBase {

	/**
	 * Selects the special cases in notifyResult (1869) and mapErrorCode (11 and 12).
	 */
	private int responseType;
	private String body;

	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * hasRequiredFields, hasRequiredExtendedFields and applyFields switch on these indexes, so the
	 * order must stay as is.
	 */
	private ArrayList<String> requiredKeys = new ArrayList<String>() {{
		  add("Response");
		  add("ResponseCode");
		  add("ExtendedResponseCode");
		  add("ExtendedResponseMessage");
	}};

	/**
	 * Maps an ExtendedResponseCode to one of three patterns, which mapErrorCode turns into -1, -2
	 * or -3.
	 */
	private static final HashMap<String, String> errorPatterns = new HashMap<String, String>() {{
		put("S0001",     "ERROR_PATTERN1");
		put("S0002",	 "ERROR_PATTERN1");
		put("S0111",	 "ERROR_PATTERN1");
		put("S0112",	 "ERROR_PATTERN1");
		put("S0211",	 "ERROR_PATTERN1");
		put("S0221",	 "ERROR_PATTERN1");
		put("S0208",	 "ERROR_PATTERN1");
		put("S1011",	 "ERROR_PATTERN1");
		put("S1021",	 "ERROR_PATTERN3");
		put("S1111",	 "ERROR_PATTERN1");
		put("S1121",	 "ERROR_PATTERN2");
		put("S1122",	 "ERROR_PATTERN3");
		put("S1211",	 "ERROR_PATTERN1");
		put("S1311",	 "ERROR_PATTERN1");
		put("S1411",	 "ERROR_PATTERN1");
		put("S1511",	 "ERROR_PATTERN1");
		put("S1521",	 "ERROR_PATTERN1");
		put("S1611",	 "ERROR_PATTERN1");
		put("S1711",	 "ERROR_PATTERN1");
		put("S2011",     "ERROR_PATTERN1");
		put("S2111",     "ERROR_PATTERN1");
		put("S2411",     "ERROR_PATTERN1");
		put("S9999",     "ERROR_PATTERN1");
		put("2266",	 	 "ERROR_PATTERN1");
		put("2279",	 	 "ERROR_PATTERN1");
		put("3431",	 	 "ERROR_PATTERN1");
		put("8165",		 "ERROR_PATTERN2");
		put("8166",		 "ERROR_PATTERN2");
		put("9311",		 "ERROR_PATTERN2");
		put("9320",		 "ERROR_PATTERN2");
		put("9324",		 "ERROR_PATTERN2");
		put("9331",		 "ERROR_PATTERN2");
		put("9332",		 "ERROR_PATTERN2");
		put("9333",		 "ERROR_PATTERN2");
		put("9339",		 "ERROR_PATTERN2");
		put("10001",	 "ERROR_PATTERN2");
		put("10007",	 "ERROR_PATTERN3");
		put("10009",	 "ERROR_PATTERN3");
		put("10076",	 "ERROR_PATTERN3");
		put("10077",	 "ERROR_PATTERN3");
		put("10081",	 "ERROR_PATTERN3");
		put("10153",     "ERROR_PATTERN3");
		put("10154",     "ERROR_PATTERN3");
		put("10161",	 "ERROR_PATTERN1");
		put("10162",	 "ERROR_PATTERN1");
		put("10163",	 "ERROR_PATTERN3");
		put("10164",	 "ERROR_PATTERN3");
		put("12057",	 "ERROR_PATTERN1");
		put("12600",	 "ERROR_PATTERN1");
		put("16002",     "ERROR_PATTERN3");
		put("16003",	 "ERROR_PATTERN1");
		put("16004",	 "ERROR_PATTERN1");
		put("16026",	 "ERROR_PATTERN1");
		put("16027",	 "ERROR_PATTERN1");
		put("16028",	 "ERROR_PATTERN1");
		put("22223",	 "ERROR_PATTERN1");
		put("90012",	 "ERROR_PATTERN1");
		put("90020",	 "ERROR_PATTERN1");
		put("108576",    "ERROR_PATTERN1");
		put("60060",	 "ERROR_PATTERN1");
		put("60061",	 "ERROR_PATTERN3");
		put("60062",	 "ERROR_PATTERN3");
		put("60063",	 "ERROR_PATTERN3");
		put("60064",	 "ERROR_PATTERN1");
		put("60065",	 "ERROR_PATTERN3");
		put("60066",	 "ERROR_PATTERN3");
		put("60067",	 "ERROR_PATTERN3");
	}};

	protected final static String LINE_SEPARATOR = "\r\n";
	/**
	 * charMode 0 comes from ResponseCode 0 and selects the lenient length checks and the normal
	 * result. Any other value maps the result from ExtendedResponseCode.
	 */
	protected final static byte CHAR_MODE_SJIS   = 0;

	private int resultCode = 0;
	private byte charMode = 0;
	private Activity activity;

	public ResponseBase(Activity activity, String response, int responseType){
		DebugLog.logEnter();
		this.body = response;
		this.activity = activity;
		setResponseType(responseType);
	}

	private void setResponseType(int responseType){
		DebugLog.logEnter();
		this.responseType = responseType;
	}

	private String getLineSeparator(String body) {
		DebugLog.logEnter();
		// A body containing any CRLF is split on CRLF, otherwise on LF alone.
		return body.indexOf(LINE_SEPARATOR) == -1 ? "\n" : LINE_SEPARATOR;
	}

	private boolean parseParams(String body) {
		DebugLog.logEnter();
		// Each line splits only at its first "=", so a value may itself contain "=", and a later
		// duplicate key overwrites an earlier one. The result is true once any line had an "=":
		// "param1=abc" alone gives true, while a body with no "=" gives false.
		String[] bodys = body.split(getLineSeparator(body));
		boolean result = false;
		boolean isAfter8 = false;
		for (int i = 0; i < bodys.length; i++) {
			String[] keys = bodys[i].split("=",2);
			// lines without "=" are skipped
			if(!keys[0].equals(bodys[i])){
				if(keys[1] == null){
					return result;
				}
				params.put(keys[0], keys[1]);
				isAfter8 = true;
			}
		}
		result = isAfter8;
		return result;
	}

	public void process() {
		DebugLog.logEnter();
		boolean isOk = parseParams(body);

		if(!isOk) {
			notifyResult(isOk);return;
		}
		String sessionId = params.get("param1");
		String hex = params.get("param2");
		String digest = params.get("param3");

		// param1, the server's date and time, is stored before the digest check, so it is kept even
		// for a response that is then rejected.
		AppState.getResourceLoader().setTimestamp(sessionId);

		String secretC = CryptoUtil.decryptSecretC();
		// The digest covers param1, payload and a client secret joined by "!". A mismatch
		// rejects the response before its XML is read.
		String hashText = sessionId + "!" + hex + "!" + secretC;

		hashText = CryptoUtil.digest2(hashText, 1);
		isOk = hashText.equals(digest);
		if(!isOk) {
			notifyResult(isOk);return;
		}
		// A fresh map keeps param1 to param3 apart from the XML tags that the checks and
		// notifyResult read.
		params = new HashMap<String, String>();
		isOk = parseXml(hex);

		if(isOk) {
			String responseCode = params.get("ResponseCode");
			if(responseCode == null || "".equals(responseCode))
			{
				isOk = false;
				notifyResult(isOk);return;
			}
			int isCode = 0;
			try {
	            isCode = Integer.parseInt(responseCode);
			} catch (NumberFormatException e1) {
				isOk = false;
				notifyResult(isOk);return;
			}catch (Exception e) {
				isOk = false;
				notifyResult(isOk);return;
			}
			// Only 0 and 1 are accepted, so Byte.parseByte below and applyByteValue stay in range.
			// The resulting charMode drives the validators and notifyResult.
			if(!(isCode == 0 || isCode == 1)){
				isOk = false;
				notifyResult(isOk);return;
			}
			charMode = Byte.parseByte(responseCode);
			isOk = hasRequiredFields();
			if(isOk) {
				applyFields();
			}
		}
		notifyResult(isOk);return;
	}

	protected void notifyResult(boolean isOk) {
		DebugLog.logEnter();
		// When the loader's count is already 1, the result is fixed at 1 and the count is left as
		// is. Otherwise the computed code is written back as the new count.
		if(AppState.getResourceLoader().getCount() != 1){
			if (!isOk) {
				resultCode = -1;
			} else if(charMode == CHAR_MODE_SJIS){
				if(responseType == 1869){
					String message = params.get("ExtendedResponseMessage");
					// an empty message leaves the result code as it was
					if(message != null && !"".equals(message)){
						resultCode = -1;
					}
				}else{
					resultCode = 0;
				}
			}else{
				String message = params.get("ExtendedResponseCode");
				if(message == null || "".equals(message))
				{
					resultCode = -1;
				}else{
					resultCode = mapErrorCode(message);
				}
			}
			AppState.getResourceLoader().setCount(resultCode);
		}else{
			resultCode = 1;
		}
	}

	/**
	 * Index 0 needs the Response tag to be present, and index 1 always passes because process has
	 * checked ResponseCode. Indexes 2 and 3 are length checks whose lower bound depends on
	 * charMode, so an absent code or message passes only in charMode 0.
	 */
	public boolean hasRequiredFields() {
		DebugLog.logEnter();
		ArrayList<String> keys    = requiredKeys;
		HashMap<String, String> p = params;
		byte charMode = this.charMode;
		boolean hasInvalidField = false;

		for (int i = 0; i < 4; i++) {
			String key = keys.get(i);
			String param = p.get(key);

			switch (i) {
				case 0:
					hasInvalidField = p.containsKey(key);
					break;
				case 1:
					hasInvalidField = true;break;
				case 2:
					hasInvalidField = isValidCode(param);
					break;
				case 3:
					hasInvalidField = isValidText(param);
					break;
			}

			if (!hasInvalidField) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same as hasRequiredFields, but ExtendedResponseCode may be up to 10 bytes instead of 6.
	 */
	public boolean hasRequiredExtendedFields() {
		DebugLog.logEnter();
		ArrayList<String> keys    = requiredKeys;
		HashMap<String, String> p = params;
		byte charMode = this.charMode;
		boolean hasInvalidField = false;

		for (int i = 0; i < 4; i++) {
			String key = keys.get(i);
			String param = p.get(key);

			switch (i) {
				case 0:
					hasInvalidField = p.containsKey(key);
					break;
				case 1:
					hasInvalidField = true;break;
				case 2:
					hasInvalidField = isValidExtendedCode(param);
					break;
				case 3:
					hasInvalidField = isValidText(param);
					break;
			}

			if (!hasInvalidField) {
				return false;
			}
		}

		return true;
	}

	protected void applyDetails(String details) {
		DebugLog.logEnter();
		AppState.getResourceLoader().setCode(details);
	}

	protected void applyMessage(String message) {
		DebugLog.logEnter();
		if(message == null || "".equals(message)) {
			return;
		}
		// The literal text "&#x0A;" in the message becomes a blank line.
		AppState.getResourceLoader().setSubtitle(message.replace("&#x0A;", "\n\n"));
	}

	protected void applyByteValue(String str) {
		DebugLog.logEnter();
		// Throws on null or non-numeric text; the ResponseCode passed in here is already limited
		// to 0 or 1.
		byte code = Byte.parseByte(str);
		AppState.getResourceLoader().setPriority(code);
	}

	protected boolean isNonNegative(String str) {
		// Returns false only for text that parses as a negative number. Null, empty, text starting
		// with "*" and unparsable text all count as valid.
		if(str == null || str.length() == 0 || str.charAt(0) == '*') {
			return true;
		}

		try {
			double f = Double.valueOf(str);
			if (f < 0) {
				return false;
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		return true;
	}

	protected boolean isLong(String str) {
		DebugLog.logEnter();
		boolean isValid = false;
		try {
			if(str != null) {
				Long.parseLong(str);
				isValid = true;
			}
		} catch (Exception e) {
			// Nothing to do
		}
		return isValid;
	}


	protected boolean isFloat(String str) {
		DebugLog.logEnter();
		boolean isValid = false;
		try {
			if(str != null) {
				Float.parseFloat(str);
				isValid = true;
			}
		} catch (Exception e) {
			// Nothing to do
		}
		return isValid;
	}

	protected boolean isValidValue(String str, int mode) {
		DebugLog.logEnter();
		return (mode != 0) ? NumberUtil.isValidNumber(str, mode) : isLong(str);
	}

	protected boolean isValidByteLength(String str, int min, int max) {
		DebugLog.logEnter();
		int byteLength = 0;
		String encoding = "SHIFT-JIS";

		if(str != null && !"".equals(str)) {
			try {
				// Length is counted in Shift-JIS bytes, so a full-width Japanese character counts
				// 2 and an ASCII one counts 1. Null, empty or an encoding failure counts as 0.
				byteLength = str.getBytes(encoding).length;
			} catch (Exception e) {
				byteLength = 0;
			}
		}

		// Equal bounds demand that exact length. For example, "S0001" is 5 bytes, so it passes 1
		// to 6 but not 6 to 6.
		return (min == max) ? (byteLength == max) : ((byteLength >= min) && (byteLength <= max));
	}

	protected boolean isEqualString(String str1, String str2) {
		// Two nulls count as equal; a null and a non-null do not.
		return (str1 != null && str2 != null) ? str1.equals(str2) : (str1 == null && str2 == null);
	}

	protected boolean isValidCode(String str) {
		DebugLog.logEnter();
		boolean result = false;
		if(charMode == CHAR_MODE_SJIS) {
			result = isValidByteLength(str, 0, 6);
		}else{
			result = isValidByteLength(str, 1, 6);
			if(result){
				String codeType = errorPatterns.get(str);
			}
		}
		return result;
	}

	protected boolean isValidExtendedCode(String str) {
		DebugLog.logEnter();
		boolean result = false;
		if(charMode == CHAR_MODE_SJIS) {
			result = isValidByteLength(str, 0, 10);
		}else{
			result = isValidByteLength(str, 1, 10);
			if(result){
				String codeType = errorPatterns.get(str);
			}
		}
		return result;
	}

	public int mapErrorCode(String message) {
		DebugLog.logEnter();

		// Some types override the table. Type 11 turns "3431" into -3 instead of its table value
		// -1. Type 12 turns "3431", "16003" and "12057" into -2.
		if(responseType == 11) {
			if("3431".equals(message)) {
				return -3;
			}
		}else if (responseType == 12) {
			if("3431".equals(message) || "16003".equals(message)  || "12057".equals(message)) {
				return -2;
			}
		}

		String type = errorPatterns.get(message);
		int ret;

		if("ERROR_PATTERN1".equals(type)) {
			ret = -1;
		}else if("ERROR_PATTERN2".equals(type)) {
			ret = -2;
		}else if("ERROR_PATTERN3".equals(type)) {
			ret = -3;
		}else {
			// A code not in the table, such as "99999", falls back to -1.
			ret = -1;
		}

		return ret;
	}

	protected boolean isValidText(String str) {
		DebugLog.logEnter();
		// Allows up to 4000 Shift-JIS bytes; empty text is allowed only in charMode 0.
		return isValidByteLength(
				str,
				(CHAR_MODE_SJIS == charMode) ? 0 : 1,
				4000);
	}

	public int getResultCode() {
		DebugLog.logEnter();
		return resultCode;
	}

	public Activity getActivity() {
		DebugLog.logEnter();
		return this.activity;
	}

	public byte getCharMode() {
		DebugLog.logEnter();
		return (byte)charMode;
	}

	public void setCharMode(byte charMode) {
		DebugLog.logEnter();
		this.charMode = charMode;
	}

	public HashMap<String, String> getParams() {
		DebugLog.logEnter();
		return params;
	}

    /***
     * XMLを解析する。
     * @param xml XML
     * @return true : 解析成功
     */
	public boolean parseXml(String xml) {
		DebugLog.logEnter();
		ByteArrayInputStream is  = new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = Xml.newPullParser();
        String tag = null;
        String value = null;

        try {
        	parser.setInput(is, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();

                    // a Response tag is stored with the last value read
                    if (!"Response".equals(tag)) {
                        // nextText leaves the parser on the END_TAG, so next() moves past it. It
                        // throws for an element with child elements, which ends parsing with
                        // false.
                        value = parser.nextText();
                    }
                    // A repeated tag keeps only its last value.
                    params.put(tag, value);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
		} catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
		}

        return true;
	}

	public void applyFields() {
		DebugLog.logEnter();
		ArrayList<String> keys = requiredKeys;
		byte charMode = this.charMode;
		// Indexes follow requiredKeys: ResponseCode goes to the priority, ExtendedResponseCode to
		// the code and ExtendedResponseMessage to the subtitle. Index 0 has nothing to apply.
		for (int i = 0; i < 4; i++) {
			String key = keys.get(i);
			String param = params.get(key);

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
			}
		}
	}

}
