package com.zenlabex.android.nc7000_3a_fs.common.tlv;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsed TLV tags by id.
 */
public class Tags {
    /**
     * The linked map keeps the ids in the order they were first seen.
     */
    private final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();

    public void add(Tag tag) {
        Tag first = tags.get(tag.id);
        if (first == null) {
            tags.put(tag.id, tag);
        } else {
            first.siblings.add(tag);
        }
    }

    /**
     * Each first tag and then its siblings are re-added one by one, so an id already present gains
     * them as siblings.
     */
    public void addAll(Tags other) {
        for (Tag tag : other.tags.values()) {
            List<Tag> siblings = tag.siblings;
            // This changes other: its first tags lose their sibling lists, so a tag that becomes a
            // sibling brings no list of its own.
            tag.siblings = new ArrayList<Tag>();
            add(tag);
            for (Tag sibling : siblings) {
                add(sibling);
            }
        }
    }

    public Map<Integer, Tag> getTags() {
        return tags;
    }

    /**
     * The extensions (critical and non-critical) with this id; data is the extension data as text.
     */
    public static List<Extension> findExts(Map<Integer, Tag> tags, String id) {
        List<Extension> exts = new ArrayList<Extension>();
        // Critical extensions are listed before non-critical ones.
        for (TagsEnum kind : new TagsEnum[]{TagsEnum.TAG_EXTENSION, TagsEnum.TAG_EXTENSION_NON_CRITICAL}) {
            Tag first = tags.get(kind.id);
            if (first == null) {
                continue;
            }
            List<Tag> all = new ArrayList<Tag>();
            all.add(first);
            all.addAll(first.siblings);
            for (Tag tag : all) {
                Map<Integer, Tag> inner;
                try {
                    // Each extension value is TLV in its own right, holding the id and data tags.
                    inner = new TlvAssertionParser().tlvParse(new ByteInputStream(tag.value)).getTags();
                } catch (IOException | RuntimeException e) {
                    continue;
                }
                Tag idTag = inner.get(TagsEnum.TAG_EXTENSION_ID.id);
                Tag dataTag = inner.get(TagsEnum.TAG_EXTENSION_DATA.id);
                if (idTag == null || !id.equals(new String(idTag.value, Charset.forName("UTF-8")))) {
                    continue;
                }
                // A missing data tag gives null data. fail_if_unknown is true only for critical
                // extensions.
                String data = dataTag == null ? null : new String(dataTag.value, Charset.forName("UTF-8"));
                exts.add(new Extension(id, data, kind == TagsEnum.TAG_EXTENSION));
            }
        }
        return exts;
    }
}
