/*
 * Builds an open-settings response: a status tag with a 2-byte length, wrapped in a response tag
 * whose length is the inner buffer's size. The bytes are stored in `response` and returned.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OpenSettingsResponse extends AbstractExtensionCodec {
    /**
     * Set this before buildResponse. It is written unchanged as the status value.
     */
    public int statusCode;
    public byte[] response = null;

    public byte[] buildResponse() {
        // Cleared first, so a swallowed IOException makes the method return null.
        response = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            baos.write(UnsignedUtil.encodeInt(2));
            baos.write(UnsignedUtil.encodeInt(statusCode));

            ByteArrayOutputStream baosAll = new ByteArrayOutputStream();
            baosAll.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE.id));
            baosAll.write(UnsignedUtil.encodeInt(baos.size()));
            baosAll.write(baos.toByteArray());

            response = baosAll.toByteArray();
        } catch (IOException ioe) {
        }

        return response;
    }
}
