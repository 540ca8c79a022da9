/*
 * Turns a deposit balance XML reply into a list of DepositBalance entries and, once its checks
 * pass, queues them for the app. parseXml fills both the deposits list and the inherited params
 * map as it walks the XML. hasRequiredFields then looks for the root key in params and runs
 * validateDeposits over the list, and applyFields wraps the list in a PushCategory and hands it to
 * AppState. Both read what parseXml stored, so it has to run first for them to see any data, and
 * both skip their deposit work when getCharMode returns anything but 0.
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
import jp.co.norrevia.jibunmain.model.DepositBalance;
import jp.co.norrevia.jibunmain.model.PushCategory;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Parses a deposit balance XML response into one DepositBalance per deposit_bal_info element, checks
 * each entry's balances, and hands the list on as a PushCategory.
 */
public class DepositBalanceResponse extends ResponseBase {

    /**
     * hasRequiredFields reads indices 0 to 9 with a fixed bound, so this list must keep at least
     * ten entries or keys.get throws, and entries past index 9 are never visited.
     */
    private static final ArrayList<String> DEPOSIT_KEYS = new ArrayList<String>() {
        {
            add("Response");
            add("proc_datetime");
            add("deposit_bal_info");
            add("standard_ym");
            add("yen_ordnry_depo_bal");
            add("yen_time_depo_bal");
            add("yen_strctrd_depo_bal");
            add("frgn_ccy_ordnry_depo_bal");
            add("frgn_ccy_time_depo_bal");
            add("frgn_ccy_strctrd_depo_bal");
        }
    };

    /**
     * Filled by parseXml in document order. The yen ordinary, time and structured balances go into
     * title, memo and place, and the foreign-currency ones go into label, category and note.
     */
    private ArrayList<DepositBalance> deposits;

    public DepositBalanceResponse(Activity activity, String data, int mode) {
        super(activity, data, mode);
        DebugLog.logEnter();
        this.deposits = new ArrayList<>();
    }

    // Every balance field must be at most 15 bytes and, when not empty, pass the value check.
    private boolean validateDeposits() {
        DebugLog.logEnter();
        boolean valid = true;

        // Walks the entries in order and stops at the first failing field, so valid reports that
        // field. With an empty list the loop never runs and the initial true is returned.
        int index = 0;
        while (true) {
            if (index < this.deposits.size()) {
                DepositBalance depositBalance = this.deposits.get(index);
                String str = depositBalance.getTitle();
                // An empty field passes with the bounds 0 and 15 and then skips isValidValue
                // because of the length test on the next line.
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                str = depositBalance.getMemo();
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                str = depositBalance.getPlace();
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                str = depositBalance.getLabel();
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                str = depositBalance.getCategory();
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                str = depositBalance.getNote();
                valid = isValidByteLength(str, 0, 15);
                if (valid && str.length() != 0)
                    valid = isValidValue(str, 1);
                if (!valid) {
                    DebugLog.logEnter();
                    break;
                }
                index++;
                continue;
            }
            break;
        }
        return valid;
    }

    @Override
    public boolean hasRequiredFields() {
        if (!super.hasRequiredFields())
            return false;
        // Any mode other than 0 returns true without looking at params or the deposits.
        int mode = getCharMode();
        if (mode != 0)
            return true;
        DebugLog.logEnter();
        ArrayList<String> keys = DEPOSIT_KEYS;
        HashMap<String, String> map = getParams();
        boolean valid = false;

        // Only the root element is required here; the deposit entries are checked afterwards.
        for (int index = 0; index < 10; index++) {
            String name = keys.get(index);
            switch (index) {
                case 0:
                    // parseXml stores the root under its name with empty text, so the check is on
                    // presence, not on the value.
                    valid = map.containsKey(name);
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
                    break;
                default:
                    valid = false;
                    break;
            }
            if (!valid)
                break;
        }
        // The deposit entries are checked only once the root key is found; otherwise the result is
        // false.
        return valid ? validateDeposits() : valid;
    }

