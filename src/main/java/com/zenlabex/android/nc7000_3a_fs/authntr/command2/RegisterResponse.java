/*
 * Reads and builds the response to a register command as nested tag-length-value bytes. parse
 * needs the outer response tag and a status code tag. It reads the status as an unsigned 16-bit
 * number, keeps the whole tag map, and collects one non-critical extension if present. encode
 * writes the status, copies the assertion and key handle tags from that stored map, appends
 * extensions, and wraps the result in the outer response tag. Every parse failure becomes an
 * FSException with code 2003.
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

// CMD_RESP::RegisterResponse
public class RegisterResponse extends AbstractExtensionCodec {

    /**
     * encode replaces this with its result, even when writing fails.
     */
    public byte[] encoded = null;

    /**
     * Filled by parse, then read by encode to copy the assertion and key handle tags unchanged.
     */
    public Map<Integer, Tag> tags = null;
    public int status;

    public List<Extension> extensions = new ArrayList<>();

    // Constructor.
    public RegisterResponse() {
    }

    /**
     * Delegates to the shared codec so callers can reach it through this class.
     */
    public static void writeExtensions(ByteArrayOutputStream stream, List<Extension> list) {
        AbstractExtensionCodec.writeExtensions(stream, list);
    }

    // DECODE
    public void parse(Context context) throws FSException {
        try {
            try {
                TlvAssertionParser parser = new TlvAssertionParser();
                ByteInputStream tlvAssertion = new ByteInputStream(encoded);
                // The whole byte array is read from a stream.
                Map<Integer, Tag> parsedTags = parser.parse(tlvAssertion, true).getTags();

                // Without the outer response tag the message is rejected with code 2003.
                Tag uafv1RegisterCmdResponse = parsedTags.get(TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id);
                if (uafv1RegisterCmdResponse == null) { // check CMD in Message
                    throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02011), 2003);
                }

                // A response with no status code counts as malformed, with the same error as a
                // missing outer tag.
                Tag tagStatusCode = parsedTags.get(TagsEnum.TAG_STATUS_CODE.id);
                if (tagStatusCode == null) {
                    throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02011), 2003);
                }

                // status
                status = UnsignedUtil.read_UAFV1_UINT16(new ByteInputStream(tagStatusCode.value));
                // The map is stored only after both required tags are found, so a failed parse
                // leaves tags unchanged.
                this.tags = parsedTags;

                // Only one non-critical extension tag is read here; a null result from
                // parseExtension adds nothing.
                Tag extension = parsedTags.get(TagsEnum.TAG_EXTENSION_NON_CRITICAL.id);
                if (extension != null) {
                    Extension ext = parseExtension(parser, extension);
                    if (ext != null) {
                        extensions.add(ext);
                    }
                }

            } catch (FSException e) {
                // FSException passes through so its code 2003 and message survive.
                throw e;
            } catch (Exception | AssertionError e) {
                // Any other failure gets the generic message 02011 and code 2003, and the original
                // message is dropped.
                throw new FSException("IOException", context.getResources().getString(R.string.FS_EMSG_02011), 2003);
            }
        } catch (Throwable thrown) {
            // FSException is passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    // ENCODE
    public byte[] encode() {
        // Reset first, so this field never keeps an older encoding after an encode call.
        encoded = new byte[0];

        ByteArrayOutputStream childWriter = new ByteArrayOutputStream();
        ByteArrayOutputStream parentWriter = new ByteArrayOutputStream();

        try {
            // status
            childWriter.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            childWriter.write(UnsignedUtil.encodeInt(2));
            // The status is written with a declared length of 2.
            childWriter.write(UnsignedUtil.encodeInt(status));

            // AUTHENTICATOR_ASSERTION, KEYHANDLE
            if (tags != null) {
                Tag authAssertionTag = tags.get(Integer.valueOf(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                Tag keyHandleTag = tags.get(Integer.valueOf(TagsEnum.TAG_KEYHANDLE.id));

                // AUTHENTICATOR_ASSERTION
                if (authAssertionTag != null) {
                    childWriter.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id));
                    // The stored tag length and value are reused as they are, so the copied bytes
                    // match what was parsed.
                    childWriter.write(UnsignedUtil.encodeInt(authAssertionTag.length));
                    childWriter.write(authAssertionTag.value);
                }
                // KEYHANDLE
                if (keyHandleTag != null) {
                    childWriter.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE.id));
                    childWriter.write(UnsignedUtil.encodeInt(keyHandleTag.length));
                    childWriter.write(keyHandleTag.value);
                }
            }

            AbstractExtensionCodec.writeExtensions(childWriter, extensions);

            // TAG_UAFV1_REGISTER_CMD_RESPONSE
            parentWriter.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_REGISTER_CMD_RESPONSE.id));
            // size() equals the buffered byte count, so it is the body length.
            parentWriter.write(UnsignedUtil.encodeInt(childWriter.size()));
            parentWriter.write(childWriter.toByteArray());

        } catch (IOException e) {
            // do nothing
        }
        // ByteArrayOutputStream does not actually throw on write, so this returns whatever was
        // buffered, with the outer header last.
        encoded = parentWriter.toByteArray();
        return encoded;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure lets the checked exception escape through this cast; the RuntimeException return
        // type lets callers write throw.
        throw (T) thrown;
    }

}
