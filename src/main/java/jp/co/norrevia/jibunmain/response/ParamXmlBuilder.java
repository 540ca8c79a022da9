/*
 * Builds two strings side by side. One is an XML document that begins with a Shift_JIS declaration
 * and grows by appending elements whose names come from the activity's string resources. The other
 * is a query string of name=value pairs. Values are appended as given, addIntElement writes its
 * number in decimal, and nothing checks that openElement and closeElement calls are balanced.
 */
package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class ParamXmlBuilder {
    private Activity context;

    private String query;

    private String xml;

    public ParamXmlBuilder(Activity classContext) {
        DebugLog.logEnter();
        this.query = "";
        this.xml = "<?xml version=\"1.0\" encoding=\"Shift_JIS\" standalone=\"yes\"?>";
        this.context = classContext;
    }

    public String getQuery() {
        DebugLog.logEnter();
        // Drops the leading "&" that addParam writes before every pair, so adding "1" then "2"
        // gives "a=1&b=2". At least one addParam must come first, because substring(1) of an empty
        // string throws.
        return this.query.substring(1);
    }

    public void closeElement(int id) {
        DebugLog.logEnter();
        this.xml += "</";
        String key = this.context.getString(id);
        this.xml += key;
        this.xml += ">";
    }

    public void addIntElement(int id, int val) {
        DebugLog.logEnter();

        xml += "<";
        String key = context.getString(id);
        xml += key;
        xml += ">";

        String writeData = String.valueOf(val);
        xml += writeData;
        xml += "</";
        xml += key;
        xml += ">";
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
