/*
 * Parses an XML response carrying exchange rate alerts and channel settings, validates it, and on
 * success stores the results on the push manager from the app state. parseBody fills three things
 * in one pass: the inherited flat parameter map with every element, a list of per-alert maps for
 * rate_setting entries, and a list of key-value pairs for ai_setting entries. validate and
 * onSuccess then walk KNOWN_TAGS by position, so both switches must stay in step with that order.
 * A non-zero API type limits both to the first five tags.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DecimalInputWatcher;
import jp.co.norrevia.jibunmain.model.PushManager;
import jp.co.norrevia.jibunmain.model.KeyValue;
import jp.co.norrevia.jibunmain.model.LabeledValue;
import jp.co.norrevia.jibunmain.session.AppState;

public class RateSettingTask extends ValidatedResponseHandler {
	/**
	 * validate and onSuccess switch on positions in this list. currency_id appears twice, at
	 * positions 12 and 20, so both read the same parameter key.
	 */
	private static final ArrayList<String> KNOWN_TAGS = new ArrayList<String>() {{
		add("response");
		add("result_div");
		add("cd");
		add("err_cd");
		add("err_msg");
		add("specific_div");
		add("receive_flgs");
		add("campaign_flg");
		add("rate_flg");
		add("rate_setting_list");
		add("rate_setting");
		add("notify_rate_id");
		add("currency_id");
		add("rate");
		add("tts_ttb_flg");
		add("over_under_flg");
		add("creation_datetime");
		add("expire_flg");
		add("ai_setting_list");
		add("ai_setting");
		add("currency_id");
		add("setting");
	}};

	/**
	 * One map per rate_setting element in document order; null until a rate_setting_list element
	 * is seen.
	 */
	private LinkedList<HashMap<String, String>> rateSettings = null;
	/**
	 * Pairs built from ai_setting elements; null until an ai_setting_list element is seen.
	 */
	private ArrayList<KeyValue> aiSettings = null;

	public RateSettingTask(Activity activity, String url) {
		super(activity, url);
	}

	@Override
	public boolean parseBody(String body)
	{
		DebugLog.logEnter();
		
		String tag = null;
		boolean inTag = false;
		String text = null;
		KeyValue single = null;
		int index = 0;
		
		ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes());
		XmlPullParser xml = Xml.newPullParser();
		try {
			xml.setInput(stream, "UTF-8");

			int tp = xml.getEventType();
			while (tp != XmlPullParser.END_DOCUMENT) {
				if (tp == XmlPullParser.START_TAG) {
					tag = xml.getName();
					// Container elements are not read as text, so text keeps its last value and
					// they go into the flat map with that stale text; later code only tests
					// whether their keys are present.
					if (!(tag.equals("response") 
							|| tag.equals("result_div") 
							|| tag.equals("specific_div") 
							|| tag.equals("receive_flgs")
							|| tag.equals("rate_setting_list")
							|| tag.equals("rate_setting")
							|| tag.equals("ai_setting_list")
							|| tag.equals("ai_setting"))) {
						text = xml.nextText();
					}

					if ("cd".equals(tag)) {
						text = parseResultCode(text);
					}
					
					if (tag.equals("rate_setting_list")) {
						rateSettings = new LinkedList<HashMap<String, String>>();
					}
					// A rate_setting inside another fails parsing; one before any
					// rate_setting_list hits the null list, throws, and is caught below as a parse
					// error.
					if (tag.equals("rate_setting")) {
						if (inTag) {
							DebugLog.logError("ERROR : Data tag is nested.");
							return false;
						}
						rateSettings.add(new HashMap<String, String>());
						index += 1;
						inTag = true;
					}
					// Alert fields go into the map of the current rate_setting, found through
					// index, and fail parsing outside one; inside an ai_setting they are skipped
					// here because currency_id there is the channel key.
					if (tag.equals("notify_rate_id")
							|| tag.equals("currency_id")
							|| tag.equals("rate")
							|| tag.equals("tts_ttb_flg")
							|| tag.equals("over_under_flg")
							|| tag.equals("creation_datetime")
							|| tag.equals("expire_flg")) {
						if (single == null) {
							if (!inTag) {
								DebugLog.logError("ERROR : Data tag is not started.");
								return false;
							}
							rateSettings.get(index - 1).put(tag, text);
						}
					}
					if (tag.equals("ai_setting_list")) {
						aiSettings = new ArrayList<KeyValue>();
					} else if (tag.equals("ai_setting")) {
						single = new KeyValue();
					} else if (tag.equals("currency_id")) {
						if (single != null) {
							single.setKey(text);
						}
					} else if (tag.equals("setting")) {
						if (single != null) {
							single.setValue(text);
						}
					}
					// Every element also lands in the flat map, so a repeated name keeps only its
					// last value; params holds the last currency_id seen, from whichever list.
					getParams().put(tag, text);
				} else if (tp == XmlPullParser.END_TAG) {
					tag = xml.getName();
					if (tag.equals("rate_setting")) {
						inTag = false;
					} else if (tag.equals("ai_setting")) {
						// The pair is added only when an ai_setting_list came first; clearing
						// single then lets later alert fields reach the rate maps again.
						if (aiSettings != null && single != null) {
							aiSettings.add(single);
							single = null;
						}
					}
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

	@Override
	public boolean validate()
	{
		DebugLog.logEnter();
		
		ArrayList<String> keys = KNOWN_TAGS;
		HashMap<String, String> params = getParams();
		boolean result = false;
		setApiType(getApiType());

		// Five covers response through err_msg; a zero API type checks all 22 positions.
		int size = (getApiType() != 0) ? 5: 22;
		for (int index = 0; index < size; index++) {
			String key = keys.get(index);
			String value = params.get(key);
			switch (index) {
			case 0:
				// レスポンス[response]
				result = params.containsKey(key);
				break;
			
			case 1:
				// 処理結果区分[result_div]
				result = params.containsKey(key);
				break;

			// Optional positions; alert and channel fields are checked per entry by the helper
			// methods instead.
			case 2:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
				// 任意
				result = true;
				break;
				
			case 3:
				// エラーコード[err_cd]
				result = checkErrorCode(value, params.containsKey(key));
				break;

			case 4:
				// エラーメッセージ[err_msg]
				result = checkErrorMessage(value, params.containsKey(key));
				break;
			
			case 5:
				// 拡張通知区分[specific_div]
				result = params.containsKey(key);
				break;

			case 6:
				// 受信有無[receive_flgs]
				result = params.containsKey(key);
				break;

			case 7:
				// キャンペーン[campaign_flg]
				// 0:対象外、1:対象
				result = isFlag(value);
				break;

			case 8:
				// 為替[rate_flg]
				// 0:非対象、1:対象
				result = isFlag(value);
				break;

			case 9:
				// 為替通知設定データ[rate_setting_list]
				result = params.containsKey(key);
				break;

			case 10:
				// 為替設定[rate_setting]（無い場合は任意扱い）
				result = true;
				if (params.containsKey(key)) {
					result = validateRateSettings();
				}
				break;
			
			case 18:
				//　登録チャネル一覧[ai_setting_list]
				result = params.containsKey(key);
				break;
				
			case 19:
				// 登録チャネル[ai_setting]
				result = params.containsKey(key);
				// ai_setting is required, and validateAiSettings gives false for an empty list, so
				// at least one channel must be parsed.
				if (result) {
					result = validateAiSettings();
				}
				break;

			default:
				result = false;
				break;
			}
			
			if (result != true) {
				break;
			}
		}
		
		return result;
	}

	/**
	 * Checks each alert map in order and stops at the first bad field, logging it; an empty list
	 * gives false because result starts false.
	 */
	private boolean validateRateSettings()
	{
		DebugLog.logEnter();
		
		boolean result = false;
		String value = null;

		Iterator<HashMap<String,String>> i = rateSettings.iterator();
		while (i.hasNext()) {
			HashMap<String, String> data = i.next();

			// 通知為替調査記録ID
			value = data.get("notify_rate_id");
			result = isLengthInRange(value, 1, 32);
			if (result != true) {
				DebugLog.logError("NOTIFY RATE ID ERROR : " + value);
				break;
			}
			
			// 通貨
			value = data.get("currency_id");
			result = isLengthInRange(value, 1, 10);
			if (result != true) {
				DebugLog.logError("CURRENCY ID ERROR : " + value);
				break;
			}
			
			// レート
			value = data.get("rate");
			result = isLengthInRange(value, 1, 16);
			if (result == true) {
				result = isFloat(value);
			}
			if (result != true) {
				DebugLog.logError("RATE ERROR : " + value);
				break;
			}

			// TTS/TTB区分
			value = data.get("tts_ttb_flg");
			result = "tts".equals(value) || "ttb".equals(value);
			if (result != true) {
				DebugLog.logError("TTS/TTB ERROR : " + value);
				break;
			}
			
			// または以上/下区分
			value = data.get("over_under_flg");
			result = "over".equals(value) || "under".equals(value);
			if (result != true) {
				DebugLog.logError("Over/Under ERROR : " + value);
				break;
			}
			
			// アラート作成日
			value = data.get("creation_datetime");
			// Creation time must be exactly 14 UTF-8 bytes and pass isLong.
			result = isLengthInRange(value, 14, 14);
			if (result == true) {
				result = isLong(value);
			}
			if (result != true) {
				DebugLog.logError("CREATION DATE ERROR : " + value);
				break;
			}
			
			// 有効期限フラグ
			value = data.get("expire_flg");
			result = isFlag(value);
			if (result != true) {
				DebugLog.logError("EXPIRE FLAG ERROR : " + value);
				break;
			}
		}
		
		return result;
	}

	/**
	 * Each channel key must be 1 to 3 UTF-8 bytes and each value must pass isFlag; an empty list
	 * gives false.
	 */
	private boolean validateAiSettings()
	{
		DebugLog.logEnter();

		boolean result = false;
		
		for (int i = 0; i < aiSettings.size(); i++) {
			result = isLengthInRange(aiSettings.get(i).getKey(), 1, 3);
			if (result != true) {
				break;
			}
			result = isFlag(aiSettings.get(i).getValue());
			if (result != true) {
				break;
			}
		}
		
		return result;
	}

	@Override
	public void onSuccess()
	{
		DebugLog.logEnter();

		ArrayList<String> keys = KNOWN_TAGS;
		HashMap<String, String> params = getParams();
		// Same limit as validate, so with a non-zero API type only positions 2 to 4 (status byte,
		// error code, error message) are applied.
		int size = (getApiType() != 0) ? 5: 22;
		
		for (int index = 0; index < size; index++) {
			String key = keys.get(index);
			String value = params.get(key);
			
			switch (index) {
			case 2:
				setStatusByte(value);
				break;
				
			case 3:
				reportStatus(value);
				break;
			
			case 4:
				reportMessage(value);
				break;

			case 7:
				// Type 0 takes the campaign flag and type 1 the rate flag.
				storeReceiveFlag(0, value);
				break;

			case 8:
				storeReceiveFlag(1, value);
				break;

			case 9:
				saveRateSettings();
				break;
			
			case 18:
				saveAiSettings();
				break;
				
			default:
				break;
			}
		}
	}
	
	private void storeReceiveFlag(int type, String flag)
	{
		DebugLog.logEnter();

		// Only the exact string 1 enables the type; null or any other value disables it.
		if (Character.toString('1').equals(flag)) {
			AppState.getHttpClient().setTypeEnabled(type, true);
		} else {
			AppState.getHttpClient().setTypeEnabled(type, false);
		}

		DebugLog.logExit();
	}
	
	private void saveRateSettings()
	{
		DebugLog.logEnter();
		
		PushManager userServer = AppState.getHttpClient();
		// clearLists(1) is called before the alerts of this response are added one by one.
		userServer.clearLists(1);
		
		Iterator<HashMap<String, String>> i = rateSettings.iterator();
		while (i.hasNext()) {
			HashMap<String, String> data = i.next();
			String notifyRateId = data.get("notify_rate_id");
			String currencyId = data.get("currency_id");
			// The currency is cut to its first three characters in lower case, so USDJPY gives
			// usd; a missing or shorter value becomes null.
			if (currencyId != null && currencyId.length() >= 3) {
				currencyId = currencyId.substring(0, 3).toLowerCase();
			} else {
				currencyId = null;
			}
			String rate = data.get("rate");
			rate = DecimalInputWatcher.formatForDisplay(rate, rate, true);
			// tts and over each map to 0; any other value, null included, maps to 1.
			int ttsTtb = !"tts".equals(data.get("tts_ttb_flg")) ? 1 : 0;
			int overUnder = !"over".equals(data.get("over_under_flg")) ? 1 : 0;
			String creationDate = data.get("creation_datetime");
			boolean expireFlag = Character.toString('1').equals(data.get("expire_flg"));
			
			LabeledValue dataSet = new LabeledValue(notifyRateId, currencyId, rate, ttsTtb, overUnder, creationDate, expireFlag);
			userServer.addExchangeRate(dataSet);
		}
		
		DebugLog.logExit();
	}
	
	private void saveAiSettings()
	{
		PushManager userServer = AppState.getHttpClient();
		// Hands over the list built during parsing; with a non-zero API type this is never
		// reached.
		userServer.setChannels(aiSettings);
	}
}
