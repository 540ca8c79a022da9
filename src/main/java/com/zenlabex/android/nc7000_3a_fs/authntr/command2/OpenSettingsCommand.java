/*
 * Parses and builds the TLV of an open-settings command. parseRequest reads raw bytes from
 * `response`, requires the open-settings command tag, keeps the full tag map, and takes
 * authenticatorIndex from the index tag when one exists. checkAuthenticatorIndex then rejects the
 * -1 default left when that tag was absent. buildOpenSettingsCommand writes authenticatorIndex and
 * the `entries` extensions inside a command tag and stores the result back into `response`.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvOpenSettingsParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class OpenSettingsCommand extends AbstractExtensionCodec {
    /**
     * Extensions appended by buildOpenSettingsCommand through writeExtensions. parseRequest does
     * not fill this list.
     */
    public List<Extension> entries = null;
    public byte[] response = null;
    public Map<Integer, Tag> tags;

    /**
     * -1 means no index tag has been parsed. checkAuthenticatorIndex rejects it.
     */
    public int authenticatorIndex = -1;

    /**
     * A null `response` and a missing command tag each raise FSException with code 1. Other
     * exceptions and AssertionErrors are wrapped with their own message.
     */
    public void parseRequest(Context context) throws FSException {
        try {
            TlvOpenSettingsParser parser = new TlvOpenSettingsParser();
            if (response == null) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03006),
                        1);
            }
            tags = parser.parse(Base64.encodeBase64URLSafeNoPaddingString(response)).getTags();
            Tag tcTagOpenSettingsCmd = tags.get(TagsEnum.TAG_UAFV1_OPEN_SETTINGS_CMD.id);
            if (tcTagOpenSettingsCmd == null) {
                throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03016,
                        TagsEnum.TAG_UAFV1_OPEN_SETTINGS_CMD.id),
                        1);
            }

            Tag tcTagAuthIndex = tags.get(TagsEnum.TAG_AUTHENTICATOR_INDEX.id);
            if (tcTagAuthIndex != null) {
                // Assigned only when the tag exists, so an absent tag leaves -1.
                authenticatorIndex = UnsignedUtil.encodeBytes(tcTagAuthIndex.value);
            }
        } catch (FSException fse) {
            throw fse;
        } catch (Exception | AssertionError e) {
            throw new FSException("IllegalArgumentException", e.getMessage(),
                    1);
        }
    }

    /**
     * Writes the index tag with a declared length of 2, then the extensions, then wraps both in
     * the command tag using the inner buffer's size. Unlike the response builders, it lets an
     * IOException propagate.
     */
    public byte[] buildOpenSettingsCommand() throws IOException {
        response = null;
        ByteArrayOutputStream baosResult = new ByteArrayOutputStream();
        baosResult.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        baosResult.write(UnsignedUtil.encodeInt(2));
        byte[] data = UnsignedUtil.encodeInt(authenticatorIndex);
        baosResult.write(data, 0, data.length);
        writeExtensions(baosResult, this.entries);
        ByteArrayOutputStream baosAll = new ByteArrayOutputStream();
        baosAll.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_OPEN_SETTINGS_CMD.id));
        baosAll.write(UnsignedUtil.encodeInt(baosResult.size()));
        baosAll.write(baosResult.toByteArray());
        response = baosAll.toByteArray();
        return response;
    }
    /**
     * Meant to follow parseRequest. It throws FSException code 1 while the index is still -1.
     */
    public void checkAuthenticatorIndex(Context context) throws  FSException {
        if (this.authenticatorIndex == -1) {
            throw new FSException("IllegalArgumentException",
                    context.getResources().getString(R.string.FS_EMSG_03013,
                            TagsEnum.TAG_AUTHENTICATOR_INDEX.id),
                    1);
        }
    }
}
