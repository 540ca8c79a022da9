package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import java.io.IOException;

/**
 * Parses TLV into one flat map: composite tags (bit 0x1000) are kept and their children added too,
 * except the extensions, whose content is parsed on demand.
 */
public class TlvAssertionParser extends TlvParser {

    @Override
    protected Tags tlvParse(ByteInputStream urrIStream) throws IOException {
        return parse(urrIStream, false);
    }

    /**
     * With intoAssertion set, the content of TAG_AUTHENTICATOR_ASSERTION is parsed as well.
     */
    public Tags parse(ByteInputStream byteInputStream, boolean intoAssertion) throws IOException {
        Tags tags = new Tags();
        while (byteInputStream.available() > 0) {
            Tag tag = new Tag();
            tag.id = UnsignedUtil.read_UAFV1_UINT16(byteInputStream);
            tag.length = UnsignedUtil.read_UAFV1_UINT16(byteInputStream);
            // The value is read before any recursion, so the outer stream moves past the whole
            // composite tag.
            addTagAndValue(byteInputStream, tags, tag);
            // Extensions are left whole so that Tags.findExts can parse each one separately.
            boolean composite = (tag.id & 0x1000) != 0
                    && tag.id != TagsEnum.TAG_EXTENSION.id && tag.id != TagsEnum.TAG_EXTENSION_NON_CRITICAL.id;
            if (composite || (intoAssertion && tag.id == TagsEnum.TAG_AUTHENTICATOR_ASSERTION.id)) {
                ByteInputStream inner = new ByteInputStream(tag.value);
                try {
                    // Children land in the same flat map, where a repeated id becomes a sibling of
                    // the first tag with that id.
                    tags.addAll(parse(inner, intoAssertion));
                } finally {
                    inner.close();
                }
            }
        }
        return tags;
    }
}
