/*
 * Turns a contents-list XML response into item entries that become the app-wide notebook. The
 * constructor clears the current notebook. parseXml fills both the base parameter map and the item
 * list. hasRequiredFields requires the Response key and checks each item's field bounds, and
 * applyFields publishes the list. Both of those methods call the base class first, stop when it
 * fails, and do nothing more in char modes other than 0.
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
import jp.co.norrevia.jibunmain.model.ItemDetail;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Parses the contents list XML into ItemDetail entries, checks their byte lengths, and publishes
 * them as a NotebookList.
 */
public class ContentsListRequest extends ResponseBase
{
	/**
	 * Entries pair with indices 0–15 in hasRequiredFields, where only index 0 has a real check.
	 */
	private static final ArrayList<String> contentKeys = new ArrayList<String>() {
        {
            add("Response");
            add("proc_datetime");
            add("contents_info");
            add("camp_type");
            add("camp_cd");
            add("contents_id");
            add("policy_seq");
            add("product_service");
            add("contents_title");
            add("expl");
            add("prvdr");
            add("mark");
            add("bnnr_img_url");
            add("dtl_page_url");
            add("term_div");
            add("contents_type");
        }
    };
    /**
     * Filled only by parseXml and published by applyFields; validateContents may change entries in
     * place.
     */
    private ArrayList<ItemDetail> contentsList;
    
    public ContentsListRequest(Activity activity, String value, int flags) {
        super(activity, value, flags);
        DebugLog.logEnter();
        // Until applyFields runs in mode 0, AppState holds no notebook.
        AppState.setNotebook(null);
        this.contentsList = new ArrayList<ItemDetail>();
    }

