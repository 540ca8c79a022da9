package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.CampItem;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ExtendedRecord;
import jp.co.norrevia.jibunmain.model.FormData;
import jp.co.norrevia.jibunmain.model.FormEntry;
import jp.co.norrevia.jibunmain.model.CampList;
import jp.co.norrevia.jibunmain.model.HowtoCategories;
import jp.co.norrevia.jibunmain.model.HowtoItem;
import jp.co.norrevia.jibunmain.model.ItemNote;
import jp.co.norrevia.jibunmain.model.Record;
import jp.co.norrevia.jibunmain.model.Remarks;
import jp.co.norrevia.jibunmain.model.Section;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Start-up contents (IF 1811): after the common header, ScreenId, Suggest{Title, Banner{Memo,
 * Reference}, Row*, Note*}, Camp{Row*}, Column{Row*}, Howto{Row*} and Labels{Label*{Type, Name,
 * Text}}; every Row and Note carries the record fields it has, stored into an AccountProfile.
 */
public class ServerStatusResponse extends ResponseBase {

    private final HashMap<String, ArrayList<HashMap<String, String>>> blocks = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private final HashMap<String, String> blockValues = new HashMap<String, String>();

    public ServerStatusResponse(Activity activity, String response, int responseType) {
        super(activity, response, responseType);
        DebugLog.logEnter();
    }

    @Override
    public boolean parseXml(String xml) {
        DebugLog.logEnter();
        String block = null;
        HashMap<String, String> row = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Response".equals(tag)) {
                        getParams().put(tag, null);
                    } else if ("Suggest".equals(tag) || "Camp".equals(tag) || "Column".equals(tag) || "Howto".equals(tag) || "Labels".equals(tag)) {
                        block = tag;
                        blocks.put(block, new ArrayList<HashMap<String, String>>());
                    } else if (block != null && ("Row".equals(tag) || "Note".equals(tag) || "Labels".equals(block) && "Label".equals(tag) || "Banner".equals(tag))) {
                        row = new HashMap<String, String>();
                        row.put("kind", tag);
                        blocks.get(block).add(row);
                    } else if (row != null) {
                        row.put(tag, parser.nextText());
                    } else if (block != null) {
                        blockValues.put(block + "." + tag, parser.nextText());
                    } else {
                        getParams().put(tag, parser.nextText());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (row != null && tag.equals(row.get("kind"))) {
                        row = null;
                    } else if (tag.equals(block)) {
                        block = null;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public boolean hasRequiredFields() {
        DebugLog.logEnter();
        if (!super.hasRequiredFields()) {
            return false;
        }
        if (getCharMode() != 0) {
            return true;
        }
        for (ArrayList<HashMap<String, String>> rows : blocks.values()) {
            for (HashMap<String, String> row : rows) {
                for (String value : row.values()) {
                    if (!isValidByteLength(value, 0, 2083)) {
                        return false;
                    }
                }
            }
        }
        return isValidByteLength(getParams().get("ScreenId"), 0, 10);
    }

    private void fillRecord(Record record, HashMap<String, String> row) {
        record.setProductName(row.get("Description"));
        record.setProductCode(row.get("StartDate"));
        record.setDate(row.get("EndDate"));
        record.setTime(row.get("Url"));
        record.setStatus(row.get("ImageUrl"));
        record.setNote(row.get("Amount"));
        record.setMemo(row.get("Rate"));
    }

    private ArrayList<HashMap<String, String>> rowsOf(String block, String kind) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        if (blocks.get(block) != null) {
            for (HashMap<String, String> row : blocks.get(block)) {
                if (kind.equals(row.get("kind"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Override
    public void applyFields() {
        DebugLog.logEnter();
        super.applyFields();
        if (getCharMode() != 0) {
            return;
        }
        AccountProfile profile = new AccountProfile();
        profile.setScreenId(getParams().get("ScreenId"));
        // Each part of the contents carries the reply's status; the fragments show a part only
        // with "0".
        String status = getParams().get("ResponseCode");

        Section section = new Section();
        section.setTitle(status);
        ArrayList<ExtendedRecord> items = new ArrayList<ExtendedRecord>();
        for (HashMap<String, String> row : rowsOf("Suggest", "Row")) {
            ExtendedRecord record = new ExtendedRecord();
            fillRecord(record, row);
            record.setNote2(row.get("Title"));
            record.setExtra(row.get("ProductId"));
            record.setRemark(row.get("Flag"));
            items.add(record);
        }
        section.setItems(items);
        ArrayList<ItemNote> notes = new ArrayList<ItemNote>();
        for (HashMap<String, String> row : rowsOf("Suggest", "Note")) {
            ItemNote note = new ItemNote();
            fillRecord(note, row);
            note.setNote3(row.get("ContentsType"));
            notes.add(note);
        }
        section.setNotes(notes);
        for (HashMap<String, String> row : rowsOf("Suggest", "Banner")) {
            Remarks banner = new Remarks();
            banner.setMemo(row.get("Memo"));
            banner.setReference(row.get("Reference"));
            section.setProfile(banner);
        }
        profile.setSection(section);

        CampList camps = new CampList();
        camps.setLabel(status);
        ArrayList<CampItem> entries = new ArrayList<CampItem>();
        for (HashMap<String, String> row : rowsOf("Camp", "Row")) {
            CampItem item = new CampItem();
            fillRecord(item, row);
            item.setTitle(row.get("Title"));
            item.setSubtitle(row.get("Subtitle"));
            item.setKey(row.get("Key"));
            item.setValue(row.get("Value"));
            entries.add(item);
        }
        camps.setEntries(entries);
        profile.setCampData(camps);

        FormData columns = new FormData();
        columns.setCode(status);
        ArrayList<FormEntry> columnEntries = new ArrayList<FormEntry>();
        for (HashMap<String, String> row : rowsOf("Column", "Row")) {
            FormEntry entry = new FormEntry();
            fillRecord(entry, row);
            entry.setLabel(row.get("Label"));
            columnEntries.add(entry);
        }
        columns.setItems(columnEntries);
        profile.setFormData(columns);

        HowtoCategories howto = new HowtoCategories();
        howto.setCode(status);
        ArrayList<HowtoItem> howtoItems = new ArrayList<HowtoItem>();
        for (HashMap<String, String> row : rowsOf("Howto", "Row")) {
            HowtoItem item = new HowtoItem();
            fillRecord(item, row);
            item.setLabel(row.get("Label"));
            item.setBody(row.get("Body"));
            howtoItems.add(item);
        }
        howto.setItems(howtoItems);
        profile.setHowtoCategories(howto);

        for (HashMap<String, String> row : rowsOf("Labels", "Label")) {
            if ("2".equals(row.get("Type"))) {
                profile.getTypeTwoLabels().put(row.get("Name"), row.get("Text"));
            } else if ("3".equals(row.get("Type"))) {
                profile.getTypeThreeLabels().put(row.get("Name"), row.get("Text"));
            }
        }
        AppState.setCallbacks(profile);
    }
}
