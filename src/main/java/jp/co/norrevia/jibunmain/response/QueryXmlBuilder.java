/*
 * Accumulates an XML document headed by a Shift_JIS declaration, plus a separate "&"-joined query
 * string. Every element and parameter name is resolved from an activity string resource ID.
 * Callers nest elements by pairing openElement with closeElement themselves, while addElement
 * writes a complete leaf and uses empty content for null data.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class QueryXmlBuilder {
    private Activity context;

    private String query;

    private String xml;

    public QueryXmlBuilder(Activity classContext) {
        DebugLog.logEnter();
        this.query = "";
        this.xml = "<?xml version=\"1.0\" encoding=\"Shift_JIS\" standalone=\"yes\"?>";
        this.context = classContext;
    }

    public String getQuery() {
        DebugLog.logEnter();
        // Removes the "&" that each addParam writes first. With no addParam call the query is
        // empty and substring(1) throws.
        return this.query.substring(1);
    }

    public void closeElement(int id) {
        DebugLog.logEnter();
        this.xml += "</";
        String key = this.context.getString(id);
        this.xml += key;
        this.xml += ">";
    }

    public void addParam(int id, String val) {
        DebugLog.logEnter();
        this.query += "&";
        String add = this.context.getString(id);
        this.query += add;
        this.query += "=";
        this.query += val;
    }

    public String getXml() {
        DebugLog.logEnter();
        return this.xml;
    }

    public void openElement(int id) {
        DebugLog.logEnter();

        xml += "<";
        String key = context.getString(id);
        xml += key;
        xml += ">";
    }

    public void addElement(int id, String data) {
        DebugLog.logEnter();

        String writeData = data == null ? "" : data;

        xml += "<";
        String key = context.getString(id);
        xml += key;
        xml += ">";
        xml += writeData;
        xml += "</";
        xml += key;
        xml += ">";
    }
}
