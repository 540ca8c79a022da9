/*
 * Holds a deregister command both as fields and as TLV bytes, and converts between the two.
 * parseFrom runs encoded through the deregister parser, requires the outer deregister tag, then
 * copies the index, app id, key id and access token into fields. encode does the reverse: it
 * writes the index, the optional fields and the extensions inside one outer deregister tag and
 * stores the result back in encoded. validate checks the fields, so it belongs after parseFrom or
 * after the fields have been set directly.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvDeregisterParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckLength;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckNull;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;


import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class DeregisterCommand extends AbstractExtensionCodec {
  /**
   * Input to parseFrom and output of encode.
   */
  public byte[] encoded = null;

  /**
   * The value -1 marks the index as unset, and validate rejects it.
   */
  public int authenticatorIndex = -1;
  public String appId = null;
  public String keyId = null;
  public String accessToken = null;
  /**
   * Raw token bytes, kept in step with accessToken by applyTags and encode; validate checks their
   * length.
   */
  public byte[] accessTokenBytes;
  public List<Extension> extensions = null;

  /**
   * Full tag map from the last parseFrom.
   */
  public Map<Integer, Tag> tags;

  /**
   * A field whose tag is absent keeps its previous value; it is not reset.
   */
  private void applyTags(Map<Integer, Tag> tags) {
    final Tag authni = tags.get(TagsEnum.TAG_AUTHENTICATOR_INDEX.id);
    final Tag appidt = tags.get(TagsEnum.TAG_APPID.id);
    final Tag keyid = tags.get(TagsEnum.TAG_KEYID.id);
    final Tag keyHndlToken = tags.get(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id);

    // Only the first value byte is used, and Java bytes are signed, so 0x80 becomes -128.
    if (authni != null)
      this.authenticatorIndex = authni.value[0];

    if (appidt != null)
      this.appId = new String(appidt.value, Charset.forName("UTF-8"));

    if (keyid != null)
      this.keyId = new String(keyid.value, Charset.forName("UTF-8"));

    if (keyHndlToken != null) {
      // The token is kept both as a URL-safe Base64 string and as raw bytes, for encode and
      // validate respectively.
      this.accessToken = Base64.encodeBase64URLSafeNoPaddingString(keyHndlToken.value);
      this.accessTokenBytes = keyHndlToken.value;
    }
  }

  /**
   * SneakyThrows lets the checked FSException escape even though the method declares no throws
   * clause.
   */
  @SneakyThrows
  public void parseFrom(Context context) {
    try {
      TlvDeregisterParser parser = new TlvDeregisterParser();
      if (encoded != null) {
        this.tags = parser.parse(Base64.encodeBase64URLSafeNoPaddingString(encoded)).getTags();
        Tag dreg = tags.get(TagsEnum.TAG_UAFV1_DEREGISTER_CMD.id);
        // A payload without the outer deregister tag is rejected, and the message names the
        // expected tag id.
        if (dreg == null) {
          throw new FSException(
              "IllegalArgumentException",
              context.getResources().getString(R.string.FS_EMSG_03016, TagsEnum.TAG_UAFV1_DEREGISTER_CMD.id),
              1);
        }
        // Fields are filled from the whole tag map, not from the deregister tag's children.
        applyTags(this.tags);
      } else {
        // A null encoded is rejected before any parsing is attempted.
        throw new FSException("IllegalArgumentException",
            context.getResources().getString(R.string.FS_EMSG_03006), 1);
      }

    } catch (FSException e) {
      // FSException is rethrown unchanged so its own message and code survive.
      throw e;
    } catch(AssertionError | Exception e) {
      // Any other exception or assertion failure raised while parsing is wrapped with code 1,
      // keeping its message.
      throw new FSException("IllegalArgumentException", e.getMessage(), 1);
    }
  }

  public byte[] encode() throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
    // The index record declares length 1, and write(int) emits only the low 8 bits of
    // authenticatorIndex.
    bos.write(UnsignedUtil.encodeInt(1));
    bos.write(authenticatorIndex);

    if (appId != null) {
      final byte[] appIdBytes = appId.getBytes(Charset.forName("UTF-8"));
      bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_APPID.id));
      bos.write(UnsignedUtil.encodeInt(appIdBytes.length));
      bos.write(appIdBytes);
    }

    if (keyId != null) {
      final byte[] keyIdBytes = keyId.getBytes(Charset.forName("UTF-8"));
      bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYID.id));
      bos.write(UnsignedUtil.encodeInt(keyIdBytes.length));
      bos.write(keyIdBytes);
    }

    if (accessToken != null) {
      // accessTokenBytes is re-derived from the string, so the string is what gets encoded.
      this.accessTokenBytes=Base64.decodeBase64URLSafeNoPaddingString(accessToken);
      bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id));
      bos.write(UnsignedUtil.encodeInt(accessTokenBytes.length));
      bos.write(accessTokenBytes);
    }
    // Extensions follow the fixed fields inside the same body.
    writeExtensions(bos, this.extensions);

    // The outer tag and length are written only once the body is complete, so the length covers
    // every inner record.
    outputStream.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_DEREGISTER_CMD.id));
    outputStream.write(UnsignedUtil.encodeInt(bos.size()));
    outputStream.write(bos.toByteArray());

    this.encoded = outputStream.toByteArray();
    return this.encoded;
  }

  public void validate(Context context)
      throws FSException {
    // The index is an int, so it is checked here on its own before the array of null and length
    // specs.
    if (this.authenticatorIndex == -1) {
      throw new FSException(
          "IllegalArgumentException",
          context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_AUTHENTICATOR_INDEX.id),
          1);
    }
    // For each field the null check comes before its length check, so a null value fails with the
    // missing-tag message first. All messages are built before any check runs.
    final ValueCheckSpec[] cs = {
        new ValueCheckSpec(new CheckNull(this.appId), 1,
            context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_APPID.id)),
        new ValueCheckSpec(new CheckLength(this.appId, 1, 512), 1,
            context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_APPID.id, this.appId)),
        new ValueCheckSpec(new CheckNull(this.keyId), 1,
            context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_KEYID.id)),
        new ValueCheckSpec(new CheckLength(this.keyId, 1, -1), 1,
            context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_KEYID.id, this.keyId)),
        new ValueCheckSpec(new CheckNull(this.accessToken), 1,
            context.getResources().getString(R.string.FS_EMSG_03013, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id)),
        new ValueCheckSpec(new CheckLength(this.accessTokenBytes, 1, 32), 1,
            context.getResources().getString(R.string.FS_EMSG_03015, TagsEnum.TAG_KEYHANDLE_ACCESS_TOKEN.id, this.accessToken)),
    };
    // Specs run in array order, and the first failure throws with its message and code.
    for (ValueCheckSpec c : cs) {
      if (!c.checker.check()) {
        throw new FSException("IllegalArgumentException", c.errorMsg, c.errorCode);
      }
    }
  }

}
