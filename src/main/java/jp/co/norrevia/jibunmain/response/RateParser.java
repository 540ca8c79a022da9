/*
 * Parses an XML rate response into Rate objects and request parameters, then checks them and
 * publishes them. isInputValid walks the XML once. It stores each tag's text in the shared params
 * map, builds one Rate per rate element, and succeeds only when the status code is 0. isValid then
 * relies on that parsed state: it checks that the required keys are present and that every Rate
 * has a listed pair code and short numeric text. onSuccess wraps the collected rates in a
 * RateTable and hands it to AppState.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Rate;
import jp.co.norrevia.jibunmain.model.RateTable;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RateParser extends BaseRequest {
	/**
	 * Pair codes accepted by isKnownPair; a rate with any other code fails validation.
	 */
	private static String[] CURRENCY_PAIRS = new String[] {
		"USDJPY_I", "EURJPY_I", "AUDJPY_I", "ZARJPY_I", "NZDJPY_I"
	};
	
	/**
	 * isValid's switch works by position in this list, so reordering entries changes which key
	 * each case checks.
	 */
	private static final ArrayList<String> RATE_KEYS = new ArrayList<String>() {
		{
            add("rate_result");
            add("status");
            add("code");
            add("rate");
            add("currency_pair");
            add("reference_rate");
            add("creation_time");
            add("onehour_after");
            add("rise_probability");
            add("fall_probability");
            add("oneday_after");
            add("fivedays_after");
            add("high");
            add("low");
        }
    };
	
	/**
	 * Filled by isInputValid, one entry per closed rate element, and read by validateRates and
	 * onSuccess.
	 */
	private ArrayList<Rate> rates;
	
	public RateParser(Activity view, String response) {
		super(view, response);
		DebugLog.logEnter();
		
		rates = new ArrayList<Rate>();
	}
	
	private boolean isKnownPair(String code) {
		boolean valid = false;
		if (code != null)
			for(int i = 0; i < CURRENCY_PAIRS.length; ++i) {
				if (CURRENCY_PAIRS[i].equals(code)) {
					valid = true;
					break;
				}
			}
		
		return valid;
	}
	
	private boolean isValidRate(String str) {
		boolean valid = false;
		if (str != null) {
			// Null fails outright; otherwise the text must pass the 0 to 3 byte length check
			// before the numeric check runs.
			valid = AndroidUtil.isByteLengthInRange(str, 0, 3);
			if (valid)
				valid = AndroidUtil.isValidNumber(str, 0);
			
		}
		return valid;
	}
	
	private  boolean validateRates() {
		DebugLog.logEnter();
		boolean valid = true;
		
		for(int i = 0; i < rates.size(); ++i) {
			Rate rate = rates.get(i);
			// The first rate with an unknown pair or bad text stops the loop; an empty list stays
			// valid.
			valid = isKnownPair(rate.getPairCode());
			if (!valid)
				break;
			
			valid = isValidRate(rate.getRateText());
			if (!valid)
				break;
		}
		
		return valid;
	}
	
	@Override
	public boolean isValid() {
		DebugLog.logEnter();
		boolean valid = false;
		String key;
		String str;
		ArrayList<String> keys = RATE_KEYS;
		HashMap<String, String> params = getParams();
		// Only indexes 0, 1, 2, 4 and 11 (rate_result, status, code, currency_pair,
		// fivedays_after) are required; the other cases leave valid unchanged. Presence alone
		// counts, because params holds only the last text seen for each tag name.
		for(int i = 0; i < 14; ++i) {
			key = keys.get(i);
			str = params.get(key);
			switch(i) {
			case 0:
				valid = params.containsKey(key);
				break;
			case 1:	//status
				valid = params.containsKey(key);
				break;
			case 2:	//code
				valid = params.containsKey(key);
				break;
			case 3:	//rate
				break;
			case 4: //currency_pair
				valid = params.containsKey(key);
				break;
			case 5://reference_rate
				break;
			case 6://creation_time
				break;
			case 7://onehour_after
				break;
			case 8://rise_probability
				break;
			case 9://fall_probability
				break;
			case 10://oneday_after
				break;
			case 11://fivedays_after
				valid = params.containsKey(key);
				break;
			case 12://high
				break;
			case 13://low
				break;
			default:
				valid = false;
				break;
			}
			if (!valid)
				break;
		}
		
		if (valid)
			valid = validateRates();
		
		return valid;
	}
	
	@Override
	public boolean isInputValid(String strXml) {
		DebugLog.logEnter();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(strXml.getBytes());
		XmlPullParser xpp = Xml.newPullParser();

		boolean valid = false;
		String tag = null;
		try {
			xpp.setInput(bais, "UTF-8");
			int eventType = xpp.getEventType();
			
			String text = null;
			Rate rate = null;
			boolean isStatus = false;
			boolean isFiveDaysAfter = false;
			int statusCode = -1;
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					// These container tags hold child elements, so they are not passed to
					// nextText. For every other tag nextText reads the text and leaves the parser
					// on the end tag, so leaf end tags never reach the END_TAG branch below. An
					// unlisted tag with children ends parsing through the catch.
					if (!"rate_result".equals(tag) && !"status".equals(tag)
							&& !"rate".equals(tag) && !"onehour_after".equals(tag)
							&& !"oneday_after".equals(tag) && !"fivedays_after".equals(tag))
						text = xpp.nextText();
					
					if (tag.equals("status")) {
						isStatus = true;
					}else if(tag.equals("code")) {
						// A code outside status is stored in params but not used as the status; a
						// non-numeric code throws and is caught below, giving false.
						if (isStatus)
							statusCode = Integer.parseInt(text);
					} else if (tag.equals("rate")) {
						rate = new Rate();
					} else if (tag.equals("currency_pair")) {
						if (rate != null)
							rate.setPairCode(text);
					} else if (tag.equals("fivedays_after")) {
						if (rate != null)
							isFiveDaysAfter = true;
					} else if (tag.equals("rise_probability")) {
						// Only the rise probability nested in fivedays_after inside a rate becomes
						// the rate text. For example, rise_probability 55 under onehour_after is
						// ignored, while 55 under fivedays_after sets the text to "55".
						if (rate != null && isFiveDaysAfter)
							rate.setRateText(text);
					}
					
					// Keys are tag names, so a later rate's currency_pair overwrites an earlier
					// one; container tags get an empty or null value, which still counts for
					// containsKey.
					HashMap<String, String> params = getParams();
					params.put(tag, text);
					
					// Resetting here keeps a container tag from inheriting the previous leaf's
					// text.
					text = "";
				} else if (eventType == XmlPullParser.END_TAG) {
					tag = xpp.getName();
					if (tag.equals("status")) {
						isStatus = false;
					}else if (tag.equals("rate")) {
						if (rate != null)
							rates.add(rate);
						rate = null;
					} else if (tag.equals("fivedays_after")) {
						isFiveDaysAfter = false;
					}
				}
				eventType = xpp.next();
			}
			
			// Parsing without an error is not enough; only status code 0 makes the input valid.
			if (statusCode == 0)
				valid = true;
			
		} catch (XmlPullParserException xppe) {
			DebugLog.logInfo("XML PARSE ERR : " + tag);
		} catch (IOException ioe) {
			DebugLog.logInfo("XML PARSE ERR : " + tag);
		} catch (Exception ex) {
			DebugLog.logInfo("XML PARSE ERR : " + tag);
		}
		
		return valid;
	}
	
	@Override
	public void onSuccess() {
		DebugLog.logEnter();
		RateTable table = new RateTable();
		table.setRates(rates);
		AppState.setProfileFields(table);
	}
}
