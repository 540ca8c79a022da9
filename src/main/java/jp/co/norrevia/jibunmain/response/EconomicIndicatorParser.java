/*
 * Parses an economic-indicator XML response into ScheduleItem objects, validates them and stores
 * them in the three schedule pages held by AppState. checkValue builds one item per
 * EconomicIndicators element and records each tag's text in the inherited params map. validate
 * runs the inherited check, confirms the top-level tags appeared, then checks each item's fields.
 * onSuccess places the list into page 0, 1 or 2 according to the launching intent's mode and fills
 * the other pages from clones. The events list and resultCount carry the parsed state from
 * checkValue to onSuccess.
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

import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ScheduleItem;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("serial")
public class EconomicIndicatorParser extends ResponseHandler {
    /**
     * Key names checked by index in validate; only indices 0-2 are tested for presence, and the
     * rest are checked on the items.
     */
    private static final ArrayList<String> indicatorKeys;
    /**
     * The seven accepted Day values, Monday to Sunday, as single Japanese characters;
     * lineSeparatorOf matches against them.
     */
    private static String[] weekdayNames = { "月", "火", "水", "木", "金", "土", "日" };

    public EconomicIndicatorParser(Activity context, String path, int charMode) {
        super(context, path, charMode);
        DebugLog.logEnter();

        // Starts with an empty list and a zero count; checkValue appends to them and onSuccess
        // reads them.
        events = new ArrayList<ScheduleItem>();
        resultCount = 0;
    }

    static {
        indicatorKeys = new ArrayList<String>() {
            {
              add("Response");
              add("ResultCount");
              add("EconomicIndicators");
              add("Time");
              add("Day");
              add("Importance");
              add("Period");
              add("Country");
              add("Text");
              add("Result");
              add("Forecast");
              add("PreviousResult");
              add("Revision");
              add("Note");
              add("ReferenceCSV");
            }
        };
    }

    /**
     * Items closed by an EconomicIndicators end tag that had at least one field set (isDirty), in
     * document order.
     */
    private ArrayList<ScheduleItem> events;
    /**
     * Value parsed from ResultCount; 0 or less makes onSuccess discard the parsed items.
     */
    private int resultCount;

    /**
     * Returns true only when line equals one of weekdayNames exactly; null or any other text gives
     * false.
     */
    private boolean lineSeparatorOf(String line) {

        boolean result = false;

        for (int i = 0; i < weekdayNames.length; i++) {

            final String element = weekdayNames[i];

            if (element.equals(line)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Checks each item in turn and stops at the first failing field. Required: a parsed date, a
     * Day from weekdayNames, Importance of exactly 1 byte, Period 1-20, Country exactly 2 and Text
     * 1-240. The optional fields only have upper bounds: 20 bytes each, 100 for the label and 256
     * for the note. An empty list passes, since result starts true.
     */
    private boolean validateEvents() {
        DebugLog.logEnter();

        boolean result = true;
        ScheduleItem item = null;
        for (int index = 0; index < events.size(); index++) {
            item = events.get(index);

            result = (item.getDate() != null);
            if (!result) {
                break;
            }

            result = lineSeparatorOf(item.getWeekday());
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getImportance(), 1, 1);
            if (!result) {
                break;
            }
            // Rejects a missing Importance regardless of how the length helper treats null; the
            // same pattern follows for owner, currency code and category.
            result = (item.getImportance() != null);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getOwner(), 1, 20);
            if (!result) {
                break;
            }
            result = (item.getOwner() != null);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getCurrencyCode(), 2, 2);
            if (!result) {
                break;
            }
            result = (item.getCurrencyCode() != null);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getCategory(), 1, 240);
            if (!result) {
                break;
            }
            result = (item.getCategory() != null);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getDetail(), 0, 20);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getTitle(), 0, 20);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getPlace(), 0, 20);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getMemo(), 0, 20);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getLabel(), 0, 100);
            if (!result) {
                break;
            }

            result = AndroidUtil.isByteLengthInRange(item.getNote(), 0, 256);
            if (!result) {
                break;
            }

        }
        return result;
    }

    /**
     * Runs the inherited validation first and returns false at once if it fails.
     */
    @Override
    public boolean validate() {

        boolean result = super.validate();
        if (!result) {
            return false;
        }

        DebugLog.logEnter();

        ArrayList<String> keys = indicatorKeys;
        HashMap<String, String> params = getParams();

        // Length verification
        for (int i = 0; i < 15; i++) {
            final String key = keys.get(i);

            switch (i) {
                case 0: // FallThrough
                case 1:
                case 2:
                    // Response, ResultCount and EconomicIndicators only need to have appeared. The
                    // EconomicIndicators key is recorded only when such an element exists, so a
                    // response with no indicator elements fails here.
                    result = params.containsKey(key);
                    break;
                case 3: // FallThrough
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
                    // checked per item in validateEvents()
                    break;
                default:
                    result = false;
                    break;
            }

            if (!result) {
                break;
            }

        }

        if (result) {
            // Item-level checks run only after the key checks pass.
            result = validateEvents();
        }
        return result;
    }

    /**
     * Parses the XML in one pass. An EconomicIndicators start begins a new item, its child tags
     * fill the item's fields, and its end tag adds the item to events. Any length failure, bad
     * number, bad date or other exception returns false; items added before the failure stay in
     * events.
     */
    @Override
    public boolean checkValue(String str) {
        DebugLog.logEnter();

        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        int eventType = 0;

        String tagName = "";
        String text = "";

        // Time carries 12 digits (yyyyMMddHHmm); "00" seconds are appended below to fit this
        // 14-digit pattern, which is parsed in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        ScheduleItem item = null;

        try {

            parser.setInput(in, "UTF-8");
            eventType = parser.getEventType();

            // Check event type
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    tagName = parser.getName();

                    // Only the two container tags skip nextText, because they hold child elements
                    // rather than text.
                    if (("Response".equals(tagName) || "EconomicIndicators"
                            .equals(tagName)) == false) {
                        text = parser.nextText();
                    }

                    if (tagName.equals("ResultCount")) {

                        boolean hasLengthOk = AndroidUtil.isByteLengthInRange(text, 1, 4);

                        if (!hasLengthOk) {
                            return false;
                        }

                        // Non-numeric text makes parseInt throw, and the final catch then returns
                        // false.
                        resultCount = Integer.parseInt(text);
                    }
                    else if (tagName.equals("EconomicIndicators")) {
                        item = new ScheduleItem();
                    }
                    else if (tagName.equals("Time")) {

                        // At most 12 bytes, the yyyyMMddHHmm form before the seconds are added.
                        boolean hasLengthOk = AndroidUtil.isByteLengthInRange(text, 1, 12);

                        if (!hasLengthOk) {
                            return false;
                        }

                        try {
                            String source = text + "00";
                            Date date = format.parse(source);
                            // A Time outside an EconomicIndicators element is still length- and
                            // date-checked but is not stored in any item.
                            if (item != null) {
                                item.setDate(date);
                            }

                        } catch (ParseException pe) {
                            DebugLog.logError("ERROR : ParseException occured.");
                            return false;
                        }

                    }
                    else if (tagName.equals("Day")) {
                        if (item != null) {
                            item.setWeekday(text);
                        }
                    }
                    else if (tagName.equals("Importance")) {
                        if (item != null) {
                            item.setImportance(text);
                        }
                    }
                    else if (tagName.equals("Period")) {
                        // Period is stored as the item's owner; the setters below map each tag
                        // onto a differently named item field, which validateEvents then checks
                        // under that name.
                        if (item != null) {
                            item.setOwner(text);
                        }
                    }
                    else if (tagName.equals("Country")) {
                        if (item != null) {
                            item.setCurrencyCode(text);
                        }
                    }
                    else if (tagName.equals("Text")) {
                        if (item != null) {
                            item.setCategory(text);
                        }
                    }
                    else if (tagName.equals("Result")) {
                        if (item != null) {
                            item.setDetail(text);
                        }
                    }
                    else if (tagName.equals("Forecast")) {
                        if (item != null) {
                            // Forecast goes to the subtitle, which validateEvents does not check.
                            item.setSubtitle(text);
                        }
                    }
                    else if (tagName.equals("PreviousResult")) {
                        if (item != null) {
                            item.setPlace(text);
                        }
                    }
                    else if (tagName.equals("Revision")) {
                        if (item != null) {
                            item.setMemo(text);
                        }
                    }
                    else if (tagName.equals("Note")) {
                        if (item != null) {
                            item.setLabel(text);
                        }
                    }
                    else if (tagName.equals("ReferenceCSV")) {
                        if (item != null) {
                            item.setNote(text);
                        }
                    }

                    // Each start tag is recorded, so repeated child tags keep only the last item's
                    // text. text is reset to "" so that the two container tags, which skip
                    // nextText, are recorded with an empty value rather than the previous
                    // element's text.
                    getParams().put(tagName, text);
                    text = "";

                }
                else if (eventType == XmlPullParser.END_TAG) {
                    tagName = parser.getName();
                    if (tagName.equals("EconomicIndicators")) {
                        // Items with no field set are dropped. The item is cleared either way, so
                        // child tags after this end tag are not stored.
                        if (item != null && item.isDirty()) {
                            events.add(item);
                        }
                        item = null;
                    }

                }

                // Check within XML node.
                eventType = parser.next();
            }

        }
        catch (final XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
        catch (final IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }
        catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            return false;
        }

        return true;
    }

    /**
     * Runs the inherited success handling, then spreads events over the three pages and stores all
     * three back.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        DebugLog.logEnter();

        // A ResultCount of 0 or less yields no items, even if indicator elements were parsed.
        if (resultCount <= 0) {
            events = new ArrayList<ScheduleItem>();
        }

        // A missing KEY_SELECTED_MODE defaults to 2, which takes the flag != 0 branch; a missing
        // KEY_CLONE_MODE defaults to 0.
        int flag = getActivity().getIntent().getIntExtra("KEY_SELECTED_MODE", 2);
        int cloneFlag = getActivity().getIntent().getIntExtra("KEY_CLONE_MODE", 0);

        // Pages 0, 1 and 2 are held as zeta, delta and epsilon; any of them may be null when not
        // yet stored.
        CurrencySchedule zeta = AppState.selectPage(0);
        CurrencySchedule delta = AppState.selectPage(1);
        CurrencySchedule epsilon = AppState.selectPage(2);
        // Reset counters
        CounterSet counter = AppState.getTracker();
        // All three counters are zeroed before the counter set is attached to the page that
        // receives events.
        counter.setDelta(0);
        counter.setEpsilon(0);
        counter.setZeta(0);

        // Mode 1 fills page 1. When page 2 is absent, pages 2 and 0 become clones of page 1,
        // replacing page 0 even if it existed.
        if (flag == 1) {

            if (delta == null) {
                delta = new CurrencySchedule();
            }
            delta.setItems(events);
            delta.setPeriod(counter);

            if (epsilon == null) {
                epsilon = delta.clone();
                zeta = delta.clone();
            }

        }
        else if (flag != 0) {

            // Any mode other than 0 and 1 fills page 2. Page 0 is cloned from it only when absent,
            // but page 1 is always replaced by a clone.
            if (epsilon == null) {
                epsilon = new CurrencySchedule();
            }
            epsilon.setItems(events);
            epsilon.setPeriod(counter);

            if (zeta == null) {
                zeta = epsilon.clone();
            }

            delta = epsilon.clone();

        }
        else {

            // Mode 0 fills page 0.
            if (zeta == null) {
                zeta = new CurrencySchedule();
            }
            zeta.setItems(events);
            zeta.setPeriod(counter);

            // With no page 2, pages 2 and 1 both become clones of page 0.
            if (epsilon == null) {

                epsilon = zeta.clone();
                delta = zeta.clone();

            }
            else {

                // Clone modes 1 and 2 replace page 2's items with the new events and rebuild page
                // 1 from page 2; mode 1 also copies the alpha, beta and gamma counters. Any other
                // clone mode leaves pages 1 and 2 as loaded, so page 1 may be stored back as null.
                if (cloneFlag == 1 || cloneFlag == 2) {

                    epsilon.setItems(events);

                    if (cloneFlag != 2) {
                        epsilon.getPeriod().setAlpha(counter.getAlpha());
                        epsilon.getPeriod().setBeta(counter.getBeta());
                        epsilon.getPeriod().setGamma(counter.getGamma());
                    }
                    delta = epsilon.clone();

                }

            }
        }

        // All three pages are written back, including any left unchanged.
        AppState.setPage(0, zeta);
        AppState.setPage(1, delta);
        AppState.setPage(2, epsilon);

    }

}
