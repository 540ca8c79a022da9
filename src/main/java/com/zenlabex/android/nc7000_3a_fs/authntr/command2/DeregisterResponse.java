/*
 * Encodes a deregister response as an outer response tag that wraps a single status code record.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeregisterResponse extends AbstractExtensionCodec {
  public byte[] encoded = null;
  public int statusCode;

  public byte[] encode() {
    // encoded starts out empty, so if writing throws, an empty array is returned rather than
    // earlier bytes.
    this.encoded = new byte[0];
    try {
      ByteArrayOutputStream bosStatus = new ByteArrayOutputStream();
      bosStatus.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
      // The status record declares a fixed length of 2 for the encoded statusCode.
      bosStatus.write(UnsignedUtil.encodeInt(2));
      bosStatus.write(UnsignedUtil.encodeInt(statusCode));

      ByteArrayOutputStream bosAll = new ByteArrayOutputStream();
      bosAll.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_DEREGISTER_CMD_RESPONSE.id));
      bosAll.write(UnsignedUtil.encodeInt(bosStatus.size()));
      bosAll.write(bosStatus.toByteArray());
      this.encoded = bosAll.toByteArray();
    } catch(IOException e) {
    }
    return this.encoded;
  }

}
