/*
 * Parses a foreign-currency balance XML reply into a list of currency groups, each holding dated
 * balance entries, checks them and hands them to the app. parseXml builds one ItemGroup per
 * currency_info with a DateHolder per bal_info, and also records every tag in getParams().
 * hasRequiredFields runs the inherited checks, then checks tag presence and each group's values.
 * applyFields runs the inherited step and publishes the groups through AppState.setLoader. With a
 * non-zero char mode, only the inherited checks and step run.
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

import jp.co.norrevia.jibunmain.model.DateHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.ItemGroup;
import jp.co.norrevia.jibunmain.session.AppState;

public class CurrencyBalanceParser extends ResponseBase {
    /**
     * Positions map to the cases in hasRequiredFields. Only Response (0) and frgnCcy_bal_info (2)
     * must be present; the other names are listed but not checked.
     */
    private static final ArrayList<String> requiredTags = new ArrayList<String>() {
        {
            add("Response");
            add("proc_datetime");
            add("frgnCcy_bal_info");
            add("currency_info");
            add("currency_code");
            add("bal_info");
            add("standard_ym");
            add("frgnCcy_bal");
        }
    };

    /**
     * Holds the groups completed by parseXml, in document order. validateCurrencies reads it, and
     * applyFields hands it to the app.
     */
    private ArrayList<ItemGroup> currencyList;

    public CurrencyBalanceParser(Activity owner, String serviceName, int dbIndex) {
        super(owner, serviceName, dbIndex);
        DebugLog.logEnter();
        this.currencyList = new ArrayList<ItemGroup>();
    }

    private boolean validateCurrencies() {
        DebugLog.logEnter();
        // The result starts true, so a reply with no currency groups passes. Otherwise the loop
        // stops at the first failure.
        boolean result = true;

        for (int i = 0; i < currencyList.size(); i++) {
            ItemGroup group = currencyList.get(i);
            if (group.getItems() == null) {
                result = false;
                DebugLog.logEnter();
                break;
            }

            for (int n = 0; n < group.getItems().size(); n++) {
                DateHolder item = group.getItems().get(n);
                // Each balance text is at most 15 bytes and, when not empty, must pass
                // isValidValue with 0 as the second argument.
                result = isValidByteLength(item.getText(), 0, 15);
                if (result == true) {
                    // The balance can be blank
                    String temp = item.getText();
                    if (temp.length() != 0) {
                        result = isValidValue(item.getText(), 0);
                    }
                }
                if (result == false) {
                    DebugLog.logEnter();
                    break;
                } else {
                    // The group's enabled flag is set from isNonNegative for each valid item in
                    // turn.
                    group.setEnabled(isNonNegative(item.getText()));
                }
            }

            if (result == false) {
                break;
            }

            // The currency code, stored as the group name, may be up to 6 bytes, including empty.
            result = isValidByteLength(group.getName(), 0, 6);
            if (result == false) {
                DebugLog.logEnter();
                break;
            }
        }

        return result;
    }

    @Override
    public boolean hasRequiredFields() {
        // The inherited checks go first. A non-zero char mode then accepts the reply without
        // looking at any currency data.
        if (!super.hasRequiredFields()) {
            return false;
        }

        if (getCharMode() != 0) {
            return true;
        }

        DebugLog.logEnter();

        ArrayList<String> required = CurrencyBalanceParser.requiredTags;
        HashMap<String, String> params = getParams();

        boolean result = true;

        for (int i = 0; i < required.size(); i++) {
            String key = required.get(i);
            switch (i) {
            case 0:
                // parseXml stores container tags with an empty value, so containsKey is the only
                // meaningful test for them.
                result = params.containsKey(key);
                break;
            case 1:
                break;
            case 2:
                result = params.containsKey(key);
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            default:
                result = false;
                break;
            }

            if (result == false) {
                break;
            }
        }

        // Group values are checked only after the required tags are found.
        if (result) {
            result = validateCurrencies();
        }

        return result;
    }


    @Override
    public void applyFields() {
        super.applyFields();

        if (getCharMode() != 0) {
            return;
        }

        DebugLog.logEnter();

        GroupHolder item = new GroupHolder();
        item.setGroups(currencyList);
        AppState.setLoader(item);
    }


    @Override
    public boolean parseXml(String xmlResponse) {
        DebugLog.logEnter();

        ByteArrayInputStream in = new ByteArrayInputStream(xmlResponse.getBytes());
        XmlPullParser xmlReader = Xml.newPullParser();
        // This is the year-month pattern for standard_ym, whose value must be 6 bytes before it is
        // parsed.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        String tagName = "";

        try {
            xmlReader.setInput(in, "UTF-8");

            int eventType = xmlReader.getEventType();
            String tagValue = "";

            ItemGroup group = null;
            ArrayList<DateHolder> list = null;
            DateHolder holder = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlReader.getName();

                    if (tagName.equals("Response") == false &&
                        tagName.equals("frgnCcy_bal_info") == false &&
                        tagName.equals("currency_info") == false &&
                        tagName.equals("bal_info") == false) {
                        // nextText is skipped for the four container elements, which hold child
                        // elements.
                        tagValue = xmlReader.nextText();
                    }

                    if (tagName.equals("currency_info")) {
                        // A new currency_info starts a fresh group and item list. The previous
                        // group was already added at its end tag if it had a balance entry.
                        group = new ItemGroup();
                        list = new ArrayList<DateHolder>();
                    } else if (tagName.equals("currency_code")) {
                        if (group != null) {
                            group.setName(tagValue);
                        }
                    } else if (tagName.equals("bal_info")) {
                        holder = new DateHolder();
                    } else if (tagName.equals("standard_ym")) {
                        // A standard_ym that is not exactly 6 bytes, or that cannot be parsed as
                        // yyyyMM, ends parsing with false.
                        if (isValidByteLength(tagValue, 6, 6) == false) {
                            DebugLog.logError("XML PARSE ERR : " + tagName);
                            return false;
                        }
                        try {
                            Date date = format.parse(tagValue);
                            if (holder != null) {
                                holder.setDate(date);
                            }
                        } catch (ParseException e) {
                            DebugLog.logError("ERROR : ParseException occured.");
                            return false;
                        }
                    } else if (tagName.equals("frgnCcy_bal")) {
                        if (holder != null) {
                            holder.setText(tagValue);
                        }
                    }

                    getParams().put(tagName, tagValue);
                    // tagValue is reset so that a container tag, which skips nextText, is stored
                    // in params as "" rather than the previous tag's text.
                    tagValue = "";
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xmlReader.getName();

                    if (tagName.equals("currency_info")) {
                        if (group != null) {
                            // A currency_info with no bal_info leaves holder null and is dropped.
                            // holder and list are cleared so the next currency starts empty.
                            if (holder != null) {
                                group.setItems(list);
                                this.currencyList.add(group);
                            }

                            holder = null;
                            list = null;
                        }
                    } else if (tagName.equals("bal_info")) {
                        // An entry that holder does not report as unset but that has no calendar
                        // aborts parsing with false. Entries reported as unset are skipped without
                        // error.
                        if (holder != null && holder.isUnset() == false) {
                            if (holder.getCalendar() == null) {
                                return false;
                            }

                            if (list != null) {
                                list.add(holder);
                            }
                        }
                    }
                }

                eventType = xmlReader.next();
            }
        } catch (XmlPullParserException ex) {
            // Logs the last tag name and returns false. Groups added before the failure stay in
            // currencyList.
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }

        return true;
    }

}
