/*
 * Builds a two-part multipart/form-data body in an in-memory byte buffer. The first part is JSON
 * under the name json, and the second is a JPEG under a name the caller chooses, with parts split
 * by the given boundary. The constructor fixes the boundary, writeParts appends the bytes, and
 * getBuffer returns the same buffer for sending. writeParts also writes the closing delimiter, so
 * a second call would append a second full body after it.
 */
package jp.co.norrevia.jibunmain.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.norrevia.jibunmain.model.DebugLog;

/**
 * マルチパートボディを構築するためのモデル.
 *
 */
public class MultipartBuilder {

	/** ByteArrayOutputStream バッファ. */
	private ByteArrayOutputStream buffer;
	
	/** バウンダリ. */
	private String boundary;
	
	/**
	 * コンストラクタ.
	 *
	 * @param boundary
	 */
	public MultipartBuilder(final String boundary) {
		DebugLog.logEnter();
		this.buffer = new ByteArrayOutputStream();
		this.boundary = boundary;
	}
	
	/**
	 * ByteArrayOutputStream バッファ.
	 *
	 * @return バッファ
	 */
	public ByteArrayOutputStream getBuffer() {
		return this.buffer;
	}
	
	/**
	 * 渡されたパラメータと画像からマルチパートを構築.
	 *
	 * @param json JSON
	 * @param imageKey キー
	 * @param imageBytes 画像
	 * @throws IOException
	 */
	public void writeParts(
			final String json, final String imageKey,
			final byte[] imageBytes) throws IOException {
		
		DebugLog.logEnter();
		// Each part opens with two dashes, the boundary and CRLF; for example, boundary ab gives
		// --ab and then CRLF.
		String divider = "--" + this.boundary + "\r\n";
		
		// バッファに書き込む
		String imageContentDisp = "Content-Disposition: form-data; name=\"json\"";
		String imageContentType = "Content-Type: application/json";
		
		this.buffer.write(divider.getBytes());
		this.buffer.write((imageContentDisp + "\r\n").getBytes());
		// The two CRLFs end the part headers. String.getBytes() with no charset uses the platform
		// default, which is UTF-8 on Android.
		this.buffer.write((imageContentType + "\r\n" + "\r\n").getBytes());
		this.buffer.write((json + "\r\n").getBytes());
		
		divider = "--" + this.boundary + "\r\n";
		
		String contentDisposition =
				"Content-Disposition: form-data; name=\"" + imageKey + "\"\r\n";
		String contentType = "Content-Type: image/jpeg";
		
		this.buffer.write(divider.getBytes());
		this.buffer.write(contentDisposition.getBytes());
		this.buffer.write((contentType + "\r\n" + "\r\n").getBytes());
		// The image bytes are written raw, with no encoding; the CRLF after them belongs to the
		// closing delimiter that follows.
		this.buffer.write(imageBytes);
		this.buffer.write("\r\n".getBytes());
		// The closing delimiter ends with two extra dashes and has no CRLF after it.
		this.buffer.write(("--" + this.boundary + "--").getBytes());
	}
}
