/*
 * Holds the fields of a register command and converts them to and from a nested tag-length-value
 * byte layout. parse turns the encoded bytes into a tag map, requires the outer register command
 * tag, and copies each known field tag into the public fields through loadTags. encode does the
 * reverse: it writes each set field as tag, length and value into an inner buffer, then wraps that
 * buffer in the register command tag. validate checks the fields after either path and stops at
 * the first failed check. Errors surface as FSException, which parse throws without declaring it.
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
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterCommand extends AbstractExtensionCodec {

    /**
     * Input to parse and output of encode; encode overwrites it with each new result.
     */
    public byte[] encoded = null;
    public Map<Integer, Tag> tags;
    /**
     * -1 marks the index as unset, and validate rejects that value.
     */
    public int authenticatorIndex = -1;
    public String appId = null;
    public String finalChallenge = null;
    /**
     * Raw form of finalChallenge; loadTags sets it, and encode rebuilds it from the Base64 string.
     */
    public byte[] finalChallengeBytes;
    public String username = null;
    /**
     * Stays -1 unless a tag supplies it, yet encode writes it either way.
     */
    public int attestationType = -1;

    public String accessToken = null;
    public byte[] accessTokenBytes;

    public List<Extension> extensions = new ArrayList<Extension>();

    // Constructor.
    public RegisterCommand() {
    }

    /**
     * Each missing tag leaves its field at the default, so a later validate call reports it as
     * absent rather than this method failing.
     */
    private void loadTags(final Map<Integer, Tag> tags) throws IOException {
        Tag tagAuthIndex = tags.get(Integer.valueOf(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        Tag tagAppId = tags.get(Integer.valueOf(TagsEnum.TAG_APPID.id));
        Tag tagChallenge = tags.get(Integer.valueOf(TagsEnum.TAG_FINAL_CHALLENGE.id));
        Tag tagUsername = tags.get(Integer.valueOf(TagsEnum.TAG_USERNAME.id));
        Tag tagAttestationType = tags.get(Integer.valueOf(TagsEnum.TAG_ATTESTATION_TYPE.id));
        Tag tagAccessToken = tags.get(Integer.valueOf(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id));

        if (tagAuthIndex != null) {
            // Only the first byte of the tag value is read.
            authenticatorIndex = tagAuthIndex.value[0];
        }
        if (tagAppId != null) {
            appId = new String(tagAppId.value, Charset.forName("UTF-8"));
        }
        if (tagChallenge != null) {
            // The challenge is kept twice, as unpadded URL-safe Base64 text for callers and as raw
            // bytes for length checks and encoding.
            finalChallenge = Base64.encodeBase64URLSafeNoPaddingString(tagChallenge.value);
            finalChallengeBytes = tagChallenge.value;
        }
        if (tagUsername != null) {
            username = new String(tagUsername.value, Charset.forName("UTF-8"));
        }
        if (tagAttestationType != null) {
            // The two value bytes are read as a UAFV1 unsigned 16-bit number.
            attestationType = UnsignedUtil.read_UAFV1_UINT16(new ByteInputStream(tagAttestationType.value));
        }
        if (tagAccessToken != null) {
            accessToken = Base64.encodeBase64URLSafeNoPaddingString(tagAccessToken.value);
            accessTokenBytes = tagAccessToken.value;
        }
    }

    // DECODE
    public void parse(Context context) {
        // The inner try sorts failures into FSException; the outer one rethrows that exception
        // without a throws clause.
        try {
            try {

                TlvAssertionParser parser = new TlvAssertionParser();
                if (encoded == null) {
                    // Parsing needs encoded to be set first; without it this fails with error code
                    // 1.
                    throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_03006), 1);
                } else {
                    // The bytes go through URL-safe Base64 text because this parser overload takes
                    // a string.
                    tags = parser.parse(Base64.encodeBase64URLSafeNoPaddingString(encoded)).getTags();
                }
                // The outer command tag must be present; the field tags are then read from the
                // same map by loadTags.
                Tag uafv1RegisterCmd = tags.get(TagsEnum.TAG_UAFV1_REGISTER_CMD.id);
                if (uafv1RegisterCmd == null) { // check CMD in Message
                    throw new FSException("IllegalArgumentException", context.getResources().getString(R.string.FS_EMSG_03016, TagsEnum.TAG_UAFV1_REGISTER_CMD.id), 1);
                }
                loadTags(tags);

            } catch (FSException e) {
                // An FSException passes through unchanged, so its message and code survive.
                throw e;
            } catch (Exception | AssertionError e) {
                // Any other exception or assertion error becomes an FSException with code 1 that
                // carries the original message.
                throw new FSException("IllegalArgumentException", e.getMessage(), 1);
            }
        } catch (Throwable thrown) {
            // FSException is passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    // ENCODE
    public byte[] encode() throws IOException {
        // writer collects the inner body, and parent receives the outer tag header once the body
        // length is known.
        ByteArrayOutputStream parent = new ByteArrayOutputStream();
        ByteArrayOutputStream writer = new ByteArrayOutputStream();

        writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        writer.write(UnsignedUtil.encodeInt(1));
        // OutputStream.write(int) keeps only the low 8 bits, so an index of 3 becomes the single
        // byte 3, and the unset value -1 becomes 0xFF.
        writer.write(authenticatorIndex);

        if (appId != null) {
            byte[] appIdBytes = appId.getBytes(Charset.forName("UTF-8"));
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_APPID.id));
            // The length is the count of UTF-8 bytes, so it matches the written bytes.
            writer.write(UnsignedUtil.encodeInt(appIdBytes.length));
            writer.write(appIdBytes);
        }

        if (finalChallenge != null) {
            // The Base64 string is the source here, so any change to finalChallenge since parse
            // reaches the output.
            finalChallengeBytes = Base64.decodeBase64URLSafeNoPaddingString(finalChallenge);
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_FINAL_CHALLENGE.id));
            writer.write(UnsignedUtil.encodeInt(finalChallengeBytes.length));
            writer.write(finalChallengeBytes);
        }

        if (username != null) {
            byte[] usernameBytes = username.getBytes(Charset.forName("UTF-8"));
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_USERNAME.id));
            writer.write(UnsignedUtil.encodeInt(usernameBytes.length));
            writer.write(usernameBytes);
        }

        // The attestation type is written even when unset, with a declared length of 2.
        writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ATTESTATION_TYPE.id));
        writer.write(UnsignedUtil.encodeInt(2));
        writer.write(UnsignedUtil.encodeInt(attestationType));

        if (accessToken != null) {
            accessTokenBytes = Base64.decodeBase64URLSafeNoPaddingString(accessToken);
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id));
            writer.write(UnsignedUtil.encodeInt(accessTokenBytes.length));
            writer.write(accessTokenBytes);
        }

        // Extensions follow the fixed fields inside the same body.
        writeExtensions(writer, extensions);

        // CMD TAG
        parent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_REGISTER_CMD.id));
        // The outer length is the body size, so a 40-byte body is written as the command tag, then
        // 40, then those 40 bytes.
        parent.write(UnsignedUtil.encodeInt(writer.toByteArray().length));
        parent.write(writer.toByteArray());

        encoded = parent.toByteArray();
        return encoded;
    }

    // VALIDATE
    public void validate(Context context) throws FSException {
        // validate expects either parse or encode to have run, because the byte-array checks read
        // finalChallengeBytes and accessTokenBytes, which only those methods fill.
        if (authenticatorIndex == -1) {
            throw new FSException("IllegalArgumentException",
                    context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_AUTHENTICATOR_INDEX.id), 1);
        }

        // Each field's null check comes before its length check, so an absent field reports
        // message 03013 rather than the length message 03015.
        for (ValueCheckSpec valueCheckSpec : new ValueCheckSpec[]{
                new ValueCheckSpec(new CheckNull(appId), 1,
                        context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_APPID.id)),
                new ValueCheckSpec(new CheckLength(appId, 1, 512), 1,
                        context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_APPID.id, appId)),

                new ValueCheckSpec(new CheckNull(finalChallenge), 1,
                        context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_FINAL_CHALLENGE.id)),
                new ValueCheckSpec(new CheckLength(finalChallengeBytes, 1, 32), 1,
                        context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_FINAL_CHALLENGE.id, finalChallenge)),

                new ValueCheckSpec(new CheckNull(username), 1,
                        context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_USERNAME.id)),
                new ValueCheckSpec(new CheckLength(username, 1, 128), 1,
                        context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_USERNAME.id, username)),

                new ValueCheckSpec(new CheckNull(accessToken), 1,
                        context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id)),
                new ValueCheckSpec(new CheckLength(accessTokenBytes, 1, 32), 1,
                        context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id, accessToken))
        }) {
            // The first failed check throws and ends validation, so only one problem is reported
            // per call.
            if (!valueCheckSpec.checker.check()) {
                throw new FSException("IllegalArgumentException", valueCheckSpec.errorMsg, valueCheckSpec.errorCode);
            }
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure lets a checked exception leave through this cast; the RuntimeException
        // return type lets callers write throw so the compiler treats the path as ending.
        throw (T) thrown;
    }

}
