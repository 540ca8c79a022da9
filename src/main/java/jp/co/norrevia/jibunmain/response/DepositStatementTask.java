/*
 * Turns a deposit and withdrawal statement response into a list of entries, each keyed by a yyyyMM
 * month, plus a processing timestamp, then checks them and hands them to the app state. parseXml
 * walks the pull-parser events, records each start tag's text in the getParams() map, and fills
 * one NotificationData per depo_wdrw_info block. hasRequiredFields checks the required keys in
 * that map and then the length and value of every entry's amounts. applyFields wraps the entries,
 * the timestamp and a code from the resource loader in a Selection, and stores it with
 * AppState.setScreenHelper. Beyond their constructor values, both fields are written only by
 * parseXml.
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
import jp.co.norrevia.jibunmain.model.NotificationData;
import jp.co.norrevia.jibunmain.model.Selection;
import jp.co.norrevia.jibunmain.session.AppState;

public class DepositStatementTask extends ResponseBase {

	/**
	 * Stays null until a proc_datetime of exactly 14 bytes is parsed successfully.
	 */
	private Date processedAt;
	/**
	 * Filled in document order at each closing depo_wdrw_info tag. depo, depo_trnsfr, wdrw,
	 * wdrw_trnsfr and earn_expd are held in the title, message, image URL, link and tag fields,
	 * and standard_ym is held as the date.
	 */
	private ArrayList<NotificationData> details;
	
	/**
	 * hasRequiredFields switches on the list index. Only Response and proc_datetime, the first two
	 * entries, must be present as keys; depo_wdrw_info and its children are accepted without a key
	 * check.
	 */
	private static final ArrayList<String> responseTags = new ArrayList<String>(){
		{
			add("Response");
			add("proc_datetime");
			add("depo_wdrw_info");
			add("standard_ym");
			add("depo");
			add("depo_trnsfr");
			add("wdrw");
			add("wdrw_trnsfr");
			add("earn_expd");
		}
	};

	public DepositStatementTask(Activity act, String response, int div) {
		super(act, response, div);
		DebugLog.logEnter();
		
		processedAt = null;
		details = new ArrayList<NotificationData>();
	}

	  // 
    // 項目内容不正チェック
    // @param  なし
    // @return
    //　ブール値：不正バリュー内容チェック結果
    // ture：正常
    // false：異常
    private boolean validateDetails() {

        DebugLog.logEnter();

        int i;
        String chkstr;
        boolean ret = true;
        NotificationData data;

        // All five amounts of each entry follow one rule: at most 16 bytes by isValidByteLength,
        // and, when non-empty, a value-kind 0 check by isValidValue. The first failing field ends
        // the loop with false, and an empty list returns true. The date is not checked here,
        // because parseXml already required it.
        for (i=0; i<details.size(); i++) {
        	data = details.get(i);
        	
        	ret = isValidByteLength(data.getTitle(), 0, 16);
            if (ret) {
            	chkstr = data.getTitle();
                // An empty amount is accepted without the value-kind check; the same holds for the
                // four fields below.
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }
            
            ret = isValidByteLength(data.getMessage(), 0, 16);
            if (ret) {
            	chkstr = data.getMessage();
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }
            
            ret = isValidByteLength(data.getImageUrl(), 0, 16);
            if (ret) {
            	chkstr = data.getImageUrl();
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }
            
            ret = isValidByteLength(data.getLink(), 0, 16);
            if (ret) {
            	chkstr = data.getLink();
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }
            
            ret = isValidByteLength(data.getTag(), 0, 16);
            if (ret) {
            	chkstr = data.getTag();
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }
        }

        return ret;
    }
    
    // 必須項目の存在チェックと文字数チェック、値種別チェック
    // @param  なし
    // @return
    //　ブール値：必須項目の存在チェック、文字数チェック、値種別チェック結果
    // ture：正常
    // false：異常
    @Override
    public boolean hasRequiredFields() {
        // 親クラスの コマンドの存在チェックと文字数チェックを実施
        if (!super.hasRequiredFields()) {
            return false;
        }

        // 0 の場合のみ 返却項目の必須チェックを行う
        if (0 != getCharMode()) {
            // For any non-zero char mode the entries are not checked, and success follows from the
            // parent check alone.
            return true;
        }

        DebugLog.logEnter();

        ArrayList<String> items = DepositStatementTask.responseTags;

        // マップからパラメータを取得
        HashMap<String,String> map = getParams();

        boolean ret = false;

        int j;
        String key;

        // Stops at the first missing key. Index 2 onward is always accepted, because the entries
        // are judged by validateDetails instead.
        for (j = 0; j < items.size(); j++) {
            key = items.get(j);
            switch(j) {
                case 0: // Response
                case 1: // proc_datetime
                    ret = map.containsKey(key);
                    break;

                case 2: // depo_wdrw_info
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                	// 子要素の存在は子タグで判断する
                	ret = true;
                    break;

                default :
                    ret = false;
                    break;
            }
            if (!ret) {
                break;
            }
        }

        // Entry values are checked only after both required keys were found.
        return ret ? validateDetails() : ret;
    }
    
    // 各データの表示に必要な処理
    // @param  なし
    // @return なし
    @Override
    public void applyFields() {
    	// Parent processing runs for every char mode; only mode 0 goes on to publish the entries.
    	super.applyFields();
    	
		if (0 != getCharMode()) {
		    return;
		}
		
		DebugLog.logEnter();
		
		Selection s = new Selection(); 
		// The code is read from AppState's resource loader at publish time, not from the response.
		s.setCode(AppState.getResourceLoader().getCode());
		s.setEntries(details);
		s.setDate(processedAt);
		
	    AppState.setScreenHelper(s);

    }

    // 1.XMLパース処理処理
    // @param result : 電文のXMLデータ
    // @return 　ブール値
    //                             true：処理成功
    //                             false：処理失敗（必須項目が存在しない場合など）
    @Override
    public boolean parseXml(String result) {

        DebugLog.logEnter();
    
        XmlPullParser  parser;
        ByteArrayInputStream bais;
        int    event;
        Date   item;
        NotificationData    notif = null;

        String text  = "";

        // getBytes() uses the platform default charset, which on Android is UTF-8 and matches the
        // encoding given to setInput.
        bais = new ByteArrayInputStream(result.getBytes());
        parser = Xml.newPullParser();

        SimpleDateFormat	formatter;
        // There are two formats: yyyyMM for each entry's standard_ym, and yyyyMMddHHmmss for the
        // overall proc_datetime.
        formatter = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat	timeFormatter;
        timeFormatter = new SimpleDateFormat("yyyyMMddHHmmss");        

        boolean haserror = false;
        String tagname = "";

        try {
            parser.setInput(bais, "UTF-8");
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tagname = parser.getName();
                    // Only Response and depo_wdrw_info skip nextText, because nextText throws on
                    // an element with child elements. Those two tags map to empty strings. Leaf
                    // end tags are consumed by nextText, so only container end tags reach the
                    // END_TAG branch.
                    if (!"Response".equals(tagname)) {
                        if (!"depo_wdrw_info".equals(tagname)) {
                            text = parser.nextText();
                        }
                    }
                    // Each depo_wdrw_info starts a new entry. Child tags before the first one are
                    // dropped, because notif is still null.
                    if (tagname.equals("depo_wdrw_info")) {  // depo_wdrw_info
                        notif = new NotificationData();
                    } else if (tagname.equals("standard_ym")) {  // depo_wdrw_info/standard_ym
                        // standard_ym must be exactly 6 bytes, in the yyyyMM form of six digits. A
                        // wrong length or an unparsable value sets haserror and breaks out of the
                        // event loop, so the method returns false.
                        if (isValidByteLength(text, 6, 6)) {
                        	try {
								item = formatter.parse(text);
								if(notif != null ){
									notif.setDate(item);
								}
							} catch (ParseException e) {
			                    haserror = true;
		                        DebugLog.logError("ERROR : " + "ParseException occured.");
		                        break;
							}
                        } else {
		                    haserror = true;
		                    DebugLog.logError("XML PARSE ERR : " + tagname);
		                    break;
                        }
                    } else if (tagname.equals("depo")) {  // depo_wdrw_info/depo
                    	if(notif != null ){
                    		notif.setTitle(text);
                    	}
                    } else if (tagname.equals("depo_trnsfr")) {  // depo_wdrw_info/depo_trnsfr
                    	if(notif != null ){
                    		notif.setMessage(text);
                    	}
                    } else if (tagname.equals("wdrw")) {  // depo_wdrw_info/wdrw
                    	if(notif != null ){
                    		notif.setImageUrl(text);
                    	}
                    } else if (tagname.equals("wdrw_trnsfr")) {  // depo_wdrw_info/wdrw_trnsfr
                    	if(notif != null ){
                    		notif.setLink(text);
                    	}
                    } else if (tagname.equals("earn_expd")) {  // depo_wdrw_info/earn_expd
                    	if(notif != null ){
                    		notif.setTag(text);
                    	}
                    } else if (tagname.equals("proc_datetime")) {
                        // Works like standard_ym, but requires 14 bytes in yyyyMMddHHmmss form and
                        // stores the result in processedAt.
                        if (isValidByteLength(text, 14, 14)) {
                        	 try {
								processedAt = timeFormatter.parse(text);
							} catch (ParseException e) {
			                    haserror = true;
		                        DebugLog.logError("ERROR : " + "ParseException occured.");
		                        break;
							}
                        }
                        else {
    	                    haserror = true;
    	                    DebugLog.logError("XML PARSE ERR : " + tagname);
    	                    break;
                        }
                    }
                    
                    // Every start tag's text is stored, so repeated child tags keep only the last
                    // entry's value.
                    getParams().put(tagname, text);
                    text = "";
                } else if (event == XmlPullParser.END_TAG) {
                    tagname = parser.getName();
                    // An entry is added only when isChanged() returns false. An entry without a
                    // parsed standard_ym date makes the whole parse fail at once, and the entries
                    // added so far stay in details.
                    if(tagname.equals("depo_wdrw_info") && (notif != null ) && !notif.isChanged() ){
                    	if(notif.getDate() == null) { 
                    		return false;
                    	}
                    	details.add(notif);
                    }                    	
                }
                event = parser.next();
            }
        } catch(XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagname);
            return false;
        } catch(IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagname);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagname);
            return false;
        }

        return haserror != true;
    }

}
