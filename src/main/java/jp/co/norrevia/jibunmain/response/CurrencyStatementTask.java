/*
 * Turns a foreign-currency balance response into a list of per-currency records plus a processing
 * timestamp, checks them, and hands them to the app state. parseXml walks the pull-parser events,
 * records every start tag's text in the getParams() map, and fills one Contact per currency_info
 * block. hasRequiredFields then checks the required keys in that map, followed by the length and
 * value of each record's fields. applyFields wraps the records and the timestamp in a DetailHolder
 * and stores it with AppState.setSettings. Apart from the constructor's initial values, both
 * fields are written only by parseXml, and the other two methods read what it left there.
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

import jp.co.norrevia.jibunmain.model.Contact;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.session.AppState;

public class CurrencyStatementTask extends ResponseBase {

	/**
	 * Stays null until a proc_datetime of exactly 14 bytes is parsed successfully.
	 */
	private Date processedAt;
    /**
     * Records are appended in document order at each closing currency_info tag. currency_code,
     * depo_bal, yen_exch_bal, estm_smry_prftls and ave_depo_rate are held in the Contact name,
     * address, note, email and phone fields.
     */
    private ArrayList<Contact> currencyInfos;

	/**
	 * Positions matter, because hasRequiredFields switches on the index. Only the first three
	 * entries (Response, proc_datetime, frgnccy_depo_bal) must be present as keys, so reordering
	 * the list changes which tags are required.
	 */
	private static final ArrayList<String> responseTags = new ArrayList<String>(){
		{
			add("Response");
			add("proc_datetime");
			add("frgnccy_depo_bal");
			add("currency_info");
			add("currency_code");
			add("depo_bal");
			add("yen_exch_bal");
			add("estm_smry_prftls");
			add("ave_depo_rate");			
		}
	};
	
	public CurrencyStatementTask(Activity act, String response, int div) {
		super(act, response, div);
		DebugLog.logEnter();
		
		processedAt = null;
        currencyInfos = new ArrayList<Contact>();
	}

	  // 
    // 項目内容不正チェック
    // @param  なし
    // @return
    //　ブール値：不正バリュー内容チェック結果
    // ture：正常
    // false：異常
    private boolean validateCurrencies() {

        DebugLog.logEnter();

        int i;
        String chkstr;
        boolean ret = true;
        Contact currencies;

        // Checks every record in list order and stops at the first field that fails, returning
        // false; an empty list returns true. The byte limits are 6 for the code, 15 for both
        // balances, 16 for the profit/loss and 11 for the rate. Each minimum is 0, so an empty
        // value passes the length check.
        for (i=0; i<currencyInfos.size(); i++) {
        	currencies = currencyInfos.get(i);
            // 通貨コードチェック
            ret = isValidByteLength(currencies.getName(), 0, 6);
            if (!ret) {
                DebugLog.logEnter();
                break;
            }

            // 預金残高チェック
            ret = isValidByteLength(currencies.getAddress(), 0, 15);
            if (ret) {
            	chkstr = currencies.getAddress();
                // An empty balance skips the value-kind check. Unlike the next three fields, a
                // lone '*' is not exempt here and goes on to isValidValue.
                if (0 != chkstr.length()) {
                	ret = isValidValue(chkstr, 2);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }

            // 円換算残高チェック
            ret = isValidByteLength(currencies.getNote(), 0, 15);
            if (ret) {
            	chkstr = currencies.getNote();
                // Both an empty string and a single '*' skip the value-kind check, so either is
                // accepted as is.
                if (0 != chkstr.length() && !Character.toString('*').equals(chkstr)) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }

            // 評価損益チェック
            ret = isValidByteLength(currencies.getEmail(), 0, 16);
            if (ret) {
            	chkstr = currencies.getEmail();
                if (0 != chkstr.length() && !Character.toString('*').equals(chkstr)) {
                	ret = isValidValue(chkstr, 0);
                }
            }
            if (!ret) {
                DebugLog.logEnter();
                break;
            }

            // 平均預入レートチェック
            ret = isValidByteLength(currencies.getPhone(), 0, 11);
            // The rate is checked with value kind 1, the two amounts above with 0, and the deposit
            // balance with 2.
            if (ret) {
            	chkstr = currencies.getPhone();
                if (0 != chkstr.length() && !Character.toString('*').equals(chkstr)) {
                	ret = isValidValue(chkstr, 1);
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
            // For any other char mode the response keys and records are not checked, and success
            // follows from the parent check alone.
            return true;
        }

        DebugLog.logEnter();

        ArrayList<String> items = CurrencyStatementTask.responseTags;

        // マップからパラメータを取得
        HashMap<String,String> map = getParams();

        boolean ret = false;

        int j;
        String key;

        // Stops at the first missing key. Indexes 3 to 8 are the per-record tags and are always
        // accepted here, because their content is judged from the parsed records.
        for (j = 0; j < items.size(); j++) {
            key = items.get(j);
            switch(j) {
                case 0: // Response
                case 1: // proc_datetime
                case 2: // frgnccy_depo_bal
                    ret = map.containsKey(key);
                    break;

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

        // The record checks run only when all keys were found; otherwise false is returned
        // directly.
        return ret ? validateCurrencies() : ret;
    }
    
    // 各データの表示に必要な処理
    // @param  なし
    // @return なし
    @Override
    public void applyFields() {
    	// The parent processing runs first and for every char mode; only mode 0 goes on to publish
    	// the parsed data.
    	super.applyFields();
    	
		if (0 != getCharMode()) {
		    return;
		}
		
		DebugLog.logEnter();
		
		// Packs the parsed record list and the processing time together, so one
		// AppState.setSettings call publishes both.
		DetailHolder s = new DetailHolder(); 
		s.setDetails(currencyInfos);
		s.setCalendar(this.processedAt);
		
	    AppState.setSettings(s);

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
        Contact    item = null;

        String text  = "";

        // getBytes() uses the platform default charset, which on Android is UTF-8 and matches the
        // encoding given to setInput below.
        bais = new ByteArrayInputStream(result.getBytes());
        parser = Xml.newPullParser();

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
                    // nextText is skipped for the three container tags because it throws on an
                    // element that holds child elements. Those tags keep empty text, so they reach
                    // the params map as empty-string keys, which is what the presence check looks
                    // for. For leaf tags, nextText leaves the parser on the matching end tag, so
                    // leaf end tags never reach the END_TAG branch below.
                    if (!"Response".equals(tagname)) {
                        if (!"frgnccy_depo_bal".equals(tagname)) {
                            if (!"currency_info".equals(tagname)) {
                                text = parser.nextText();
                            }
                        }
                    }
                    // Each currency_info starts a fresh record. Child tags seen before any
                    // currency_info are dropped, because item is still null.
                    if (tagname.equals("currency_info")) {  // currency_info
                        item = new Contact();
                    } else if (tagname.equals("currency_code")) {  // currency_info/currency_code
                    	if(item != null ){
                    		item.setName(text);
                    	}
                    } else if (tagname.equals("depo_bal")) {  // currency_info/depo_bal
                    	if(item != null ){
                    		item.setAddress(text);
                    	}
                    } else if (tagname.equals("yen_exch_bal")) {  // currency_info/yen_exch_bal
                    	if(item != null ){
                    		item.setNote(text);
                    	}
                    } else if (tagname.equals("estm_smry_prftls")) {  // currency_info/estm_smry_prftls
                    	if(item != null ){
                    		item.setEmail(text);
                    	}
                    } else if (tagname.equals("ave_depo_rate")) {  // currency_info/ave_depo_rate
                    	if(item != null ){
                    		item.setPhone(text);
                    	}
                    } else if (tagname.equals("proc_datetime")) {
                        // proc_datetime must be exactly 14 bytes, in the yyyyMMddHHmmss form of 14
                        // digits. Any other length or an unparsable value sets haserror, and the
                        // break leaves the event loop. parseXml then returns false, and that tag
                        // is never put in the map.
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
                    
                    // Every start tag lands in the map, so for repeated child tags only the last
                    // currency_info's value remains.
                    getParams().put(tagname, text);
                    text = "";
                } else if (event == XmlPullParser.END_TAG) {
                    tagname = parser.getName();
                    if(tagname.equals("currency_info") ) {
                    	// A record is kept only if at least one of its five fields is non-empty,
                    	// so an all-empty currency_info block adds nothing.
                    	if( (item != null ) && (item.getName().length() != 0 || item.getAddress().length() != 0 || item.getNote().length() != 0 || item.getEmail().length() != 0 || item.getPhone().length() != 0 ) ) { 
                    		currencyInfos.add(item);
                    	}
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
