/*
 * Represents the GetInfo command, which is just an outer tag with an empty body. encode writes
 * that tag with length zero into encoded. validate parses encoded and accepts it only when the
 * GetInfo tag is present and its length is zero; otherwise it throws FSException with code 1.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvGetInfoParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetInfoCommand extends AbstractExtensionCodec {
  public byte[] encoded = null;

  /**
   * SneakyThrows lets checked exceptions pass even where the throws clause would not cover them.
   */
  @SneakyThrows
  public void validate(Context context) throws FSException {
    try {
      TlvGetInfoParser parser = new TlvGetInfoParser();
      if (encoded != null) {
        Tag dreg = parser.parse(Base64.encodeBase64URLSafeNoPaddingString(encoded)).getTags()
            .get(TagsEnum.TAG_UAFV1_GETINFO_CMD.id);
        if (dreg == null) {
          throw new FSException(
              "IllegalArgumentException",
              context.getString(R.string.FS_EMSG_03016, TagsEnum.TAG_UAFV1_GETINFO_CMD.id),
              1);
        }
        // Any nonzero body length is rejected, and that length is put into the message.
        if (dreg.length != 0) {
          throw new FSException(
              "IllegalArgumentException",
              context.getString(R.string.FS_EMSG_03010, dreg.length),
              1);
        }
      } else {
        // A null encoded fails before the parser is run.
        throw new FSException("IllegalArgumentException",
            context.getString(R.string.FS_EMSG_03006), 1);
      }

    } catch (FSException e) {
      throw e;
    } catch(Exception | AssertionError e) {
      throw new FSException("IllegalArgumentException", e.getMessage(), 1);
    }

  }

  public byte[] encode() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_GETINFO_CMD.id));
      bos.write(UnsignedUtil.encodeInt(0));
      // encoded is assigned only if the write finishes; otherwise it keeps its earlier value,
      // possibly null.
      this.encoded = bos.toByteArray();
    } catch(IOException e) {
    }
    return this.encoded;
  }

  // GetInfo carries no fields to check.
  public void checkFields(Context context) {}

}
