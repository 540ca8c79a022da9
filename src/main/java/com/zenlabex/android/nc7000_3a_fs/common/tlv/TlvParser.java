/*
 * Decodes an unpadded URL-safe Base64 token into bytes and hands them to the subclass's tlvParse,
 * which builds the Tags. addSubTags runs the same parsing over one tag's value and appends the
 * result to an existing list. addTagAndValue is the step subclasses use to read a tag's value
 * bytes. Each stream opened here is closed in a finally block.
 */
package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.DataInputStream;
import java.io.IOException;

abstract class TlvParser
{
	//
	// instance method
	//

	public Tags parse(String tlv_Token_b64u) throws IOException {
		Tags tags;
		DataInputStream closeable = null;
		try{
			ByteInputStream urrIStream = new ByteInputStream(Base64.decodeBase64URLSafeNoPaddingString(tlv_Token_b64u));
			// Assigned before parsing so the finally block closes the stream even when tlvParse
			// throws.
			closeable = urrIStream;
			tags = this.tlvParse(urrIStream);
		}finally{
			if (closeable != null) {
				closeable.close();
			}
		}

		return (tags);
	}

	public void addSubTags(Tags tags, Tag tag) throws IOException {
		DataInputStream closeable = null;
		try{
			ByteInputStream ByteInputStream = new ByteInputStream(tag.value);
			closeable = ByteInputStream;
			Tags subTags = tlvParse(ByteInputStream);
			tags.addAll(subTags);
		}finally{
			if (closeable != null) {
				closeable.close();
			}
		}
	}

	protected abstract Tags tlvParse(ByteInputStream urrIStream) throws IOException ;

	public void addTagAndValue(ByteInputStream byteInputStream, Tags tags, Tag tag) {
		// Reads tag.length bytes, so the length must already be set on the tag; the value is
		// filled in before the tag joins the list.
		tag.value = byteInputStream.read(tag.length);
		tags.add(tag);
	}
}

///////////////////////////////////////////////////////////////////////////////
// EOF.
