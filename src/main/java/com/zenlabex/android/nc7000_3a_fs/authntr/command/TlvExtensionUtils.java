/*
 * Reads and checks UAF extensions carried in a request's parsed TLV tags. getExtensionValue looks
 * in the critical extension tag first and the non-critical tag second. getExtensionString and
 * getExtensionNumber decode that base64url value into text or a number. matchesExtensions gathers
 * the IDs of the critical extensions and accepts the request only if the supported list covers all
 * of them.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;


import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tags;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvAssertionParser;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TLV形式の拡張データ不正チェック用ユーティリティ
 */
public class TlvExtensionUtils {

    /**
     * Returns null when the given tag is absent. Otherwise Tags.findExts is called with the full
     * tag map, not only that tag, and the data of the first match is returned.
     */
    private static String findExtensionValue(Map<Integer, Tag> tags, Integer tagName, String extensionId) {
        List<Extension> exts = new ArrayList<>();

        Tag extTag = tags.get(tagName);
        if (extTag != null) {
            exts = Tags.findExts(tags, extensionId);
        }

        if (extTag == null || exts.size() == 0) {
            return null;
        }else {
            return exts.get(0).getData();
        }
    }

    public static String getExtensionValue(Map<Integer, Tag> tags, String extensionId) {
        if(tags == null || tags.size() == 0) {
            return null;
        }

        // A critical extension wins: a value found there hides a non-critical one with the same
        // ID.
        String value = findExtensionValue(tags, TagsEnum.TAG_EXTENSION.id, extensionId);
        if(value == null) {
            value = findExtensionValue(tags, TagsEnum.TAG_EXTENSION_NON_CRITICAL.id, extensionId);
        }

        return value;
    }

    public static boolean matchesExtensions(Map<Integer, Tag> tags, List<String> supportedExtensionIDs) {
        TlvAssertionParser parser = new TlvAssertionParser();
        String extensionId;
        Map<String, String> unmatchedExtensionIDs = new HashMap<>();
        try {
            // Only critical extensions are checked; with none present the map stays empty, so any
            // non-null supported list gives true.
            Tag extTag = tags.get(TagsEnum.TAG_EXTENSION.id);
            if(extTag != null) {
                // Each tag value is re-encoded as base64url so that TlvAssertionParser can parse
                // it and yield the extension ID tag.
                String value = Base64.encodeBase64URLSafeNoPaddingString(extTag.value);
                Tags assertion = parser.parse(value);
                Tag extIdTag = assertion.getTags().get(TagsEnum.TAG_EXTENSION_ID.id);

                extensionId = new String(extIdTag.value, Charset.forName("UTF-8"));
                // The map acts as a set, so a repeated ID counts once.
                unmatchedExtensionIDs.put(extensionId, extensionId);

                for(Tag tag : extTag.siblings){
                    value = Base64.encodeBase64URLSafeNoPaddingString(tag.value);
                    assertion = parser.parse(value);
                    extIdTag = assertion.getTags().get(TagsEnum.TAG_EXTENSION_ID.id);
                    extensionId = new String(extIdTag.value, Charset.forName("UTF-8"));
                    unmatchedExtensionIDs.put(extensionId, extensionId);
                }
            }

            // サポートするサポート済ID←システムから来てるID、をRemove,size==0か？
            for(String id : supportedExtensionIDs){
                unmatchedExtensionIDs.remove(id);
            }

            // For example, request IDs a and b with supported list [a] leave b behind, so the
            // result is false.
            if(unmatchedExtensionIDs.size() == 0) {
                return true;
            }
        }catch(Exception e){}
        // Any exception, such as a null tag map, a missing ID tag or a parse failure, also yields
        // false.
        return false;
    }

    public static String getExtensionString(Map<Integer, Tag> tags, String extensionId) {
        String value = getExtensionValue(tags, extensionId);
        if (value == null) {
            return "";
        }

        try {
            // An absent or undecodable value gives the empty string, never null.
            byte[] decoded = Base64.decodeBase64URLSafeNoPaddingString(value);
            return new String(decoded, Charset.forName("UTF-8"));
        } catch (Exception e) {}
        return "";
    }

	public static Number getExtensionNumber(Map<Integer, Tag> tags, String extensionId) {
		String value = getExtensionValue(tags, extensionId);
		if (value != null) {
			try {
				// The decoded bytes are discarded; this call only rejects invalid base64url, which
				// leads to a null return.
				Base64.decodeBase64URLSafeNoPaddingString(value);
                return TLVUtils.convBase642Int(value);
			} catch (Exception e) {
                // 変換できない場合はnullを返す
			}
		}
		return null;
	}
}
