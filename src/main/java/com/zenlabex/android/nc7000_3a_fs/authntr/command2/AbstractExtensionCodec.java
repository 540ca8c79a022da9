/*
 * Encodes and decodes extension entries as nested tag-length-value records for the command classes
 * that extend this one. writeExtensions appends one outer record per extension to a caller's
 * stream. Each outer record is tagged critical or non-critical by the fail-if-unknown flag and
 * wraps an id record and a data record. parseExtension works the other way: it hands a tag's raw
 * value to a TLV parser as URL-safe Base64 and reads the id and data back. Both directions treat
 * id and data as UTF-8 text.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvAssertionParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

abstract class AbstractExtensionCodec {
  public static void writeExtensions(final ByteArrayOutputStream tagBytes,
                                       List<Extension> extensions) {
    // A null stream or list writes nothing, so a command with no extensions encodes with no
    // extension section at all.
    if (tagBytes == null || extensions == null) {
      return;
    }
    for (Extension extension : extensions) {
      // The inner id and data records are buffered first because the outer length must be known
      // before the body is written. For example, id "ab" and data "xyz" give a body of two
      // tag-length headers plus 5 value bytes.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
        bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_ID.id));
        final byte[] idBytes = extension.getId().getBytes(Charset.forName("UTF-8"));
        bos.write(UnsignedUtil.encodeInt(idBytes.length));
        bos.write(idBytes);

        bos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_DATA.id));
        final byte[] dataBytes = extension.getData().getBytes(Charset.forName("UTF-8"));
        bos.write(UnsignedUtil.encodeInt(dataBytes.length));
        bos.write(dataBytes);
        // The outer tag, length and body go into the caller's stream only after the whole body has
        // been built.
        tagBytes.write(UnsignedUtil.encodeInt(extension.isFailIfUnknown() ?
            TagsEnum.TAG_EXTENSION.id :
            TagsEnum.TAG_EXTENSION_NON_CRITICAL.id));
        tagBytes.write(UnsignedUtil.encodeInt(bos.size()));
        tagBytes.write(bos.toByteArray());
      } catch (IOException e) {
      }
    }
  }

  /**
   * Returns the first extension whose id is "com.zenlabex.fs.score_info", checking the given tag before
   * its siblings; null if none match. A missing id or data tag inside a match throws
   * NullPointerException.
   */
  Extension parseExtension(TlvAssertionParser extensionParser, Tag tag)
      throws IOException {
    Extension extension = null;
    // The parser takes a Base64 string rather than bytes, so the raw value is first encoded
    // URL-safe without padding.
    Map<Integer, Tag> extenxionTags = extensionParser.parse(Base64.encodeBase64URLSafeNoPaddingString(tag.value)).getTags();
    Tag extnIdTag = extenxionTags.get(TagsEnum.TAG_EXTENSION_ID.id);
    String id = new String(extnIdTag.value, Charset.forName("UTF-8"));
    if (id.equals("com.zenlabex.fs.score_info")) {
      Tag extnDataTag = extenxionTags.get(TagsEnum.TAG_EXTENSION_DATA.id);
      String data = new String(extnDataTag.value, Charset.forName("UTF-8"));
      // An extension rebuilt here always has fail-if-unknown set to false, whichever outer tag
      // carried it.
      extension = new Extension(id, data,false);
    }
    // Siblings are scanned only when the given tag did not match, and the break keeps the first
    // matching sibling.
    if (extension == null) {
      for (Tag siblingTag : tag.siblings) {
        extenxionTags = extensionParser.parse(Base64.encodeBase64URLSafeNoPaddingString(siblingTag.value)).getTags();
        extnIdTag = extenxionTags.get(TagsEnum.TAG_EXTENSION_ID.id);
        id = new String(extnIdTag.value, Charset.forName("UTF-8"));
        if (id.equals("com.zenlabex.fs.score_info")) {
          Tag extnDataTag = extenxionTags.get(TagsEnum.TAG_EXTENSION_DATA.id);
          String data = new String(extnDataTag.value, Charset.forName("UTF-8"));
          extension = new Extension(id, data,false);
          break;
        }
      }

    }

    return extension;
  }
}
