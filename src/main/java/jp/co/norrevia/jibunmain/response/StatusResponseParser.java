/*
 * Parses a status XML response into a flat map from tag to text, validates selected values and
 * pushes some of them into the bridge object in AppState. parseXml fills params; hasRequiredFields
 * and applyFields then walk responseKeys by position, so each key's check or action is chosen by
 * its index. When charMode is 0 all 40 keys are covered. Otherwise only the four header keys are,
 * and applyFields then sets nothing because its first case is index 4.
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

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusResponseParser extends ResponseBase {
    /**
     * Position selects the case in hasRequiredFields and applyFields, for example index 38 is DOB
     * and 39 is Gender.
     */
    private final static ArrayList<String> responseKeys;

    static {
        responseKeys = new ArrayList<String>() {
            {
                add("Response");
                add("ResponseCode");
                add("ExtendedResponseCode");
                add("ExtendedResponseMessage");
                add("CurrentStage");
                add("JudgementBaseFromDate");
                add("JudgementBaseToDate");
                add("StageApplicationStartDate");
                add("StageApplicationEndDate");
                add("StageUpStatus");
                add("ATMTotalFreeDebitCount");
                add("ATMRemFreeDebitCount");
                add("ATMTotalFreeJPDebitCount");
                add("ATMRemFreeJPDebitCount");
                add("ATMTotalFreeCreditCount");
                add("ATMRemFreeCreditCount");
                add("FurikomiTotalFreeCount");
                add("FurikomiRemFreeCount");
                add("JudgementResult");
                add("IsWelcomeUser");
                add("WelcomePeriod");
                add("IsLoginToAppli");
                add("IsJudgementMetOnAge");
                add("IsFixedAmountAutoCredit");
                add("IsTotoConditionMet");
                add("IsSalFurikomi");
                add("IsSettlementNorreVia");
                add("IsDirectDebit");
                add("IsFCYDeposit");
                add("IsStructuredDeposit");
                add("IsCardLoan");
                add("IsHomeLoan");
                add("IsFX");
                add("IsBuffer1Met");
                add("IsBuffer2Met");
                add("IsBuffer3Met");
                add("IsBuffer4Met");
                add("IsBuffer5Met");
                add("DOB");
                add("Gender");
            }
        };
    }

    /**
     * Only the length is checked, exactly 8 bytes.
     */
    private boolean isEightDigits(String str) {
        DebugLog.logEnter();
        return isValidByteLength(str, 8, 8);
    }

    /**
     * Reads a yyyyMMdd string, so 19900115 becomes 15 January 1990 at midnight in the default time
     * zone; an unparseable string is logged and null is returned, which applyFields passes on to
     * setBirthDate.
     */
    private Date parseDate(String str) {
        DebugLog.logEnter();
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            date = df.parse(str);
        } catch (ParseException e) {
            DebugLog.logError("ERROR : ParseException occured.");
        }
        return date;
    }

    public StatusResponseParser(Activity activity, String body, int charMode) {
        super(activity, body, charMode);
        DebugLog.logEnter();
    }

    /**
     * Runs one check per index and returns false at the first failure. Remaining free counts (11,
     * 13, 17) must be 1 or 2 bytes, CurrentStage and StageUpStatus exactly 2 bytes, DOB 8 bytes
     * and Gender 0 or 1. Total counts, dates, flags and the other listed indexes pass unchecked.
     */
    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        final ArrayList<String> keys = responseKeys;
        HashMap<String, String> params = getParams();
        setCharMode(getCharMode());

        // only the header fields are checked unless charMode is 0
        final int charMode = getCharMode();
        final int end = charMode == 0 ? 40 : 4;
        boolean it = false;
        for (int i = 0; i < end; i++) {
            String key = keys.get(i);
            String str = params.get(key);

            switch (i) {
                case 0:
                    it = params.containsKey(key);
                    break;
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                case 12:
                case 14:
                case 16:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 37:
                    it = true;
                    break;
                case 2:
                    it = isValidCode(str);
                    break;
                case 3:
                    it = isValidText(str);
                    break;
                case 4:
                    it = detectNewline(str);
                    break;
                case 9:
                    it = isTwoDigitCode(str);
                    break;
                case 15:
                case 36:
                    // validated like the other counts only when the flag is ON
                    if (!"ON".equals(AppState.getHelper().getMode())) {
                        it = true;
                        break;
                    }
                case 11:
                case 13:
                case 17:
                    // Also reached by fall-through from indexes 15 and 36 when the mode is ON.
                    it = parseParams(str);
                    break;
                case 38:
                    it = isEightDigits(str);
                    break;
                case 39:
                    it = isBooleanFlag(str);
                    break;
                default:
                    it = false;
                    break;
            }

            if (!it)
                break;
        }

        return it;
    }

    /**
     * Copies CurrentStage, StageUpStatus, the remaining free counts, IsBuffer4Met, the birth date
     * and Gender to the bridge; other keys are read but ignored.
     */
    @Override
    public void applyFields() {
        DebugLog.logEnter();
        final ArrayList<String> keys = responseKeys;
        final HashMap<String, String> params = getParams();
        setCharMode(getCharMode());
        final int end = getCharMode() == 0 ? 40 : 4;
        int i;
        for (i = 0; i < end; i++) {
            String key = keys.get(i);
            String str = params.get(key);
            switch (i) {
                case 4:
                    AppState.getBridge().setCurrentStage(str);
                    break;
                case 9:
                    AppState.getBridge().setStageUpStatus(str);
                    break;
                case 11:
                    AppState.getBridge().setAtmRemFreeDebitCount(str);
                    break;
                case 13:
                    AppState.getBridge().setAtmRemFreeJpDebitCount(str);
                    break;
                case 15:
                    AppState.getBridge().setAtmRemFreeCreditCount(str);
                    break;
                case 17:
                    AppState.getBridge().setFurikomiRemFreeCount(str);
                    break;
                case 36:
                    AppState.getBridge().setBuffer4Met(str);
                    break;
                case 38:
                    Date date = parseDate(str);
                    AppState.getBridge().setBirthDate(date);
                    break;
                case 39:
                    AppState.getBridge().setGender(str);
                    break;
                default:
            }
        }
    }

    /**
     * Used here for CurrentStage and passes only a value of exactly 2 bytes.
     */
    protected boolean detectNewline(String str) {
        DebugLog.logEnter();
        return isValidByteLength(str, 2, 2);
    }

    /**
     * Used for the remaining-count fields and passes a value of 1 or 2 bytes.
     */
    protected boolean parseParams(String str) {
        DebugLog.logEnter();
        return isValidByteLength(str, 1, 2);
    }

    /**
     * Accepts only the exact strings 0 and 1, so null or anything else is false.
     */
    protected boolean isBooleanFlag(String str) {
        DebugLog.logEnter();
        if ("0".equals(str) || "1".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isTwoDigitCode(String str) {
        DebugLog.logEnter();
        return isValidByteLength(str, 2, 2);
    }

    /**
     * Stores every start tag's text under its name, and Response is stored as an empty string so
     * the index-0 presence check passes. str is reset after each tag so a value never carries
     * over. A repeated tag keeps its last value, and a leaf tag holding child elements makes
     * nextText throw, which returns false like any other exception.
     */
    @Override
    public boolean parseXml(String xml) {
        DebugLog.logEnter();
        final ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        String tag = "";
        try {
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            String str = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (!"Response".equals(tag))
                            str = parser.nextText();
                        getParams().put(tag, str);
                        str = "";
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    default:
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tag);
            return false;
        }

        return true;
    }
}
