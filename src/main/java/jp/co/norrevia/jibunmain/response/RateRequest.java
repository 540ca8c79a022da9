package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormattedPair;
import jp.co.norrevia.jibunmain.model.RateInfo;
import jp.co.norrevia.jibunmain.model.ResultCache;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 為替レート照会通信
 */
public class RateRequest extends ApiRequest {

    /**
     * The order matters: validate checks element i with case i, so inserting an entry shifts
     * every check after it.
     */
    private static final ArrayList<String> rateFields = new ArrayList<String>() {
        {
            add("rate_result");
            add("status");
            add("code");
            add("rate");
            add("currency_pair");
            add("bid");
            add("ask");
            add("creation_time");
        }
    };

    private LinkedList<HashMap<String,String>> rows;

    public RateRequest(Activity cx, String url) {
        super(cx, url);
        DebugLog.logEnter();
        rows = new LinkedList<>();
    }

    private boolean checkTextLength(String name) {
        DebugLog.logEnter();
        boolean result = false;
        LinkedList<HashMap<String,String>> _rows = rows;
        for (int i = 0; i < _rows.size(); i++) {
            result = false;
            try {
                HashMap<String, String> record = _rows.get(i);
                String value = record.get(name);
                // bid values must be 1 to 6 bytes. A missing value throws and is caught, which
                // counts as failure.
                result = isValidByteLength(value, 1, 6);
            } catch (Exception ignored) { }
            if (!result) { break; }
        }
        // With no rows the loop never runs and the method returns false, so an empty rate list
        // fails validation.
        return result;
    }

    private boolean checkAmountLength(String name) {
        DebugLog.logEnter();
        boolean result = false;
        LinkedList<HashMap<String,String>> _rows = rows;
        for (int i = 0; i < _rows.size(); i++) {
            result = false;
            try {
                HashMap<String, String> record = _rows.get(i);
                String value = record.get(name);
                // This is the same 1 to 6 byte rule as checkTextLength; it is applied to ask.
                result = isValidByteLength(value, 1, 6);
            } catch (Exception ignored) { }
            if (!result) { break; }
        }
        return result;
    }

    private boolean isValidStatus(String status) {
        DebugLog.logEnter();
        return Character.toString('0').equals(status) ||
                Character.toString('1').equals(status) ||
                Character.toString('2').equals(status) ||
                Character.toString('9').equals(status);
    }

    private boolean checkCreationTime(String name) {
        DebugLog.logEnter();
        boolean result = false;
        LinkedList<HashMap<String,String>> _rows = rows;
        for (int i = 0; i < _rows.size(); i++) {
            result = false;
            try {
                HashMap<String, String> record = _rows.get(i);
                String value = record.get(name);
                // creation_time must be exactly 19 bytes.
                result = isValidByteLength(value, 19, 19);
            } catch (Exception ignored) { }
            if (!result) { break; }
        }
        return result;
    }

    private boolean checkRowCount() {
        DebugLog.logEnter();
        LinkedList<HashMap<String,String>> _rows = rows;
        int width = AppState.getHelper().getRecords().size();
        int rateCount = _rows.size();
        // The rate count must be one less than the helper's row count and at most 9. For example,
        // 4 helper rows require 3 rates.
        return width - 1 == rateCount && rateCount <= 9;
    }

    private boolean checkCurrencyCodes(String name) {
        DebugLog.logEnter();
        boolean result = false;
        LinkedList<HashMap<String,String>> _rows = rows;
        for (int i = 0; i < _rows.size(); i++) {
            HashMap<String,String> record = _rows.get(i);
            // Only the first three characters of currency_pair are matched, case-insensitively,
            // against CURRENCY_CD. A value shorter than 3 characters throws
            // StringIndexOutOfBoundsException, which is not caught here.
            String value = record.get(name).substring(0, 3).toUpperCase(Locale.getDefault());
            for (HashMap<String,String> item : AppState.getHelper().getRecords()) {
                if (item.get("CURRENCY_CD").equalsIgnoreCase(value)) {
                    result = true;
                    break;
                } else {
                    result = false;
                }
            }
            if (!result) { break; }
        }
        return result;
    }

