/*
 * Parses an XML offer list into Offer objects, checks them, and hands them to AppState as a
 * RecordList. checkUrl walks the XML with a pull parser and builds one Offer per Offer element. It
 * also stores each tag's text in the inherited params map and rejects a bad Type, Money or display
 * date on the spot. validate then checks the params map and each collected offer, and process
 * wraps the list for AppState.setLogin. The offers list is filled by checkUrl and read by validate
 * and process, so checkUrl must run first; a second checkUrl appends to the same list.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Offer;
import jp.co.norrevia.jibunmain.model.RecordList;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * お知らせ情報一覧レスポンスのバリデーション.
 */
public class OfferListParser extends ApiRequest {
	
	/** お知らせ一覧. */
	private ArrayList<Offer> offers;
	
	/** 必要なタグ. */
	private static final ArrayList<String> requiredTags = new ArrayList<String>() {
		{
			// validate switches on each tag's index, so reordering or inserting entries changes
			// which tags it looks up. Indexes 4, 5 and 8 (Type, Money and DisplayControlWord) are
			// skipped there.
			add("Response");
			add("Offer");
			add("Text");
			add("URL");
			add("Type");
			add("Money");
			add("DisplayStart");
			add("DisplayEnd");
			add("DisplayControlWord");
		}
	};
	
    /**
     * コンストラクタ.
     *
     * @param activity
     * @param url
     */
	public OfferListParser(
			final Activity activity,
			final String url) {
		
        super(activity, url);
        
        DebugLog.logEnter();
        this.offers = new ArrayList<Offer>();
	}
	
	/**
	 * 各お知らせの項目の長さ、種別、金額、表示期間をバリデート.
	 *
	 * @return バリデート結果
	 */
	private boolean validateOffers() {
        // Fails on the first bad offer and returns true for an empty list. It checks Text
        // (subject) against isValidByteLength bounds 1–48, URL (sender) against 1–256, Type (kind)
        // against 0–1 and DisplayControlWord (body) against 0–16. Both display dates must be set.
        DebugLog.logEnter();
        for (int i = 0; i < offers.size(); ++i) {
        	Offer offer = offers.get(i);
        	// A non-empty kind must be C or D; for example, X fails and D passes. A non-empty kind
        	// also needs isTimestampSet to be true and a timestamp no greater than
        	// 9999999999999999.
        	if ((offer == null
        			|| isValidByteLength(offer.getSubject(), 1, 48) == false
        			|| isValidByteLength(offer.getSender(), 1, 256) == false
        			|| isValidByteLength(offer.getKind(), 0, 1) == false
        			|| (offer.getKind().length() > 0 &&
        			"C".equals(offer.getKind()) == false &&
        			"D".equals(offer.getKind()) == false)
        			|| (offer.getKind().length() > 0 &&
        			(offer.isTimestampSet() == false
        			|| offer.getTimestamp() > 9999999999999999L))
        			|| offer.getCreatedAt() == null
        			|| offer.getUpdatedAt() == null
        			|| isValidByteLength(offer.getBody(), 0, 16) == false)) {
        		DebugLog.logEnter();
        		return false;
        	}
        }
        return true;
	}
	
	/**
	 * Responseレスポンスをバリデート.
	 *
     * @return バリデート結果
	 */
	@Override
	public boolean validate() {
        // Needs the params map that checkUrl fills. It fails when Response was never seen and
        // otherwise returns the result of validateOffers.
        DebugLog.logEnter();
        
        ArrayList<String> tags = OfferListParser.requiredTags;
        HashMap<String, String> params = getParams();
        boolean exists = false;
        for (int i = 0; i < tags.size(); ++i) {
        	String tag = tags.get(i);
        	switch (i) {
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	case 6:
        	case 7:
        		exists = params.containsKey(tag);
        		break;
        	case 4:
        	case 5:
        	case 8:
        		continue;
        	default:
        		exists = false;
        	}
        	if (exists == false) break;
        }
        
	    // A reply without the Response root fails validation. A reply with no Offer is a valid
	    // empty list; the tags of each offer are checked by validateOffers().
	    if (params.containsKey(tags.get(0)) == false) return false;
	    return validateOffers();
	}
	
