/*
 * Validates a card status response parsed from XML into the inherited parameter map, then turns it
 * into a ContactRecord on the app state. parseXml flattens every element into a name-to-text
 * entry; hasRequiredFields checks the fields in list order, and applyFields copies the fields that
 * fit the service status. In a non-zero character mode only the extended response code is
 * forwarded and no record is built.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.ContactRecord;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class CardInfoTask extends ResponseBase {
	private static final ArrayList<String> CARD_KEYS = new ArrayList<String>() {{
		add("Response");
		add("proc_datetime");
		add("service_status");
		add("romaji_name_cust_first_last");
		add("fpan_four_degit");
		add("expiration_date");
	}};

	public CardInfoTask(Activity activity, String url, int charMode) {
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
		
		ArrayList<String> keys = CARD_KEYS;
		HashMap<String, String> params = getParams();
		boolean result = false;

		if (getCharMode() != 0) {
			if (params.containsKey("ExtendedResponseCode")) {
				AppState.getResourceLoader().
					setCode(params.get("ExtendedResponseCode"));
			}
			return true;
		}

		int size = keys.size();
		String status = "";
		for (int index = 0; index < size; index++) {
			String key = keys.get(index);
			String value = params.get(key);
			switch (index) {
			case 0:
				// レスポンス[Response]
				result = params.containsKey(key);
				break;
				
			case 1:
				// 日付時刻[proc_datetime]
				// 任意
				result = true;
				break;
				
			case 2:
				// 利用ステータス[service_status]
				result = isValidByteLength(value, 1, 2);
				if (result) {
					status = value;
				}
				break;

			case 3:
				// 顧客名[romaji_name_cust_first_last]
				result = params.containsKey(key);
				if (result) {
					result = isValidByteLength(value, 0, 25);
				}
				break;

			case 4:
				// カード番号下4桁[fpan_four_degit]
				result = isValidByteLength(value, 4, 4);
				// A masked value of XXXX is accepted as it is; any other four-byte value must pass
				// isLong.
				if (result && !(value.equals("XXXX"))) {
					result = isLong(value);
				}
				break;

			case 5:
				// 有効期限[expiration_date]
				result = isValidByteLength(value, 6, 6);
				if (result) {
					try {
						// Strict yyyyMM parsing rejects an out-of-range month such as 13, and a
						// parse error fails the field.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.JAPANESE);
						sdf.setLenient(false);
						sdf.parse(value);
					} catch (ParseException e) {
						DebugLog.logError(e.getMessage());
						result = false;
					}
				}
				break;

			default:
				result = false;
				break;
			}
			
			// Checking goes on only while the status is unset, 10 or 20. Any other status that
			// passed its own check ends the loop with true, so status 30, for example, skips the
			// name, card number and expiry checks.
			if (result) {
				if ((status.equals("")) ||
					(status.equals("10")) ||
					(status.equals("20"))) {
					continue;
				} else {
					break;
				}
			} else {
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
		
		ContactRecord binding = new ContactRecord();
		String status = getParams().get("service_status");
		// Statuses 10 and 20 copy all four card fields; the other listed statuses set only the
		// title, and an unlisted one leaves the record empty, yet the record is stored in every
		// case.
		switch (status) {
		case "10":
		case "20":
			binding.setTitle(getParams().get("service_status"));
			binding.setSubtitle(getParams().get("romaji_name_cust_first_last"));
			binding.setSummary(getParams().get("fpan_four_degit"));
			binding.setNote(getParams().get("expiration_date"));
			break;

		case "30":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		case "31":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		case "32":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		case "40":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		case "41":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		case "00":
			binding.setTitle(getParams().get("service_status"));
			break;
			
		default:
			break;
		}
		AppState.setListener(binding);
	}

	@Override
	public boolean parseXml(String body) {
		DebugLog.logEnter();
		
		String tag = "";
		
		ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes());
		XmlPullParser xml = Xml.newPullParser();
		try {
			xml.setInput(stream, "UTF-8");

			String text = "";
			int tp = xml.getEventType();
			while (tp != XmlPullParser.END_DOCUMENT) {
				if (tp == XmlPullParser.START_TAG) {
					tag = xml.getName();
					// The root Response element holds child elements, so its text is not read and
					// it is stored with an empty value; every other element is read as text, which
					// throws if it holds child elements.
					if (!("Response".equals(tag))) {
						text = xml.nextText();
					}
					getParams().put(tag, text);
					text = "";
				}
				tp = xml.next();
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
}
