/*
 * Builds a multipart/form-data body in memory. setBoundary must be called before any part is
 * added, each add call writes one delimited part, and finish writes the closing delimiter, after
 * which getBuffer holds the full body.
 */
package jp.co.norrevia.jibunmain.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * Writes a multipart request body to an internal ByteArrayOutputStream.
 */
public class MultipartBody {

    /**
     * Parts use CRLF line endings between delimiter, headers and content.
     */
    private String lineEnd = "\r\n";
    private String boundary;
    private ByteArrayOutputStream buffer;

    public MultipartBody() {
        DebugLog.logEnter();
        buffer = new ByteArrayOutputStream();
    }

    public ByteArrayOutputStream getBuffer() {
        return buffer;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void addImagePart(String fieldName, byte[] imageJPG, String fileName) throws IOException {
        DebugLog.logEnter();
        buffer.write(("--" + boundary + lineEnd).getBytes());
        buffer.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + lineEnd).getBytes());
        buffer.write(("Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes());
        buffer.write(imageJPG);
        buffer.write(lineEnd.getBytes());
    }

    public void finish() throws IOException {
        // The closing delimiter ends with -- and has no trailing CRLF.
        buffer.write(("--" + boundary + "--").getBytes());
    }

    public void addJsonPart(String json) throws IOException {
        DebugLog.logEnter();
        buffer.write(("--" + boundary + lineEnd).getBytes());
        buffer.write(("Content-Disposition: form-data; name=\"json\"" + lineEnd).getBytes());
        buffer.write(("Content-Type: application/json" + lineEnd + lineEnd).getBytes());
        // The JSON part ends with two CRLFs, where the image part ends with one.
        buffer.write((json + lineEnd + lineEnd).getBytes());
    }
}
