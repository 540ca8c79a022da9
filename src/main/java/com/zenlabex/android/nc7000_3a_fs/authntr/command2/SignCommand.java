/*
 * Holds the fields of a sign command and converts them to and from nested tag-length-value bytes.
 * parse requires the outer sign command tag and then fills the fields from the tag map through
 * loadFields. A repeated key handle tag is gathered from its siblings into a list of strings.
 * encode writes each set field and one key handle tag per list entry into an inner buffer, then
 * wraps that buffer in the sign command tag. validate stops at the first failed check.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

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

// CMD::SignCommand
public class SignCommand extends AbstractExtensionCodec {

    /**
     * Input to parse and output of encode.
     */
    public byte[] encoded = null;

    public Map<Integer, Tag> tags;
    /**
     * -1 means the index was not supplied, and validate rejects it.
     */
    public int authenticatorIndex = -1;
    public String appId = null;
    public String finalChallenge = null;
    /**
     * Raw challenge bytes; loadFields sets them, and encode rebuilds them from finalChallenge.
     */
    public byte[] finalChallengeBytes;
    /**
     * Kept as raw bytes and written back unchanged.
     */
    public byte[] transactionContent = null;
    public String accessToken = null;
    public byte[] accessTokenBytes;
    /**
     * Stays null unless a key handle tag is parsed or a caller sets it.
     */
    public List<String> keyHandles = null;
    /**
     * Starts as null, unlike the register classes, so a caller must supply a list before encoding.
     */
    public List<Extension> extensions = null;

    // Constructor.
    public SignCommand() {
    }

    /**
     * The first key handle comes from the tag itself and the rest from its siblings list, so three
     * key handle tags give a list of three strings in that order.
     */
    private List<String> readTagStrings(Tag tagKeyHandle) {
        List<String> keyHandles = new ArrayList<String>();
        // Each key handle value is read as UTF-8 text.
        keyHandles.add(new String(tagKeyHandle.value, Charset.forName("UTF-8")));

        List<Tag> siblings = tagKeyHandle.siblings;
        if (siblings != null) {
            for (Tag sibling : siblings) {
                keyHandles.add(new String(sibling.value, Charset.forName("UTF-8")));
            }
        }
        return keyHandles;
    }

    /**
     * A missing tag leaves its field at the default so validate can report it.
     */
    private void loadFields(final Map<Integer, Tag> tags) {
        Tag tagAuthIndex = tags.get(Integer.valueOf(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        Tag tagAppId = tags.get(Integer.valueOf(TagsEnum.TAG_APPID.id));
        Tag tagChallenge = tags.get(Integer.valueOf(TagsEnum.TAG_FINAL_CHALLENGE.id));
        Tag tagTransaction = tags.get(Integer.valueOf(TagsEnum.TAG_TRANSACTION_CONTENT.id));
        Tag tagAccessToken = tags.get(Integer.valueOf(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id));
        Tag tagKeyHandle = tags.get(Integer.valueOf(TagsEnum.TAG_KEYHANDLE.id));

        if (tagAuthIndex != null) {
            // Only the first byte of the tag value is used.
            authenticatorIndex = tagAuthIndex.value[0];
        }
        if (tagAppId != null) {
            appId = new String(tagAppId.value, Charset.forName("UTF-8"));
        }
        if (tagChallenge != null) {
            // The challenge is kept both as unpadded URL-safe Base64 text and as raw bytes.
            finalChallenge = Base64.encodeBase64URLSafeNoPaddingString(tagChallenge.value);
            finalChallengeBytes = tagChallenge.value;
        }
        if (tagTransaction != null) {
            transactionContent = tagTransaction.value;
        }

        if (tagAccessToken != null) {
            accessToken = Base64.encodeBase64URLSafeNoPaddingString(tagAccessToken.value);
            accessTokenBytes = tagAccessToken.value;
        }
        if (tagKeyHandle != null) {
            keyHandles = readTagStrings(tagKeyHandle);
        }
    }

    // DECODE
    public void parse(Context context) {
        try {
            try {
                // The inner try turns other failures into FSException; the outer try rethrows
                // without a throws clause.
                TlvAssertionParser parser = new TlvAssertionParser();
                if (encoded == null) {
                    // A null encoded array fails with code 1 before any parsing.
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03006), 1);
                } else {
                    // The bytes are passed as URL-safe Base64 text because this parser overload
                    // takes a string.
                    tags = parser.parse(Base64.encodeBase64URLSafeNoPaddingString(encoded)).getTags();
                }
                // The outer sign command tag must be present; field tags are read from the same
                // map.
                Tag uafv1RegisterCmd = tags.get(TagsEnum.TAG_UAFV1_SIGN_CMD.id);
                if (uafv1RegisterCmd == null) { // check CMD in Message
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03016, TagsEnum.TAG_UAFV1_SIGN_CMD.id), 1);
                }
                loadFields(tags);

            } catch (FSException e) {
                throw e;
            } catch (Exception | AssertionError e) {
                // Other exceptions become FSException code 1 carrying their original message.
                throw new FSException("IllegalArgumentException", e.getMessage(), 1);
            }
        } catch (Throwable thrown) {
            // FSException is passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    // ENCODE
    public byte[] encode() throws IOException {
        // writer holds the inner body, and parent receives the outer header once the body length
        // is known.
        ByteArrayOutputStream parent = new ByteArrayOutputStream();
        ByteArrayOutputStream writer = new ByteArrayOutputStream();

        writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        writer.write(UnsignedUtil.encodeInt(1));
        // Only the low 8 bits of the index are written.
        writer.write(authenticatorIndex);

        if (appId != null) {
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_APPID.id));
            writer.write(UnsignedUtil.encodeInt(appId.getBytes(Charset.forName("UTF-8")).length));
            writer.write(appId.getBytes(Charset.forName("UTF-8")));
        }

        if (finalChallenge != null) {
            // The Base64 string is the source, so a changed finalChallenge is what gets written.
            finalChallengeBytes = Base64.decodeBase64URLSafeNoPaddingString(finalChallenge);
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_FINAL_CHALLENGE.id));
            writer.write(UnsignedUtil.encodeInt(finalChallengeBytes.length));
            writer.write(finalChallengeBytes);
        }

        if (transactionContent != null) {
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_TRANSACTION_CONTENT.id));
            writer.write(UnsignedUtil.encodeInt(transactionContent.length));
            writer.write(transactionContent);
        }

        if (accessToken != null) {
            accessTokenBytes = Base64.decodeBase64URLSafeNoPaddingString(accessToken);
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id));
            writer.write(UnsignedUtil.encodeInt(accessTokenBytes.length));
            writer.write(accessTokenBytes);
        }

        // Each key handle is written as its own tag, in list order, which parse later gathers back
        // as siblings.
        for (String keyHandle : keyHandles) {
            writer.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE.id));
            writer.write(UnsignedUtil.encodeInt(keyHandle.length()));
            writer.write(keyHandle.getBytes(Charset.forName("UTF-8")));
        }

        writeExtensions(writer, extensions);

        // CMD TAG
        parent.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_SIGN_CMD.id));
        // The outer length equals the inner body size.
        parent.write(UnsignedUtil.encodeInt(writer.size()));
        parent.write(writer.toByteArray());

        // The result is stored so that encoded always holds the latest encoding.
        encoded = parent.toByteArray();
        return encoded;
    }

    // VALIDATE
    public void validate(Context context) throws FSException {
        // The index must have been set by parse or by a caller.
        if (authenticatorIndex == -1) {
            throw new FSException("IllegalArgumentException",
                    context.getString(R.string.FS_EMSG_03013, TagsEnum.TAG_AUTHENTICATOR_INDEX.id), 1);
        }
        // Null checks come before length checks. The byte-length checks read arrays that only
        // parse or encode fill, so run one of those first.
        for (ValueCheckSpec valueCheckSpec : new ValueCheckSpec[]{
                new ValueCheckSpec(new CheckNull(appId), 1,
                        context.getString(R.string.FS_EMSG_03013, TagsEnum.TAG_APPID.id)),
                new ValueCheckSpec(new CheckLength(appId, 1, 512), 1,
                        context.getString(R.string.FS_EMSG_03015, TagsEnum.TAG_APPID.id, appId)),

                new ValueCheckSpec(new CheckNull(finalChallenge), 1,
                        context.getString(R.string.FS_EMSG_03013, TagsEnum.TAG_FINAL_CHALLENGE.id)),
                new ValueCheckSpec(new CheckLength(finalChallengeBytes, 1, 32), 1,
                        context.getString(R.string.FS_EMSG_03015, TagsEnum.TAG_FINAL_CHALLENGE.id, finalChallenge)),

                new ValueCheckSpec(new CheckNull(accessToken), 1,
                        context.getString(R.string.FS_EMSG_03013, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id)),
                new ValueCheckSpec(new CheckLength(accessTokenBytes, 1, 32), 1,
                        context.getString(R.string.FS_EMSG_03015, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id, accessToken)),

                new ValueCheckSpec(new CheckNull(keyHandles), 1,
                        context.getString(R.string.FS_EMSG_03013, TagsEnum.TAG_KEYHANDLE.id)),

        }) {
            // The first failing check throws its message with code 1 and stops validation.
            if (!valueCheckSpec.checker.check()) {
                throw new FSException("IllegalArgumentException", valueCheckSpec.errorMsg, valueCheckSpec.errorCode);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure lets the checked exception pass through this cast unchecked; the return type
        // lets callers write throw.
        throw (T) thrown;
    }

}
