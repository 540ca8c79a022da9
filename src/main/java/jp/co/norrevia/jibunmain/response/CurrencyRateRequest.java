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
import jp.co.norrevia.jibunmain.model.Group;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.model.Note;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 外貨の損益情報のレスポンスを処理する
 */
public class CurrencyRateRequest extends ResponseBase {
    /**
     * Keep this order: hasRequiredFields picks the check by list position, so only entries 0 and 2
     * are actually looked up.
     */
    private static final ArrayList<String> requiredKeys3 = new ArrayList<String>() {{
        add("Response");
        add("proc_datetime");
        add("frgnCcy_prftLs_info");
        add("currency_info");
        add("currency_code");
        add("prftLs_info");
        add("standard_ym");
        add("frgnCcy_smry_prftLs");
        add("frgnCcy_ave_depo_rate");
    }};

    private ArrayList<Group> currencies;

    public CurrencyRateRequest(Activity activity, String url, int statusCode) {
        super(activity, url, statusCode);
        DebugLog.logEnter();
        this.currencies = new ArrayList<Group>();
    }

    /**
     * Stops at the first failure. Each note's title must be at most 16 bytes and its body at most
     * 11 bytes, and each label at most 6 bytes. An empty title or body skips the value check. A
     * group with null members fails the whole list.
     */
    private boolean validateCurrencies() {
        DebugLog.logEnter();
        boolean result = true;
        for (int i = 0; i < this.currencies.size(); i++) {
            Group group = currencies.get(i);
            ArrayList<Note> notes = group.getMembers();
            if (notes == null) {
                DebugLog.logEnter();
                result = false;
                break;
            }
            for (int j = 0; j < notes.size(); j++) {
                Note note = notes.get(j);
                result = isValidByteLength(note.getTitle(), 0, 16);
                if (result && note.getTitle().length() != 0) {
                    result = isValidValue(note.getTitle(), 0);
                }
                if (result) {
                    result = isValidByteLength(note.getBody(), 0, 11);
                    if (result && note.getBody().length() != 0) {
                        result = isValidValue(note.getBody(), 1);
                    }
                    if (result) {
                        // This is set again for every note, so the last valid note's body decides
                        // the group's flag.
                        group.setNonNegative(isNonNegative(note.getBody()));
                    } else {
                        DebugLog.logEnter();
                        break;
                    }
                } else {
                    DebugLog.logEnter();
                    break;
                }
            }
            if (!result) {
                break;
            }
            // The label is checked only after all of the group's notes pass.
            result = isValidByteLength(group.getLabel(), 0, 6);
            if (!result) {
                DebugLog.logEnter();
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasRequiredFields() {
        if (!super.hasRequiredFields()) return false;
        int charMode = getCharMode();
        if (charMode != 0) return true;
        DebugLog.logEnter();
        boolean result = true;
        ArrayList<String> wordList;
        wordList = requiredKeys3;
        HashMap<String, String> params = getParams();
        for (int i = 0; i < wordList.size(); i++) {
            String word = wordList.get(i);
            boolean tmp = false;
            // Cases are keyed by index into requiredKeys3. Reordering or adding keys changes which
            // ones are required.
            switch (i) {
                case 0:
                case 2:
                    tmp = params.containsKey(word);
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    tmp = true;
                    break;
            }
            if (!tmp) {
                result = false;
                break;
            }
        }
        if (result) {
            return validateCurrencies();
        }
        return result;
    }

    @Override
    public void applyFields() {
        super.applyFields();
        int charMode = getCharMode();
        if (charMode != 0) return;

        DebugLog.logEnter();
        GroupList groupList = new GroupList();
        groupList.setGroups(currencies);
        AppState.setOrientation(groupList);
    }

    @Override
    public boolean parseXml(String src) {
        DebugLog.logEnter();
        ByteArrayInputStream in = new ByteArrayInputStream(src.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String tagName = "";
        String text = "";
        Group currency = null;
        Note note = null;
        ArrayList<Note> notes = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        boolean result = true;
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Container tags hold child elements, and nextText would throw on them, so
                        // their text is not read.
                        if ( //　container tags have no text
                                !"Response".equals(tagName) &&
                                        !"frgnCcy_prftLs_info".equals(tagName) &&
                                        !"currency_info".equals(tagName) &&
                                        !"prftLs_info".equals(tagName)
                                ) {
                            text = parser.nextText();
                        }
                        if (tagName.equals("currency_info")) {
                            currency = new Group();
                            notes = new ArrayList<Note>();
                        } else if (tagName.equals("currency_code")) {
                            if (currency != null) {
                                currency.setLabel(text);
                            }
                        } else if (tagName.equals("prftLs_info")) {
                            note = new Note();
                        } else if (tagName.equals("standard_ym")) {
                            // Must be exactly 6 bytes before parsing with the yyyyMM pattern.
                            if (!isValidByteLength(text, 6, 6)) {
                                DebugLog.logError("XML PARSE ERR : " + tagName);
                                result = false;
                                // This break leaves only the switch; the result check below ends
                                // the loop.
                                break;
                            }
                            try {
                                Date dt = sdf.parse(text);
                                if (note != null) {
                                    note.setSavedAt(dt);
                                }
                            } catch (ParseException e) {
                                DebugLog.logError("ERROR : ParseException occured.");
                                result = false;
                                break;
                            }
                        } else if (tagName.equals("frgnCcy_smry_prftLs")) {
                            if (note != null) {
                                note.setTitle(text);
                            }
                        } else if (tagName.equals("frgnCcy_ave_depo_rate")) {
                            if (note != null) {
                                note.setBody(text);
                            }
                        }

                        // Every tag name is stored, and a repeated tag keeps its last value.
                        // Container tags store an empty string because text was reset after the
                        // previous tag.
                        getParams().put(tagName, text);
                        text = "";
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // A currency is kept only if at least one prftLs_info started inside it,
                        // since note is not cleared at the end of prftLs_info.
                        if (tagName.equals("currency_info")) {
                            if (currency != null) {
                                if (note != null) {
                                    currency.setMembers(notes);
                                    note = null;
                                    notes = null;
                                    currencies.add(currency);
                                }
                                note = null;
                                notes = null;
                            }
                        } else if (tagName.equals("prftLs_info")) {
                            if (note != null) {
                                // Dirty notes are dropped without failing. A clean note without a
                                // saved date aborts the parse.
                                if (!note.isDirty()) {
                                    if (note.getSavedAt() == null) {
                                        result = false;
                                        break;
                                    }
                                    if (notes != null) {
                                        notes.add(note);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (!result) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Any exception yields false, and the partly filled currencies list is kept.
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        } catch (IOException e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + tagName);
            result = false;
        }

        return result;
    }
}
