package com.zenlabex.android.nc7000_3a_fs.utils;

import android.annotation.TargetApi;
import android.os.Build;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

public class TLVUtils {
	private static final Locale defaultLocale = Locale.getDefault();

	/**
	 * convBase642Int
	 *
	 * Converts Base64 encoded string to integer.
	 *
	 * Note: Byte ordering specific to Client needs to be specified if different
	 *       from network byte order (big endian)
	 *
	 * @param  base64String [in]
	 *
	 * @return converted integer number
	 */
	public static int convBase642Int(String base64String) {
		if (null == base64String) {
			return 0;
		}

		int ret = 0;

		try {
			byte[] decodedBytes = Base64.decodeBase64URLSafeNoPaddingString(base64String);
			ByteBuffer byteBuffer = ByteBuffer.wrap(decodedBytes);
			// Reads the first four bytes big-endian; fewer than four decoded bytes throw
			// BufferUnderflowException, which is not caught here.
			ret = byteBuffer.getInt();

		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}


	/**
	 * convInt2Base64
	 *
	 * Converts integer number to Base64String.
	 *
	 * Note: Byte ordering specific to Client needs to be specified if different
	 *       from network byte order (big endian)
	 *
	 * @param  intNum [in]
	 *
	 * @return converted Base64 string
	 */
	public static String convInt2Base64(int intNum) {
		// Always four big-endian bytes, so the encoded string has 6 characters without padding.
		byte[] intBytes = ByteBuffer.allocate(4).putInt(intNum).array();
		return Base64.encodeBase64URLSafeNoPaddingString(intBytes);
	}


	/**
	 * convInt2Ext
	 *
	 * Converts integer number to byte array for private extension.
	 *
	 * @param  intNum [in]
	 *
	 * @return converted byte array
	 */
	public static byte[] convInt2Ext(int intNum) {
		// getBytes uses the platform default charset, which is fine for Base64 text since it is
		// ASCII.
		return TLVUtils.convInt2Base64(intNum).getBytes();
	}


	/**
	 * convString2Ext
	 *
	 * Converts java string to Base64String byte array for private extension.
	 *
	 * Note: Return value is NULL if string is null.
	 *
	 * @param  str [in]
	 *
	 * @return converted byte array (NULL: input string is null)
	 */
	public static byte[] convString2Ext(String str) {
		byte[] ret;

		if (str == null) {
			ret = null;
		} else {
			byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
			String base64 = Base64.encodeBase64URLSafeNoPaddingString(bytes);
			ret = base64.getBytes();
		}

		return ret;
	}


	/**
	 * dumpTags
	 * @param tags TLV tags
	 */
	public static void dumpTags(Map<Integer, Tag> tags) {
		if (tags == null) {
			return;
		}

		Logger.d("TLV dump start ===============================================");
		for (Integer i : tags.keySet()) {
			Tag tag = tags.get(i);
			if (tag == null) {
				continue;
			}

			dumpTags_(tag, false);

			for (Tag sibling : tag.siblings) {
				dumpTags_(sibling, true);
			}
		}
		Logger.d("TLV dump end =================================================");
	}

	/**
	 * dumpTags_
	 * @param tag
	 * @param isSibling
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void dumpTags_(Tag tag, boolean isSibling) {
		if (tag == null) {
			return;
		}

		StringBuilder stringBuilder = new StringBuilder();
		boolean isTextValue = true;

		// Nothing is printed for value bytes when length is 0.
		for (int i = 0; i < tag.length; i++) {

			String strFormat;
			if (tag.value == null) {
				// In the case of no value, stop dumping bytes.
				break;
			}

			// A length mismatch logs only the invalid-length line and skips the name and value
			// lines.
			if (tag.length != tag.value.length) {
				Logger.d(String.format(defaultLocale, "[**INVALID_TAG_LENGTH**](0x%04x)%s "
						+ "length=%d value.length=%d",
						tag.id,
						(isSibling ? "<siblings>" : ""),
						tag.length,
						tag.value.length));
				return;
			}

			byte b = tag.value[i];
			strFormat = String.format(defaultLocale, "0x%02x", b);

			if (i > 0) {
				stringBuilder.append(",");
			}

			stringBuilder.append(strFormat);

			// Any byte with the high bit set marks the value as binary so it is not printed as
			// text.
			if ((b & 0x80) != 0) {
				// consider as a binary number.
				isTextValue = false;
			}
		}

		// String.valueOf never returns null, so an unknown id prints as "null" and the else branch
		// is not reached.
		String tagName = String.valueOf(TagsEnum.get(tag.id));

		if (tagName != null) {
			Logger.d(String.format(defaultLocale, "[%s](0x%04x)%s",
					tagName,
					tag.id,
					(isSibling ? "<siblings>" : "")));
		} else {
			Logger.d(String.format(defaultLocale, "[**UNKNOWN_TAG**](0x%04x)%s",
					tag.id,
					(isSibling ? "<siblings>" : "")));
		}

		Logger.d(" length=" + tag.length);
		Logger.d(" value=" + stringBuilder);

		if (isTextValue && (tag.value != null)) {
			// Value can be treated as a simple text.
			Logger.d(" value_text=" + new String(tag.value, Charset.forName("UTF-8")));
		}

		if (tag.length == 1) {
			// Display more information of 1 byte length value.
			if (tag.value != null) {
				// The byte is sign-extended, so 0xff prints as 0xffffffff(-1).
				Logger.d(String.format(defaultLocale, " value_num=0x%02x(%d)", (int) tag.value[0], (int) tag.value[0]));
			}

		} else if (tag.length == 2) {
			// Display more information of 2 bytes length value.
			if (tag.value == null) {
				// In the case of no value, skip.
				return;
			}

			// Little endian
			int valueNum = (0x00FF & tag.value[0]);
			// Example: bytes 0x34, 0x12 give 0x1234.
			valueNum += ((0x00FF & tag.value[1]) << 8);
			Logger.d(String.format(defaultLocale, " value_num=0x%04x(%d)", valueNum, valueNum));
		}
	}
}