    /**
     * Checks items in list order and stops at the first field outside its bounds, so one bad item
     * fails the whole list; an empty list passes.
     */
    private boolean validateContents() {
        DebugLog.logEnter();
        boolean flag = true;
        for(int index=0; index<this.contentsList.size(); ++index) {
        	 ItemDetail detail = contentsList.get(index);
        	 
        	 // Each bound follows the XML tag its getter holds: camp_cd 0–30, contents_id 0–61 and
        	 // policy_seq 0–11.
        	 flag = isValidByteLength(detail.getTitle(), 0, 30);
        	 if(!flag) {
        		 break;
        	 }
        	 flag = isValidByteLength(detail.getProductCode(), 0, 61);
        	 if(!flag) {
        		 break;
        	 }
        	 flag = isValidByteLength(detail.getDate2(), 0, 11);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 // A missing term_div is set to "0" and not checked, so later readers see "0" for such
        	 // items; a present term_div must lie within bounds 1 and 1.
        	 if(detail.getTime2() != null) {
        		 flag = isValidByteLength(detail.getTime2(), 1, 1);
            	 if(!flag) {
            		 break;
            	 }
        	 } else {
        		 detail.setTime2("0");
        	 }
        	 
        	 // Remaining bounds are contents_type 0–1, contents_title 0–200, expl 0–320, prvdr
        	 // 0–80, mark 0–1, and 0–2083 for each of bnnr_img_url and dtl_page_url.
        	 flag = isValidByteLength(detail.getMemo2(), 0, 1);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getProductName(), 0, 200);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getNote(), 0, 320);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getMemo(), 0, 80);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getRemark(), 0, 1);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getStatus(), 0, 2083);
        	 if(!flag) {
        		 break;
        	 }
        	 
        	 flag = isValidByteLength(detail.getDetailPageUrl(), 0, 2083);
        	 if(!flag) {
        		 break;
        	 }
        }
        
        if(!flag) {
        	DebugLog.logEnter();
        }
        return flag;
    }
    
    @Override
    public boolean hasRequiredFields() {
        if(!super.hasRequiredFields()) {
            return false;
        }
        // In any char mode other than 0 the contents are not checked at all.
        if(getCharMode() != 0) {
            return true;
        }

        DebugLog.logEnter();
        ArrayList<String> keys = ContentsListRequest.contentKeys;
        HashMap<String, String> params = getParams();
        int index = 0;
        boolean flag = false;
        String key;
        
        // Only index 0 can fail: Response must be a key in params, while indices 1–15 pass
        // whatever their value, so the loop reaches validateContents whenever Response exists.
        while (index < 16) {
            key = keys.get(index);

            switch (index) {
                case 0:
                    flag = params.containsKey(key);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    flag = true;
                    break;
                default:
                    flag = false;
                    break;
            }

            if (!flag) {
                break;
            }
            index++;
        }
           
        if(flag) {
        	flag = validateContents();
        }
        	
        return flag;
    }

    @Override
    public void applyFields() {
    	super.applyFields();
    	if(getCharMode() != 0) {
    		return;
    	}
    	
    	DebugLog.logEnter();
    	NotebookList itemList = new NotebookList();
        itemList.setItems(contentsList);
        AppState.setNotebook(itemList);
    }

    @Override
    public boolean parseXml(String content) {
        DebugLog.logEnter();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
        XmlPullParser xmlParser = Xml.newPullParser();
        String tag = "";
        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int eventType = xmlParser.getEventType();
            String text = "";
            ItemDetail detail = null;
            
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tag = xmlParser.getName();
                    // Response and contents_info are containers, so nextText is not called on
                    // them; every other start tag must be a text-only element, or nextText throws
                    // and parsing fails.
                    if(!"Response".equals(tag) && !"contents_info".equals(tag)) {
                        text = xmlParser.nextText();
                    }

                    // A field outside a contents_info block reaches no item because detail is null
                    // there, but it is still written into the parameter map.
                    if(tag.equals("contents_info")) {
                        detail = new ItemDetail();
                    }
                    else if(tag.equals("camp_cd")) {
                        if(detail !=null) {
                            detail.setTitle(text);
                        }
                    }
                    else if(tag.equals("contents_id")) {
                        if(detail != null) {
                            detail.setProductCode(text);
                        }
                    }
                    else if(tag.equals("policy_seq")) {
                        if(detail != null) {
                            detail.setDate2(text);
                        }
                    }
                    else if(tag.equals("term_div")) {
                        if(detail != null) {
                            detail.setTime2(text);
                        }
                    }
                    else if(tag.equals("contents_type")) {
                        if(detail != null) {
                            detail.setMemo2(text);
                        }
                    }
                    else if(tag.equals("contents_title")) {
                        if(detail != null) {
                            detail.setProductName(text);
                        }
                    }
                    else if(tag.equals("expl")) {
                        if(detail != null) {
                        	detail.setNote(text);
                        }
                    }
                    else if(tag.equals("prvdr")) {
                        if(detail != null) {
                            detail.setMemo(text);
                        }
                    }
                    else if(tag.equals("mark")) {
                        if(detail != null) {
                            detail.setRemark(text);
                        }
                    }
                    else if(tag.equals("bnnr_img_url")) {
                        if(detail != null) {
                            detail.setStatus(text);
                        }
                    }
                    else if(tag.equals("dtl_page_url")) {
                        if(detail != null) {
                            detail.setDetailPageUrl(text);
                        }
                    }
                    
                    // Every start tag is recorded under its name, so with several contents_info
                    // blocks the map keeps the last value per tag; container tags are stored with
                    // an empty string because text was reset after the previous tag.
                    getParams().put(tag, text);
                    text = "";
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    tag = xmlParser.getName();
                    if(tag.equals("contents_info")) {
                        // An item is kept only if at least one of policy_seq, camp_cd, term_div or
                        // contents_type was seen; items with only other fields are dropped.
                        if(detail != null && (detail.getDate2() != null || detail.getTitle() != null || detail.getTime2() != null || detail.getMemo2() != null)) {
                            contentsList.add(detail);
                        }
                        detail = null;
                    }
                }
                eventType = xmlParser.next();
            }
        }
        catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }
        catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }
        catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }

        return true;
    }
}
