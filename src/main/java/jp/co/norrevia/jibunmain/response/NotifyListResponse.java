/*
 * Parses a notice-list XML reply, checks it, and rebuilds the app's notice list from it. parseBody
 * stores every tag in the flat params map and also collects each notify_info group into its own
 * map in notifyInfoList. validate and onSuccess then walk NOTIFY_TAGS by index over the same
 * bound. validate stops at the first failing tag, while onSuccess applies the status fields and,
 * at index 6, calls saveNotifyList. When getApiType() is non-zero only the first five tags take
 * part, so the notice list is neither checked nor saved.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushNotice;

public class NotifyListResponse extends ValidatedResponseHandler {
    /**
     * Holds one map per notify_info element, in document order. It stays null until parseBody
     * meets a notify_info_list start tag, and each such tag replaces any earlier list.
     */
    private LinkedList<HashMap<String,String>> notifyInfoList;
    /**
     * Positions matter: validate and onSuccess choose their action by index, so inserting a tag
     * shifts every case after it.
     */
    private static final ArrayList<String> NOTIFY_TAGS = new ArrayList<String>(){{
        add("response");
        add("result_div");
        add("cd");
        add("err_cd");
        add("err_msg");
        add("specific_div");
        add("notify_info_list");
        add("notify_info");
        add("notify_id");
        add("notify_msg");
        add("notify_url");
        add("notify_datetime");
        add("notify_type");
        add("show_flg");
    }};

    public NotifyListResponse(Activity activity, String template) {
        super(activity, template);
        notifyInfoList = null;
    }

    /**
     * Returns false for an empty list, because result only becomes true inside the loop. Otherwise
     * it returns true only if every notice passes all six field checks, and it stops at the first
     * notice that fails.
     */
    private boolean validateNotifyList() {
        DebugLog.logEnter();
        boolean result = false;
        for (HashMap<String, String> params : notifyInfoList) {
            String notifyId = params.get("notify_id");
            result = true;
            if (!isLengthInRange(notifyId, 1, 32)) {
                DebugLog.logError("NOTIFY ID ERROR : " + notifyId);
                result = false;
                break;
            }
            String notifyMsg = params.get("notify_msg");
            if (!isLengthInRange(notifyMsg, 1, 100)) {
                DebugLog.logError("NOTIFY MSG ERROR : " + notifyMsg);
                result = false;
                break;
            }
            String notifyUrl = params.get("notify_url");
            if (!isLengthInRange(notifyUrl, 1, 256)) {
                DebugLog.logError("NOTIFY URL ERROR : " + notifyUrl);
                result = false;
                break;
            }
            String notifyDate = params.get("notify_datetime");
            // The timestamp must be exactly 14 characters long and must also pass isLong.
            if (!isLengthInRange(notifyDate, 14, 14) ||
                    !isLong(notifyDate)) {
                DebugLog.logError("NOTIFY DATE ERROR : " + notifyDate);
                result = false;
                break;
            }
            String notifyType = params.get("notify_type");
            // Only these three types are accepted. saveNotifyList relies on this when it maps
            // anything other than camp or rate to type 2.
            if (!"camp".equals(notifyType) &&
                    !"rate".equals(notifyType) &&
                    !"ai".equals(notifyType)) {
                DebugLog.logError("NOTIFY TYPE ERROR : " + notifyType);
                result = false;
                break;
            }
            String notifyState = params.get("show_flg");
            // show_flg must be exactly "0" or "1". This assignment also sets the value returned
            // when every notice passes.
            result = Character.toString('0').equals(notifyState) ||
                    Character.toString('1').equals(notifyState);
            if (!result) {
                DebugLog.logError("SHOW FLAG ERROR : " + notifyState);
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the in-memory notice list from this reply. The read flag given to PushNotice means
     * "new": it is false for an id already in the stored READ list and true for any other id, and
     * Mp0200 shows the NEW icon when isRead() is true.
     */
    private void saveNotifyList() {
        DebugLog.logEnter();
        AppState.getHttpClient().clearLists(0);
        String readId = AppState.getHttpClient().getReadList(activity.getApplicationContext());
        StringBuffer keptReadIds = new StringBuffer();
        String[] readArray = null;
        // With no stored read ids, readArray stays null and every notice in this reply is created
        // as new.
        if (readId != null && !TextUtils.isEmpty(readId)) {
            readArray = readId.split(",");
        }
        for (HashMap<String, String> params : notifyInfoList) {
            String notifyId = params.get("notify_id");
            String notifyMsg = params.get("notify_msg");
            String notifyUrl = params.get("notify_url");
            String notifyDate = params.get("notify_datetime");
            String notifyState = params.get("show_flg");
            // camp maps to 0, rate to 1, and the remaining validated type, ai, to 2.
            int notifyType = 2;
            if ("camp".equals(params.get("notify_type"))) {
                notifyType = 0;
            } else if ("rate".equals(params.get("notify_type"))) {
                notifyType = 1;
            }
            boolean isNew = true;
            if (readArray != null) {
                for (String s : readArray) {
                    if (notifyId.equals(s)) {
                        // Only ids still present in this reply are written back, so read ids for
                        // notices the server dropped are discarded. Each id is followed by a
                        // comma, for example "a,b,".
                        keptReadIds.append(notifyId).append(",");
                        isNew = false;
                        break;
                    }
                }
            }
            PushNotice pushNotice = new PushNotice(notifyId, notifyMsg, notifyUrl, notifyDate, notifyType,
                    isNew, Character.toString('1').equals(notifyState));
            AppState.getHttpClient().addNotice(pushNotice);
        }
        // Replaces the stored read list with keptReadIds. For example, a stored list "a,b,c" and a
        // reply holding notices b and d saves "b,"; b is created as not new and d as new.
        AppState.getHttpClient().saveReadList(activity.getApplicationContext(), keptReadIds);

        DebugLog.logExit();
    }

    @Override
    public boolean validate() {
        DebugLog.logEnter();
        ArrayList<String> tags = NotifyListResponse.NOTIFY_TAGS;
        HashMap<String, String> params = getParams();
        setApiType(getApiType());
        // The bound is 5 when getApiType() is non-zero, covering response through err_msg, and 14
        // otherwise, covering every entry of NOTIFY_TAGS.
        int bourne = (getApiType() != 0) ? 5 : 14;
        boolean result = false;
        for (int i = 0; i < bourne; ++i) {
            String key = tags.get(i);
            String value = params.get(key);
            // By index: response, result_div, specific_div and notify_info_list (0, 1, 5, 6) must
            // be present. cd and the notice fields (2, 8 to 13) always pass here, because
            // validateNotifyList checks each notice's values. err_cd and err_msg go to
            // checkErrorCode and checkErrorMessage.
            switch (i) {
                case 0:
                case 1:
                case 5:
                case 6:
                    result = (params.containsKey(key));
                    break;
                case 2:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    result = true;
                    break;
                case 3:
                    result = checkErrorCode(value, params.containsKey(key));
                    break;
                case 4:
                    result = checkErrorMessage(value, params.containsKey(key));
                    break;
                case 7:
                    // notify_info is optional, so a list with no notices passes. Once any notice
                    // was parsed, every notice must pass validateNotifyList.
                    if (params.containsKey(key)) {
                        result = validateNotifyList();
                        break;
                    }
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public void onSuccess() {
        DebugLog.logEnter();
        ArrayList<String> tags = NotifyListResponse.NOTIFY_TAGS;
        HashMap<String, String> params = getParams();
        // Uses the same bound as validate, so saveNotifyList at index 6 runs only in the 14-tag
        // case. It needs notifyInfoList, which exists once validate has required notify_info_list
        // to be present.
        int bourne = (getApiType() != 0) ? 5 : 14;
        for (int i = 0; i < bourne; ++i) {
            String key = tags.get(i);
            String value = params.get(key);
            switch (i) {
                case 2:
                    // Index 2 is cd, which parseResultCode already converted during parsing.
                    setStatusByte(value);
                    break;
                case 3:
                    reportMessage(value);
                    break;
                case 4:
                    reportStatus(value);
                    break;
                case 6:
                    saveNotifyList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean parseBody(String body) {
        final String TAG_NAME_NOTIFY_INFO = "notify_info";
        final String TAG_NAME_NOTIFY_INFO_LIST = "notify_info_list";

        DebugLog.logEnter();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes());
        XmlPullParser xpp = Xml.newPullParser();
        String nodeName = null;
        try {
            xpp.setInput(inputStream, "UTF-8");
            int eventType = xpp.getEventType();
            String nodeValue = null;
            boolean nodeEntered = false;
            int notifyInfoIndex = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = xpp.getName();
                    // Container tags are not read with nextText, so when they are stored in params
                    // below, nodeValue still holds the text of the previous leaf.
                    if (nodeName.equals("response") ||
                            nodeName.equals("result_div") ||
                            nodeName.equals("specific_div") ||
                            nodeName.equals(TAG_NAME_NOTIFY_INFO_LIST) ||
                            nodeName.equals(TAG_NAME_NOTIFY_INFO)) {
                        //Do nothing.
                    } else {
                        nodeValue = xpp.nextText();
                    }
                    if ("cd".equals(nodeName)) {
                        // The result code is converted by parseResultCode before it is stored.
                        nodeValue = parseResultCode(nodeValue);
                    }

                    if (nodeName.equals(TAG_NAME_NOTIFY_INFO_LIST)) {
                        notifyInfoList = new LinkedList<HashMap<String,String>>();
                    }
                    if (nodeName.equals(TAG_NAME_NOTIFY_INFO)) {
                        // nodeEntered marks an open notify_info. A second start tag before its end
                        // tag rejects the whole reply.
                        if (nodeEntered) {
                            DebugLog.logError("ERROR : Data tag is nested.");
                            return false;
                        }
                        // A notify_info that comes before any notify_info_list finds
                        // notifyInfoList null. The resulting exception is caught below, and
                        // parsing returns false.
                        notifyInfoList.add(new HashMap<String,String>());
                        // notifyInfoIndex counts groups, so index - 1 is the open group. For
                        // example, the second notify_info makes it 2, and its fields go into
                        // element 1.
                        notifyInfoIndex++;
                        nodeEntered = true;
                    }
                    if (nodeName.equals("notify_id") ||
                            nodeName.equals("notify_msg") ||
                            nodeName.equals("notify_url") ||
                            nodeName.equals("notify_datetime") ||
                            nodeName.equals("notify_type") ||
                            nodeName.equals("show_flg")) {
                        // Notice fields outside a notify_info group reject the reply.
                        if (!nodeEntered) {
                            DebugLog.logError("ERROR : Data tag is not started.");
                            return false;
                        }
                        notifyInfoList.get(notifyInfoIndex - 1).put(nodeName, nodeValue);
                    }
                    // Every tag also goes into the flat params map, so repeated notice fields keep
                    // only the last notice's value there. validate reads notifyInfoList for the
                    // per-notice checks instead.
                    getParams().put(nodeName, nodeValue);
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = xpp.getName();
                    // Closing the group lets the next notify_info start.
                    if (nodeName.equals(TAG_NAME_NOTIFY_INFO)) {
                        nodeEntered = false;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + nodeName);
            return false;
        }
        return true;
    }
}
