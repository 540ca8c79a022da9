/*
 * Encodes and decodes the UAF sign-command response as nested TLV. toBytes builds one outer
 * TAG_UAFV1_SIGN_CMD_RESPONSE tag that wraps the status code, the optional assertion and
 * key-handle tags taken from the tags map, and then the extensions. parseResponse reads encoded
 * back into statusCode, tags and extensions. The two methods share the public fields, so encoded
 * must be set before parseResponse, and statusCode (plus tags, if wanted) before toBytes. Any
 * parse failure surfaces as an FSException.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.ByteInputStream;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvAssertionParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignResponse extends AbstractExtensionCodec {
    /**
     * Holds the last result of toBytes, or the input bytes that parseResponse reads.
     */
    public byte[] encoded = null;
    /**
     * Tag map keyed by tag id. toBytes reads only the assertion and key-handle entries from it,
     * and parseResponse replaces it with every tag the parser returned.
     */
    public Map<Integer, Tag> tags = null;
    public int statusCode = 0;
    /**
     * parseResponse appends to this list instead of replacing it, so repeated parses on one object
     * accumulate entries.
     */
    public List<Extension> extensions = new ArrayList();

    public static void writeExtensions(ByteArrayOutputStream token, List<Extension> extensions) {
        AbstractExtensionCodec.writeExtensions(token, extensions);
    }

    public byte[] toBytes() {
        // Reset first, so an IOException partway through returns an empty array rather than an
        // older encoding.
        this.encoded = new byte[0];
        ByteArrayOutputStream tagSequence = new ByteArrayOutputStream();
        try {
            tagSequence.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            // The status tag always declares length 2, and its value is written with encodeInt
            // like the tag ids and lengths.
            tagSequence.write(UnsignedUtil.encodeInt(2));
            tagSequence.write(UnsignedUtil.encodeInt(this.statusCode));
            // Without a tag map, only the status code and the extensions are written.
            if (this.tags != null) {
                Tag reStatus = this.tags.get(Integer.valueOf(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                Tag reAuthNo = this.tags.get(Integer.valueOf(TagsEnum.TAG_KEYHANDLE.id));
                if (reStatus != null) {
                    tagSequence.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                    tagSequence.write(UnsignedUtil.encodeInt(reStatus.length));
                    tagSequence.write(reStatus.value);
                }
                if (reAuthNo != null) {
                    tagSequence.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE.id));
                    tagSequence.write(UnsignedUtil.encodeInt(reAuthNo.length));
                    tagSequence.write(reAuthNo.value);
                }
            }
            // Extensions follow the optional tags inside the same inner sequence, before the outer
            // header is built around it.
            writeExtensions(tagSequence, this.extensions);
            ByteArrayOutputStream token = new ByteArrayOutputStream();
            token.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id));
            // The outer length is the byte count of the whole inner sequence, so the inner
            // sequence must be complete before this line.
            token.write(UnsignedUtil.encodeInt(tagSequence.size()));
            token.write(tagSequence.toByteArray());
            this.encoded = token.toByteArray();
        } catch (IOException e) {
        }
        return this.encoded;
    }

    public void parseResponse(Context context) throws FSException {
        try {
            try {
                TlvAssertionParser parser = new TlvAssertionParser();
                ByteInputStream bis = new ByteInputStream(this.encoded);
                // The outer response tag and the status tag are both looked up in the single map
                // the parser returns. If either is missing, an FSException with code 2003 is
                // raised.
                Map<Integer, Tag> objectTlvs = parser.parse(bis, false).getTags();
                Tag signCmdResponseTlv = objectTlvs.get(Integer.valueOf(TagsEnum.TAG_UAFV1_SIGN_CMD_RESPONSE.id));
                if (signCmdResponseTlv == null) {
                    throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011), 2003);
                }
                Tag statusCodeTlv = objectTlvs.get(Integer.valueOf(TagsEnum.TAG_STATUS_CODE.id));
                if (statusCodeTlv == null) {
                    throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011), 2003);
                }
                // The status value is read from the tag's own bytes as a UAF v1 16-bit unsigned
                // integer.
                this.statusCode = UnsignedUtil.read_UAFV1_UINT16(new ByteInputStream(statusCodeTlv.value));
                this.tags = objectTlvs;
                // Only the non-critical extension tag is examined. A null result from
                // parseExtension is dropped.
                Tag extensionNonCriticalTlv = objectTlvs.get(Integer.valueOf(TagsEnum.TAG_EXTENSION_NON_CRITICAL.id));
                if (extensionNonCriticalTlv != null) {
                    Extension ext = parseExtension(parser, extensionNonCriticalTlv);
                    if (ext != null) {
                        this.extensions.add(ext);
                    }
                }
            } catch (FSException e) {
                // An FSException passes through unchanged, keeping its message and code. Any other
                // exception or AssertionError becomes the generic code 2003 FSException.
                throw e;
            } catch (Exception | AssertionError e2) {
                throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011), 2003);
            }
        } catch (Throwable th) {
            // rethrow lets the Throwable escape unwrapped without a throws clause for it.
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is.
        throw (T) thrown;
    }
}