    @Override
    public void applyFields() {
        super.applyFields();
        // For modes other than 0, only the base class's work is done and nothing is queued.
        int mode = getCharMode();
        if (mode != 0)
            return;
        DebugLog.logEnter();
        PushCategory pushCategory = new PushCategory();
        // The code comes from the resource loader held in AppState, not from the parsed XML.
        pushCategory.setCode(AppState.getResourceLoader().getCode());
        pushCategory.setItems(this.deposits);
        AppState.setTaskQueue(pushCategory);
    }

    @Override
    public boolean parseXml(String xml) {
        DebugLog.logEnter();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser xmlPullParser = Xml.newPullParser();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
        String tagName = "";
        boolean result = true;
        // Stays null until the first deposit_bal_info start tag, so balance tags before it only
        // reach params.
        DepositBalance depositBalance = null;
        try {
            xmlPullParser.setInput(byteArrayInputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            String text = "";
            // Event codes are the XmlPullParser constants: 1 is END_DOCUMENT, 2 is START_TAG and 3
            // is END_TAG.
            while (eventType != 1) {
                if (eventType == 2) {
                    tagName = xmlPullParser.getName();
                    // Response and deposit_bal_info hold child elements, and nextText throws on a
                    // child start tag, so only leaf elements are read. For the two containers,
                    // text stays empty.
                    if (!"Response".equals(tagName) && !"deposit_bal_info".equals(tagName))
                        text = xmlPullParser.nextText();
                    if (tagName.equals("deposit_bal_info")) {
                        depositBalance = new DepositBalance();
                    } else if (tagName.equals("standard_ym")) {
                        // The value must be exactly 6 bytes and then parse as year plus month. A
                        // failure here rejects the whole response at once, even if earlier entries
                        // were fine.
                        if (!isValidByteLength(text, 6, 6)) {
                            DebugLog.logError("XML PARSE ERR : " + tagName);
                            return false;
                        }
                        try {
                            Date date = simpleDateFormat.parse(text);
                            if (depositBalance != null)
                                depositBalance.setDate(date);
                        } catch (ParseException parseException) {
                            DebugLog.logError("ERROR : ParseException occured.");
                            return false;
                        }
                    } else if (tagName.equals("yen_ordnry_depo_bal")) {
                        if (depositBalance != null)
                            depositBalance.setTitle(text);
                    } else if (tagName.equals("yen_time_depo_bal")) {
                        if (depositBalance != null)
                            depositBalance.setMemo(text);
                    } else if (tagName.equals("yen_strctrd_depo_bal")) {
                        if (depositBalance != null)
                            depositBalance.setPlace(text);
                    } else if (tagName.equals("frgn_ccy_ordnry_depo_bal")) {
                        if (depositBalance != null)
                            depositBalance.setLabel(text);
                    } else if (tagName.equals("frgn_ccy_time_depo_bal")) {
                        if (depositBalance != null)
                            depositBalance.setCategory(text);
                    } else if (tagName.equals("frgn_ccy_strctrd_depo_bal") && depositBalance != null) {
                        depositBalance.setNote(text);
                    }
                    // Every start tag, containers included, is written to params, so for repeated
                    // tags params ends up holding the last entry's values.
                    getParams().put(tagName, text);
                    // Reset so that the next container tag, which skips nextText, records an empty
                    // value rather than the previous leaf's text.
                    text = "";
                } else if (eventType == 3) {
                    tagName = xmlPullParser.getName();
                    // An entry is added only when isDirty returns false; otherwise it is dropped
                    // without failing the parse.
                    if (tagName.equals("deposit_bal_info") && depositBalance != null &&
                            !depositBalance.isDirty()) {
                        // A kept entry with no calendar fails the whole parse, and entries added
                        // before it stay in the list.
                        if (depositBalance.getCalendar() == null)
                            return false;
                        this.deposits.add(depositBalance);
                    }
                }
                eventType = xmlPullParser.next();
            }
            return result;
        } catch (XmlPullParserException xmlPullParserException) {
            // Parser, stream and any other exception all end in false, logged at info level with
            // the last tag name seen.
            String message = "XML PARSE ERR : " + tagName;
            DebugLog.logInfo(message);
            result = false;
        }
        catch (IOException iOException) {
            String message = "XML PARSE ERR : " + tagName;
            DebugLog.logInfo(message);
            result = false;
        }
        catch (Exception exception) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        }
        return result;
    }
}
