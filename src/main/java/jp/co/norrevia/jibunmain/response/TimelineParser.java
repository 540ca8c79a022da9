/*
 * Parses a timeline XML response into PushEntry items and a display start date, validates them,
 * and stores them in the shared DeliveryTimeline. parseXml reads the document once, putting each
 * tag's text into the params map and building one entry per timeline_list element.
 * hasRequiredFields then checks the parsed params and entries. applyFields passes the display date
 * and entries to storage and hands storage back to AppState. Both methods skip their own work when
 * getCharMode() is not 0, leaving only the superclass steps.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DeliveryTimeline;
import jp.co.norrevia.jibunmain.model.PushEntry;
import jp.co.norrevia.jibunmain.session.AppState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimelineParser extends ResponseBase {
	
	/**
	 * hasRequiredFields switches on positions in this list, so index 0 must stay Response and
	 * index 3 must stay disp_start_date.
	 */
	private static final ArrayList<String> KEYS = new ArrayList<String>() {
        {
            add("Response");
            add("proc_datetime");
            add("disp_base_dt");
            add("disp_start_date");
            add("disp_end_date");
            add("timeline_list");
            add("base_dt");
            add("camp_cd");
            add("ntc_id");
            add("policy_seq");
            add("ntc_txt");
            add("icon_url");
            add("dtl_type");
            add("dtl_txt");
            add("dtl_page_url");
        }
    };
	
	/**
	 * Reuses the configuration already held in AppState, so applyFields updates it; a new one is
	 * created only when none exists.
	 */
	private DeliveryTimeline storage;
	/**
	 * Stays null unless disp_start_date parses, in which case applyFields passes null to storage.
	 */
	private Date dispDate;
	private ArrayList<PushEntry> timelines;
	
	public TimelineParser(Activity view, String response, int error) {
		super(view, response, error);
		DebugLog.logEnter();
		storage = AppState.getAppConfig();
		if (storage == null)
			storage = new DeliveryTimeline();
		
		dispDate = null;
		timelines = new ArrayList<PushEntry>();
	}
	
	private Date parseDate(SimpleDateFormat sdf, String str, int size) {
		// The string must be exactly size bytes; an empty string, a wrong length or an unparsable
		// value gives null. For example, a 7-byte string with size 8 is rejected before parsing is
		// tried.
		if (str.length() == 0 || !isValidByteLength(str, size, size))
			return null;
		
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			DebugLog.logError("ERROR : ParseException occured.");
		}
		
		return date;
	}
	
	// 日付がなく全項目が空の場合のみ true
	private boolean validateItem(PushEntry item) {
		boolean valid = true;
		
		if (item.getBaseDate() != null)
			valid = false;
		
		if (valid)
			valid = isValidByteLength(item.getSender(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getTitle(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getBody(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getUrl(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getChannel(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getTag(), 0, 0);
		
		if (valid)
			valid = isValidByteLength(item.getNote(), 0, 0);
		
		return valid;
	}
	
	private boolean validateItems() {
		DebugLog.logEnter();
		boolean valid = true;
		
		for(int i = 0; i < timelines.size(); ++i) {
			PushEntry item = timelines.get(i);
			if (item == null) {
				DebugLog.logEnter();
				valid = false;
				break;
			}
			
			// 先頭が空の項目であれば検証を終える
			if (i == 0) {
				// A blank first entry stands for an empty timeline: validation ends there as a
				// success without looking at later entries.
				valid = validateItem(item);
				if (valid)
					break;
			}
			
			if (item.getBaseDate() == null) {
				DebugLog.logEnter();
				valid = false;
				break;
			}
			
			// Every other entry needs a base date and byte lengths from 0 up to these limits: 61
			// sender, 11 title, 360 body, 2083 URL, 1 channel, 720 tag, 2083 note. An empty list
			// stays valid.
			valid = isValidByteLength(item.getSender(), 0, 61); 
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getTitle(), 0, 11);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getBody(), 0, 360);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getUrl(), 0, 2083);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getChannel(), 0, 1);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getTag(), 0, 720);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
			
			valid = isValidByteLength(item.getNote(), 0, 2083);
			if (!valid) {
				DebugLog.logEnter();
				break;
			}
		}
		
		return valid;
	}
	
	private boolean detectNewline(String str) {
		DebugLog.logEnter();
		boolean valid = true;
		
		// An empty string is accepted; a non-empty one must be an 8-byte yyyyMMdd date, because
		// parseDate requires exactly 8 bytes.
		valid = isValidByteLength(str, 0, 8);
		
		if (valid && str.length() != 0) {
			Date date = parseDate(new SimpleDateFormat("yyyyMMdd"), str, 8);
			if (date != null)
				valid = true;
			else
				valid = false;
		}
		
		return valid;
	}
	
	@Override
	public boolean hasRequiredFields() {
		boolean valid = super.hasRequiredFields();
		if (!valid)
			return false;
		
		// With a non-zero char mode the parsed fields are not checked at all.
		if (getCharMode() != 0)
			return true;

		DebugLog.logEnter();
		String key;
		String str;
		ArrayList<String> keys = KEYS;
		HashMap<String, String> params = getParams();
		// Only Response (index 0) and disp_start_date (index 3) are required, and disp_start_date
		// must also pass detectNewline; the other cases leave valid unchanged.
		for(int i = 0; i < KEYS.size(); ++i) {
			key = keys.get(i);
			str = params.get(key);
			switch(i) {
			case 0:
				valid = params.containsKey(key);
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				if (params.containsKey(key))
					valid = detectNewline(str);
				else
					valid = false;
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				break;
			case 11:
				break;
			case 12:
				break;
			case 13:
				break;
			case 14:
				break;
			default:
				valid = false;
				break;
			}
			if (!valid) {
				break;
			}
		}
		
		if (valid)
			valid = validateItems();
		
		return valid;
	}
	
	@Override
	public void applyFields() {
		super.applyFields();
		
		if (getCharMode() != 0) {
			return;
		}
		
		DebugLog.logEnter();
		// dispDate and timelines come from parseXml, so they carry data only when parseXml ran
		// first.
		storage.setDate(dispDate);
		storage.sortIntoLists(timelines);
		
		AppState.setAppConfig(storage);
	}
	
	@Override
	public boolean parseXml(String strXml) {
		DebugLog.logEnter();
		ByteArrayInputStream bais = new ByteArrayInputStream(strXml.getBytes());
		XmlPullParser xpp = Xml.newPullParser();

		boolean valid = false;
		String tag = "";
		try {
			xpp.setInput(bais, "UTF-8");
			
			int eventType = xpp.getEventType();
			String text = "";
			PushEntry entry = null;
			Date date = null;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					// Response and timeline_list contain child elements, so nextText is not called
					// for them. For leaf tags nextText reads the text and moves to the end tag,
					// which is why only container end tags reach the END_TAG branch.
					if (!"Response".equals(tag) && !"timeline_list".equals(tag))
						text = xpp.nextText();

					// The display date changes only when the text parses as an 8-byte yyyyMMdd
					// date, so a bad value keeps any earlier one.
					if (tag.equals("disp_start_date")) {
						date = parseDate(new SimpleDateFormat("yyyyMMdd"), text, 8);
						if (date != null)
							dispDate = date;
					} if (tag.equals("timeline_list")) {
						entry = new PushEntry();
					} else if (tag.equals("base_dt")) {
						if (entry != null) {
							// base_dt needs exactly 14 bytes in yyyyMMddHHmmss. Otherwise the
							// entry keeps no base date and fails validateItems, unless it is the
							// blank first entry.
							date = parseDate(sdf, text, 14);
							if (date != null)
								entry.setBaseDate(date);
						}
					} else if (tag.equals("ntc_id")) {
						// ntc_id maps to sender, policy_seq to title, ntc_txt to body, icon_url to
						// url, dtl_type to channel, dtl_txt to tag and dtl_page_url to note;
						// camp_cd is kept only in params.
						if (entry != null)
							entry.setSender(text);
					} else if (tag.equals("policy_seq")) {
						if (entry != null)
							entry.setTitle(text);
					} else if (tag.equals("ntc_txt")) {
						if (entry != null)
							entry.setBody(text);
					} else if (tag.equals("icon_url")) {
						if (entry != null)
							entry.setUrl(text);
					} else if (tag.equals("dtl_type")) {
						if (entry != null)
							entry.setChannel(text);
					} else if (tag.equals("dtl_txt")) {
						if (entry != null)
							entry.setTag(text);
					} else if (tag.equals("dtl_page_url")) {
						if (entry != null)
							entry.setNote(text);
					}
					
					HashMap<String, String> params = getParams();
					// Keys are tag names, so each entry's fields overwrite the previous entry's
					// values, and only the last timeline_list's text remains.
					params.put(tag, text);
					
					text = "";
				} else if (eventType == XmlPullParser.END_TAG) {
					tag = xpp.getName();
					// An entry joins the list only when its timeline_list closes; leaf tags
					// outside any timeline_list are recorded in params only.
					if (tag.equals("timeline_list")) {
						if (entry != null)
							timelines.add(entry);
						entry = null;
					}
				}
				eventType = xpp.next();
			}
			// Success here means only that the XML parsed without an exception; the field checks
			// happen in hasRequiredFields.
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
}
