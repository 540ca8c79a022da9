package jp.co.norrevia.jibunmain.response;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * Multipart 送信用データを保持するためのクラス.
 *
 */
public class MultipartRequest {
    /** request frame boundary string. */
    private String boundary;
    /** Output stream. */
    private ByteArrayOutputStream body;
    /** The application activity. */
    private Activity activity;
    /** XML. */
    private String xml;
    /** Non multi-part parameters. */
    private String params;

    /**
     * Constructor.
     * @param context the indicating activity, this parameter is needed for
     * getting string resources.
     */
    public MultipartRequest(Activity context) {
        DebugLog.logEnter();
        this.params = "";
        // The XML prolog is always present, so every append call adds text after this declaration.
        this.xml = "<?xml version=\"1.0\" encoding=\"Shift_JIS\" "
            + "standalone=\"yes\"?>";
        this.activity = context;
        this.boundary = "";
    }

    /**
     * Instantiate the body output stream.
     */
    public void startBody() {
        this.body = new ByteArrayOutputStream();
    }

    /**
     * Set a boundary.
     * @param value the boundary value
     */
    public void setBoundary(String value) {
        this.boundary = value;
    }

    /**
     * Writes a text part (or file part)
     * @param value content
     * @param name name of part
     * @param filename name of the file (or null)
     * @param contentType content type or null(can be omitted)
     * @throws IOException in case of failure.
     */
    public void writeTextPart(String value, String name, String filename,
                              String contentType) throws IOException {
        DebugLog.logEnter();
        // make post data
        // set boundary
        this.body.write(("--" + this.boundary + "\r\n").getBytes());

        // content-disposition
        this.body.write(("Content-Disposition: form-data; name=\"" + name + "\"")
            .getBytes());
        // Null and empty values are handled the same way here: the filename attribute is left out.
        if (filename != null && !"".equals(filename)) {
            this.body.write(("; filename=\"" + filename + "\"").getBytes());
        }
        this.body.write("\r\n".getBytes());

        // data-type
        if (contentType != null && !"".equals(contentType)) {
            // The header line ends with ";" and the blank line after it separates the headers from
            // the content.
            this.body.write(("Content-Type: " + contentType + ";\r\n").getBytes());
        }

        // delimiter
        this.body.write("\r\n".getBytes());

        // set data
        this.body.write(value.getBytes());
        this.body.write("\r\n".getBytes());
    }

    /**
     * write file part(of multipart message).
     * @param rawData the contents of file (byte array).
     * @param name the name of parameter
     * @param filename the name of file
     * @throws IOException in case of failure.
     */
    public void writeFilePart(byte[] rawData, String name, String filename) throws IOException {
        DebugLog.logEnter();
        // make post data
        // set boundary
        this.body.write(("--" + this.boundary + "\r\n").getBytes());

        // content-disposition
        this.body.write(("Content-Disposition: form-data; name=\"" + name + "\"")
            .getBytes());
        // Unlike writeTextPart, an empty filename here still writes filename="".
        if (filename != null) {
            this.body.write(("; filename=\"" + filename + "\"").getBytes());
        }
        this.body.write("\r\n".getBytes());

        // data-type
        this.body.write(("Content-Type: " + "application/octet-stream;" + "\r\n")
            .getBytes());
        this.body.write(("Content-Tranfer-Encoding: " + "binary" + "\r\n").getBytes());

        // delimiter
        this.body.write("\r\n".getBytes());

        // set file data
        this.body.write(rawData);
        this.body.write("\r\n".getBytes());
    }

    /**
     * Append a closing xml tag into xml element.
     * @param resourceId The string resource id, like R.string.some_id
     */
    public void appendClosingTag(int resourceId) {
        DebugLog.logEnter();
        this.xml += "</";
        String tagName = activity.getString(resourceId);
        xml += tagName;
        xml += ">";
    }

    /**
     * append integer element into xml.
     * @param resourceId the resource id string to append.
     * @param value the integer value.
     */
    public void appendIntElement(int resourceId, int value) {
        DebugLog.logEnter();
        this.xml += "<";
        String tagName = activity.getString(resourceId);
        this.xml += tagName;
        this.xml += ">";

        String stringValue = String.valueOf(value);
        this.xml += stringValue;
        this.xml += "</";
        this.xml += tagName;
        this.xml += ">";
    }

    /**
     * Append a parameter into request parameters.
     * @param resourceId the resource id string to append.
     * @param value the string parameter value.
     */
    public void appendParam(int resourceId, String value) {
        DebugLog.logEnter();
        this.params += "&";
        String paramName = activity.getString(resourceId);
        this.params += paramName;
        this.params += "=";
        this.params += value;
    }

    /**
     * get the body output stream.
     * @return the body output stream
     */
    public ByteArrayOutputStream getBody() {
        return this.body;
    }

    /**
     * append an opening tag into xml.
     * @param resourceId The resource id string to append.
     */
    public void appendOpeningTag(int resourceId) {
        DebugLog.logEnter();
        this.xml += "<";
        String tagName = activity.getString(resourceId);
        this.xml += tagName;
        this.xml += ">";
    }

    /**
     * append a string parameter into xml.
     * @param resourceId the tag (label) of xml
     * @param value the string value.
     */
    public void appendElement(int resourceId, String value) {
        DebugLog.logEnter();
        // A null value produces an empty element such as <tag></tag>.
        String text = value == null ? "" : value;
        this.xml += "<";
        String tagName = activity.getString(resourceId);
        this.xml += tagName;
        this.xml += ">";
        this.xml += text;
        this.xml += "</";
        this.xml += tagName;
        this.xml += ">";
    }

    /**
     * get request parameters without the leading "&".
     * @return request parameter string
     */
    public String getParams() {
        DebugLog.logEnter();
        // Each param is prefixed with "&", and that first "&" is stripped here. If no param was
        // appended, params is "" and substring(1) throws.
        return this.params.substring(1);
    }

    /**
     * get xml.
     * @return xml string
     */
    public String getXml() {
        DebugLog.logEnter();
        return this.xml;
    }

    /**
     * write the closing boundary into the body.
     * @throws IOException in case of failure.
     */
    public void finishBody() throws IOException {
        // The closing delimiter adds a trailing "--". Nothing can be written after this without
        // breaking the multipart framing.
        this.body.write(("--" + this.boundary + "--\r\n").getBytes());
    }
}