    /**
     * XMLレスポンスを解析してお知らせ一覧を構築.
     *
	 * @param response XML
     * @return チェック結果
     */
	@Override
    public boolean checkUrl(final String response) {
        // Parses the XML body. Returns false on the first bad value or parser error, and true once
        // the end of the document is reached.
        DebugLog.logEnter();
        
        // getBytes uses the platform default charset while setInput declares UTF-8; on Android
        // both are UTF-8.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        
        // Eight-digit year-month-day text. SimpleDateFormat is lenient by default, so a month of
        // 13 rolls over into the next year instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        
        Offer offer = null;
        String tag = "";
        String text = "";
        try {

            parser.setInput(inputStream, "UTF-8");
            
            for (int eventType =  parser.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType =  parser.next()) {

                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    
        			// Every tag other than Response and Offer is treated as a leaf. nextText reads
        			// its text and moves to its end tag, and it throws if the leaf contains a
        			// child element, which fails the parse.
        			if ("Response".equals(tag) == false && "Offer".equals(tag) == false) {
        				text = parser.nextText();
        			}
        			
        			if (tag.equals("Offer")) {
        				// Each Offer start replaces the current offer. Leaf tags seen before the
        				// first Offer are only recorded in params, because offer is still null.
        				offer = new Offer();
        				
        			} else if (tag.equals("Text")) {
        				if (offer != null) offer.setSubject(text);
        				
        			} else if (tag.equals("URL")) {
        				if (offer != null) offer.setSender(text);
        				
        			} else if (tag.equals("Type")) {
        				// An empty Type fails the whole parse, even though validateOffers accepts
        				// a zero-length kind.
        				if (text == null || text.length() == 0) {
        					DebugLog.logError("XML PARSE ERR : " + tag);
        					return false;
        				}
        				if (offer != null) offer.setKind(text);
        				
        			} else if (tag.equals("Money")) {
        				// Money is optional: an empty element leaves the timestamp untouched. Text
        				// such as 12a, or a value past Long.MAX_VALUE, throws
        				// NumberFormatException and fails the parse.
        				try {
        					if (text != null) {
        						if (text.length() != 0) {
        							long timestamp = Long.parseLong(text);
        							if (offer != null) offer.setTimestamp(timestamp);
        						}
        					}
        				} catch (NumberFormatException e) {
        					DebugLog.logError("ERROR : NumberFormatException occured.");
        					return false;
        				}
        				
        			} else if (tag.equals("DisplayStart")) {
        				// The 1–8 check is the only limit on trailing text, because
        				// SimpleDateFormat.parse reads from the start and ignores characters after
        				// a match.
        				if (isValidByteLength(text, 1, 8) == false) {
        					DebugLog.logError("XML PARSE ERR : " + tag);
        					return false;
        				}
        				try {
        					Date date = dateFormat.parse(text);
        					if (offer != null) offer.setCreatedAt(date);
        				} catch (ParseException e) {
        					DebugLog.logError("ERROR : ParseException occured.");
        					return false;
        				}
        				
        			} else if (tag.equals("DisplayEnd")) {
        				if (isValidByteLength(text, 1, 8) == false) {
        					DebugLog.logError("XML PARSE ERR : " + tag);
        					return false;
        				}
        				try {
        					Date date = dateFormat.parse(text);
        					if (offer != null) offer.setUpdatedAt(date);
        				} catch (ParseException e) {
        					DebugLog.logError("ERROR : ParseException occured.");
        					return false;
        				}
        				
        			} else if (tag.equals("DisplayControlWord")) {
        				if (offer != null) offer.setBody(text);
        			}
        			
        			// Every tag goes into params under its name, with empty text for Response and
        			// Offer. When a tag repeats across offers, only the last value is kept.
        			getParams().put(tag, text);
        			text = "";
                    
                } else if (eventType == XmlPullParser.END_TAG) {
                	tag = parser.getName();
                	if (tag.equals("Offer")) {
    					// An offer joins the list only when its end tag is read.
    					if (offer != null) offers.add(offer);
                	}
                }
            }
            
        } catch (XmlPullParserException | IOException e) {
        	DebugLog.logInfo("XML PARSE ERR : " + tag);
        	return false;
        } catch (Exception e) {
        	DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }
        
        return true;
    }
	
	/**
	 * お知らせ一覧をAppStateに渡す.
	 */
	@Override
	public void process() {
	    DebugLog.logEnter();
	    
	    // Passes the list collected by checkUrl; when there were no Offer elements, the list is
	    // empty.
	    RecordList recordList = new RecordList();
	    recordList.setRecords(this.offers);
        AppState.setLogin(recordList);
	}
}