    private void storeRates() {
        DebugLog.logEnter();
        ResultCache cache = AppState.getScheduler();
        LinkedList<HashMap<String,String>> _rows = rows;
        for (int i = 0; i < _rows.size(); i++) {
            HashMap<String,String> row = _rows.get(i);
            String code = row.get("currency_pair");
            String bid = row.get("bid");
            String ask = row.get("ask");
            String time = row.get("creation_time");
            FormattedPair pair = new FormattedPair(ask, bid, time);
            // Rates are keyed by the upper-cased first three characters of the pair, so two pairs
            // with the same base currency overwrite each other.
            cache.put(code.substring(0, 3).toUpperCase(Locale.getDefault()), pair);
        }
        // The timeline's asset page (Tl0100) shows the first rate of the list and its time.
        RateInfo rateInfo = AppState.getDbHandler().getRateInfo();
        rateInfo.getRateDetail().getRate().setPairCode(_rows.get(0).get("currency_pair"));
        rateInfo.getRateDetail().getRate().setRateText(_rows.get(0).get("bid"));
        rateInfo.getUpdateInfo().setDateText(_rows.get(0).get("creation_time"));
    }

    private void applyStatus(String errcd) {
        DebugLog.logEnter();
        setResult(Character.toString('0').equals(errcd));
    }

    @Override
    public boolean validate() {
        DebugLog.logEnter();
        boolean result = false;
        String errcd = getParams().get("code");
        Iterator<String> iter = RateRequest.rateFields.iterator();
        String value;
        HashMap<String,String> data = getParams();
        // The fields are validated only when code is "0"; any other code returns false.
        if (Character.toString('0').equals(errcd)) {
            int index = 0;
            while (iter.hasNext()) {
                switch (index) {
                    case 0:
                    case 1:
                        result = data.containsKey(iter.next());
                        break;
                    case 2:
                        value = getParams().get(iter.next());
                        result = isValidStatus(value);
                        break;
                    case 3:
                        value = iter.next();
                        // This is an assignment, not a comparison: the key must be present before
                        // the row count is checked.
                        if (result = data.containsKey(value)) {
                            result = checkRowCount();
                        }
                        break;
                    case 4:
                        result = checkCurrencyCodes(iter.next());
                        break;
                    case 5:
                        result = checkAmountLength(iter.next());
                        break;
                    case 6:
                        result = checkTextLength(iter.next());
                        break;
                    case 7:
                        result = checkCreationTime(iter.next());
                        break;
                    default:
                        result = false;
                }

                // Validation stops at the first failing field.
                if (result == false) { break; } else { ++index; }
            }
        } else {
            DebugLog.logInfo("RATE ERRCD : " + errcd);
        }
        return result;
    }

    @Override
    public boolean checkUrl(String content) {
        DebugLog.logEnter();
        // content.getBytes() uses the platform default charset, while the parser is told the input
        // is UTF-8.
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String key = null, cdata = null;
        LinkedList<HashMap<String,String>> _rows = rows;
        int rateCount = 0;
        boolean result = false;

        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    key = parser.getName();
                    // These tags are containers, so nextText() is not called on them; for these
                    // keys cdata keeps the previous text value.
                    if (!(key.equals("rate_result") || key.equals("status") || key.equals("rate"))) {
                        cdata = parser.nextText();
                    }
                    if (key.equals("rate")) {
                        // Each <rate> element starts a new row. Child fields go into the last
                        // opened row, so a field that appears before any <rate> reads index -1 and
                        // throws.
                        _rows.add(rateCount, new HashMap<String,String>());
                        ++rateCount;
                    }
                    if (key.equals("currency_pair")||
                            key.equals("bid")||key.equals("ask")||key.equals("creation_time")) {
                        HashMap<String,String> tmp = _rows.get(rateCount - 1);
                        tmp.put(key, cdata);
                    }
                    HashMap<String,String> params = getParams();
                    // Every tag is also put into the flat params map, so repeated tags keep only
                    // their last value.
                    params.put(key, cdata);
                }
                eventType = parser.next();
            }
            // rateCount never exceeds the number of rows added, so this check passes whenever
            // parsing finishes without an exception.
            if (rateCount <= _rows.size()) {
                result = true;
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + key);
        }
        return result;
    }

    @Override
    public void process() {
        DebugLog.logEnter();
        String errcd = getParams().get("code");
        if (!Character.toString('0').equals(errcd)) {
            return;
        }

        // Only steps 2 and 3 do anything: status is applied first, then the rates are stored.
        for (int index = 0; index < 8; index++) {
            switch (index) {
                case 2: {
                    applyStatus(errcd);
                    break;
                }
                case 3: {
                    storeRates();
                    break;
                }
            }
        }
    }
}
