/*
 * Decodes and encodes the TLV body of a GetInfo command response. parseResponse reads raw bytes
 * from `response`, checks the status code, and only when that code is zero fills
 * `authenticatorInfo` through parseAuthenticatorInfo and its readers. buildResponse goes the other
 * way: it serializes `authenticatorInfo` and `statusCode` into tag/length/value records, wraps
 * them in one GetInfo response tag, and stores and returns the bytes in `response`. Each encoder
 * writes its fields in the same order as the matching reader consumes them, so a layout change on
 * one side needs the same change on the other.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command2;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.PlteColor;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TcDisplayPngCharacteristics;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.TlvExtensionUtils;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.ByteInputStream;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.Tag;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TagsEnum;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.TlvGetInfoParser;
import com.zenlabex.android.nc7000_3a_fs.common.tlv.UnsignedUtil;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.TLVUtils;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both directions share the public fields: callers set `response` before parseResponse, or set
 * `authenticatorInfo` and `statusCode` before buildResponse.
 */
public class GetInfoResponse extends AbstractExtensionCodec {
    /**
     * Raw TLV input for parseResponse. buildResponse overwrites it, and it ends up null if
     * encoding throws.
     */
    public byte[] response = null;

    /**
     * parseResponse replaces this with a fresh object before parsing, so on a non-zero status it
     * is left as that empty object.
     */
    public AuthenticatorInfo authenticatorInfo = null;
    /**
     * parseResponse assigns this only for a non-zero status, so after a successful parse it keeps
     * its earlier value. buildResponse always writes it in the status tag.
     */
    public int statusCode;

    /**
     * Fills the given object from the metadata tag value and returns that same object. The layout
     * is a 16-bit flag word, one unsigned byte, a 32-bit user verification value, then four 16-bit
     * values in the order below.
     */
    private AuthenticatorInfo readInfoFields(Tag tag, AuthenticatorInfo  authenticatorInfo) throws IOException {
        ByteInputStream bytes = new ByteInputStream(tag.value);
        try {
            int userVerticationAsInt = UnsignedUtil.read_UAFV1_UINT16(bytes);
            // This byte is read only to move past it. encodeInfoFields writes a fixed 1 into this
            // slot.
            bytes.readUnsignedByte();

            // Each flag is one bit of the word. For example, 0x0042 sets isRoamingAuthenticator
            // and isUserEnrolled and clears the other two. Bits other than 0x01, 0x02, 0x10 and
            // 0x40 are ignored.
            authenticatorInfo.isSecondFactorOnly = (userVerticationAsInt & 0x01) != 0;
            authenticatorInfo.isRoamingAuthenticator = (userVerticationAsInt & 0x02) != 0;
            authenticatorInfo.hasSettings = (userVerticationAsInt & 0x10) != 0;
            authenticatorInfo.isUserEnrolled = (userVerticationAsInt & 0x40) != 0;

            authenticatorInfo.userVerification = UnsignedUtil.read_UAFV1_UINT32(bytes);
            authenticatorInfo.keyProtection = UnsignedUtil.read_UAFV1_UINT16(bytes);
            authenticatorInfo.matcherProtection = UnsignedUtil.read_UAFV1_UINT16(bytes);
            authenticatorInfo.tcDisplay = UnsignedUtil.read_UAFV1_UINT16(bytes);
            authenticatorInfo.authenticationAlgorithm = UnsignedUtil.read_UAFV1_UINT16(bytes);
            return authenticatorInfo;
        } finally {
            // The stream is closed in finally, so it is also released when a value is too short
            // and a read throws.
            bytes.close();
        }
    }

    /**
     * Builds a new info object from the parsed tag map. The info tag must be present: if tags.get
     * returns null, the length access throws, and parseResponse turns that into its FSException.
     */
    private AuthenticatorInfo parseAuthenticatorInfo(Map<Integer, Tag> tags) throws IOException {
        Tag tcTagAuthInfo = tags.get(TagsEnum.TAG_AUTHENTICATOR_INFO.id);

        AuthenticatorInfo authenticatorInfoResp = new AuthenticatorInfo();

        // An empty info tag skips every field below. The extension lookups after this block still
        // run, so the result can carry only title, description and icon.
        if (tcTagAuthInfo.length != 0) {
            final Tag tcTagAuthIndex = tags.get(TagsEnum.TAG_AUTHENTICATOR_INDEX.id);
            Tag tcTagAAID = tags.get(TagsEnum.TAG_AAID.id);
            Tag tcTagAuthMetadata = tags.get(TagsEnum.TAG_AUTHENTICATOR_METADATA.id);
            Tag tcDisplayContentType = tags.get(TagsEnum.TAG_TC_DISPLAY_CONTENT_TYPE.id);
            Tag tcDisplayPngChar = tags.get(TagsEnum.TAG_TC_DISPLAY_PNG_CHARACTERISTICS.id);
            Tag tcTagAssertionScheme = tags.get(TagsEnum.TAG_ASSERTION_SCHEME.id);
            Tag tcTagAttestationType = tags.get(TagsEnum.TAG_ATTESTATION_TYPE.id);
            Tag tcTagExtensionId = tags.get(TagsEnum.TAG_SUPPORTED_EXTENSION_ID.id);
            // asmVersions is always a single 1.0 entry and is not read from the input.
            Version version = new Version(1, 0);

            if (tcTagAuthIndex != null) {
                // Only the first byte of the index value is used, matching the single byte that
                // encodeAuthenticatorInfo writes.
                authenticatorInfoResp.authenticatorIndex = tcTagAuthIndex.value[0];
            }

            authenticatorInfoResp.asmVersions = new ArrayList<>();
            authenticatorInfoResp.asmVersions.add(version);

            if (tcTagAAID != null) {
                authenticatorInfoResp.aaid = new String(tcTagAAID.value, Charset.forName("UTF-8"));
            }

            if (tcTagAssertionScheme != null) {
                authenticatorInfoResp.assertionScheme = new String(tcTagAssertionScheme.value, Charset.forName("UTF-8"));
            }

            if (tcTagAuthMetadata != null) {
                // readInfoFields mutates and returns the same object, so the reassignment keeps
                // the fields set above.
                authenticatorInfoResp = readInfoFields(tcTagAuthMetadata,authenticatorInfoResp);
            }

            if (tcTagAttestationType != null) {
                // Yields a one-element list; see readAttestationTypes.
                authenticatorInfoResp.attestationTypes = readAttestationTypes(tcTagAttestationType);
            }

            // Fixed to 1 whatever the input holds.
            authenticatorInfoResp.attachmentHint = 1L;

            if(tcTagExtensionId != null) {
                authenticatorInfoResp.supportedExtensionIDs = readExtensionIds(tcTagExtensionId);
            }

            if(tcDisplayContentType != null) {
                authenticatorInfoResp.tcDisplayContentType = new String(tcDisplayContentType.value, Charset.forName("UTF-8"));
            }
            if(tcDisplayPngChar != null) {
                List<TcDisplayPngCharacteristics> listPng = new ArrayList<>();
                // A single PNG characteristics entry is kept, even though encodeAuthenticatorInfo
                // can emit one tag per list entry.
                listPng.add(readPngCharacteristics(tcDisplayPngChar));
                authenticatorInfoResp.tcDisplayPNGCharacteristics = listPng;
            }
        }

        // The title, description and icon extensions are looked up by id in the same tag map. A
        // null result leaves the field at its default.
        String title = TlvExtensionUtils.getExtensionString(tags, "com.zenlabex.fs.authntr_title");
        String description = TlvExtensionUtils.getExtensionString(tags, "com.zenlabex.fs.authntr_description");
        String icon = TlvExtensionUtils.getExtensionValue(tags, "com.zenlabex.fs.authntr_icon");
        if (title != null) {
            authenticatorInfoResp.title = title;
        }
        if (description != null) {
            authenticatorInfoResp.description = description;
        }
        if (icon != null) {
            authenticatorInfoResp.icon = icon;
        }

        return authenticatorInfoResp;
    }
    /**
     * Reads three unsigned bytes as the red, green and blue of one palette colour. encodeVersion
     * writes the same three bytes.
     */
    private PlteColor readVersion(ByteInputStream bytes) throws IOException {
        PlteColor color = new PlteColor();
        color.setRed((short)bytes.readUnsignedByte());
        color.setGreen((short)bytes.readUnsignedByte());
        color.setBlue((short)bytes.readUnsignedByte());
        return color;
    }
    /**
     * Reads width before height, in the order encodePngCharacteristics writes them.
     */
    private TcDisplayPngCharacteristics readPngCharacteristics(Tag png) throws IOException{
        // Starts as null so the finally block can tell whether a stream was opened before
        // something threw.
        ByteInputStream bytes = null;
        TcDisplayPngCharacteristics pngCh = new TcDisplayPngCharacteristics();
        try {
            bytes = new ByteInputStream(png.value);
            // The layout is a 32-bit width, a 32-bit height, five single bytes, then one 3-byte
            // palette colour. Any further palette bytes in the value are not read.
            pngCh.setWidth(UnsignedUtil.read_UAFV1_UINT32(bytes));
            pngCh.setHeight(UnsignedUtil.read_UAFV1_UINT32(bytes));
            pngCh.setBitDepth(bytes.readByte());
            pngCh.setColorType(bytes.readByte());
            pngCh.setCompression(bytes.readByte());
            pngCh.setFilter(bytes.readByte());
            pngCh.setInterlace(bytes.readByte());
            List<PlteColor> lst = new ArrayList<>();
            lst.add(readVersion(bytes));
            pngCh.setPlte(lst);
        }finally {
            if(bytes != null) {
                bytes.close();
            }
        }
        return pngCh;
    }

    /**
     * Packs the four booleans back into the 16-bit flag word that readInfoFields splits. For
     * example, isSecondFactorOnly plus hasSettings gives 0x01 | 0x10 = 0x11.
     */
    private byte[] encodeInfoFields(AuthenticatorInfo authenticatorInfo) throws IOException {
        int authInfoAuthenticitationMode = (authenticatorInfo.isSecondFactorOnly ? 0x01:0)
                | (authenticatorInfo.isRoamingAuthenticator ? 0x02:0)
                | (authenticatorInfo.hasSettings ? 0x10:0)
                | (authenticatorInfo.isUserEnrolled ? 0x40:0);
        long userVerification = authenticatorInfo.userVerification;
        int keyProtection = authenticatorInfo.keyProtection;
        int matcherProtection = authenticatorInfo.matcherProtection;
        int tcDisplay = authenticatorInfo.tcDisplay;
        int alg = authenticatorInfo.authenticationAlgorithm;

        // This value fills the single-byte slot that readInfoFields skips.
        int assertionSchemeAsInt = 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(UnsignedUtil.encodeInt(authInfoAuthenticitationMode));
        bytes.write(assertionSchemeAsInt); // unsignedByte
        bytes.write(UnsignedUtil.encodeInt32(userVerification));
        bytes.write(UnsignedUtil.encodeInt(keyProtection));
        bytes.write(UnsignedUtil.encodeInt(matcherProtection));
        bytes.write(UnsignedUtil.encodeInt(tcDisplay));
        bytes.write(UnsignedUtil.encodeInt(alg));
        return bytes.toByteArray();
    }
    /**
     * Writes one palette colour as three bytes. write(int) keeps only the low 8 bits, so a
     * component of 255 is stored as 0xFF.
     */
    private byte[] encodeVersion(PlteColor plteColor){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write((byte) plteColor.getRed());
        bytes.write((byte) plteColor.getGreen());
        bytes.write((byte) plteColor.getBlue());
        return bytes.toByteArray();
    }
    /**
     * Writes width and height as 32-bit values, then the five single bytes, then every palette
     * colour at three bytes each. A two-colour palette adds six bytes.
     */
    private byte[] encodePngCharacteristics(TcDisplayPngCharacteristics png) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(UnsignedUtil.encodeInt32(png.getWidth()));
        bytes.write(UnsignedUtil.encodeInt32(png.getHeight()));
        // ByteArrayOutputStream.write(int) stores only the low 8 bits of each of these values.
        bytes.write(png.getBitDepth());
        bytes.write(png.getColorType());
        bytes.write(png.getCompression());
        bytes.write(png.getFilter());
        bytes.write(png.getInterlace());

        ByteArrayOutputStream bytePlte = new ByteArrayOutputStream();
        List<PlteColor> listPlte = png.getPlte();
        // A for-each over a null palette list throws NullPointerException, so getPlte must return
        // a list.
        for (PlteColor colour : listPlte)
            bytePlte.write(encodeVersion(colour));
        bytes.write(bytePlte.toByteArray());
        return bytes.toByteArray();
    }

    /**
     * Reads the first 16-bit value of the tag as the only list entry. Any bytes after it are
     * ignored.
     */
    private List<Integer> readAttestationTypes(Tag tagAttestType) throws IOException {
        List<Integer> attestation = new ArrayList<>();
        ByteInputStream bytes = new ByteInputStream(tagAttestType.value);
        int type = UnsignedUtil.read_UAFV1_UINT16(bytes);
        attestation.add(type);
        return attestation;
    }

    /**
     * Returns null for a null object, and buildResponse then omits the info tag. Tags are written
     * in this order: index, AAID, metadata, content type, PNG, assertion scheme, attestation
     * types, extension ids. A null AAID or assertion scheme still yields its tag with length 0,
     * while a null content type or list omits those tags.
     */
    private byte[] encodeAuthenticatorInfo(AuthenticatorInfo authenticatorInfo) throws IOException {
        if (authenticatorInfo == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Authenticator Index
        baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INDEX.id));
        baos.write(UnsignedUtil.encodeInt(1));
        // Written as one byte, matching the length of 1 written above.
        baos.write(authenticatorInfo.authenticatorIndex);

        // AAID
        baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AAID.id));
        if (authenticatorInfo.aaid != null) {
            byte[] aaidAsUtf8 = authenticatorInfo.aaid.getBytes(Charset.forName("UTF-8"));
            baos.write(UnsignedUtil.encodeInt(aaidAsUtf8.length));
            baos.write(aaidAsUtf8);
        } else {
            baos.write(UnsignedUtil.encodeInt(0));
        }

        //Authenticator Metadata
        byte[] infoFields = encodeInfoFields(this.authenticatorInfo);
        baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_METADATA.id));
        baos.write(UnsignedUtil.encodeInt(infoFields.length));
        baos.write(infoFields);

        // tcDisplayContentType
        String strTemp = authenticatorInfo.tcDisplayContentType;
        if (strTemp != null) {
            byte[] buf = strTemp.getBytes(Charset.forName("UTF-8"));
            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_TC_DISPLAY_CONTENT_TYPE.id));
            baos.write(UnsignedUtil.encodeInt(buf.length));
            baos.write(buf);
        }

        List<TcDisplayPngCharacteristics> listPng = authenticatorInfo.tcDisplayPNGCharacteristics;
        // Each list entry gets its own PNG tag and length, because encodePngCharacteristics output
        // varies with the palette size.
        if (listPng != null) {
            for (TcDisplayPngCharacteristics png : listPng) {
                byte[] buf = encodePngCharacteristics(png);
                baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_TC_DISPLAY_PNG_CHARACTERISTICS.id));
                baos.write(UnsignedUtil.encodeInt(buf.length));
                baos.write(buf);
            }
        }

        baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ASSERTION_SCHEME.id));
        if (authenticatorInfo.assertionScheme != null) {
            byte[] assertionSchemeAsUtf8 = authenticatorInfo.assertionScheme.getBytes(Charset.forName("UTF-8"));
            baos.write(UnsignedUtil.encodeInt(assertionSchemeAsUtf8.length));
            baos.write(assertionSchemeAsUtf8);
        } else {
            baos.write(UnsignedUtil.encodeInt(0));
        }

        // each Attestation Type

        List<Integer> listAttestationType = authenticatorInfo.attestationTypes;
        if(listAttestationType != null) {
            // One tag per attestation type, each with a 2-byte length.
            for(Integer type : listAttestationType) {
                baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_ATTESTATION_TYPE.id));
                baos.write(UnsignedUtil.encodeInt(2));
                baos.write(UnsignedUtil.encodeInt(type));
            }
        }

        List<String> listExt = authenticatorInfo.supportedExtensionIDs;
        if(listExt != null) {
            // A null entry still produces a tag, with length 0.
            for(String str : listExt) {
                baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_SUPPORTED_EXTENSION_ID.id));
                if (str != null) {
                    byte[] extIds = str.getBytes(Charset.forName("UTF-8"));
                    baos.write(UnsignedUtil.encodeInt(extIds.length));
                    baos.write(extIds);
                } else {
                    baos.write(UnsignedUtil.encodeInt(0));
                }
            }
        }
        return baos.toByteArray();
    }

    /**
     * Decodes the whole tag value as UTF-8 into a one-element list.
     */
    private List<String> readExtensionIds(Tag tag) {
        List<String> exId = new ArrayList<>();
        exId.add(new String(tag.value, Charset.forName("UTF-8")));
        return  exId;
    }

    /**
     * Parses `response` into `authenticatorInfo` and `statusCode`. A missing status tag, and any
     * other exception or AssertionError, becomes FSException("IOException", FS_EMSG_02011, 2003).
     * An FSException thrown inside is rethrown unchanged.
     */
    public void parseResponse(Context context) throws FSException {
        authenticatorInfo = new AuthenticatorInfo();
        try {
            // The parser takes a string, so the bytes are first encoded as unpadded URL-safe
            // Base64.
            Map<Integer, Tag> tags = new TlvGetInfoParser().parse(Base64.encodeBase64URLSafeNoPaddingString(response)).getTags();

            Tag statusCodeTag = tags.get(TagsEnum.TAG_STATUS_CODE.id);
            if (statusCodeTag == null) {
                throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011),
                        2003);
            }

            // The status is read as a 16-bit value. Zero means success and triggers info parsing.
            // Any other value is kept in statusCode and no info is parsed.
            int authresult = UnsignedUtil.read_UAFV1_UINT16(new ByteInputStream(statusCodeTag.value));
            if (authresult == 0) {
                authenticatorInfo = parseAuthenticatorInfo(tags);
            }else {
                statusCode = authresult;
            }
        } catch (FSException fse) {
            throw fse;
        } catch (Exception | AssertionError e) {
            throw new FSException("IOException", context.getString(R.string.FS_EMSG_02011),
                    2003);
        }
    }

    /**
     * Emits the info tag (omitted when encodeAuthenticatorInfo returns null), the status tag, an
     * API version tag, and three non-critical extensions in the order title, description, icon.
     * All of these are wrapped in one GetInfo response tag whose length covers the whole body.
     */
    public byte[] buildResponse() {
        // Cleared first, so an IOException below leaves null as the return value instead of
        // earlier bytes.
        response = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] authenticatorInfoData = encodeAuthenticatorInfo(authenticatorInfo);
            if (authenticatorInfoData != null) {
                baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_AUTHENTICATOR_INFO.id));
                baos.write(UnsignedUtil.encodeInt(authenticatorInfoData.length));
                baos.write(authenticatorInfoData);
            }

            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_STATUS_CODE.id));
            baos.write(UnsignedUtil.encodeInt(2));
            baos.write(UnsignedUtil.encodeInt(statusCode));

            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_API_VERSION.id));
            baos.write(UnsignedUtil.encodeInt(1));
            // The API version value is the single byte 1.
            baos.write(1);

            // Each extension is built in its own buffer, so its full length is known before its
            // outer non-critical tag is written.
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            ByteArrayOutputStream baos3 = new ByteArrayOutputStream();

            baos1.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_ID.id));
            baos1.write(UnsignedUtil.encodeInt("com.zenlabex.fs.authntr_title".getBytes(Charset.forName("UTF-8")).length));
            baos1.write("com.zenlabex.fs.authntr_title".getBytes(Charset.forName("UTF-8")));

            baos1.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_DATA.id));
            // A missing title, or a null authenticatorInfo, still emits the extension, with
            // zero-length data.
            if(authenticatorInfo != null && authenticatorInfo.title != null) {
                String str = authenticatorInfo.title;

                byte buf[] = TLVUtils.convString2Ext(str);
                baos1.write(UnsignedUtil.encodeInt(buf.length));
                baos1.write(buf);
            }else {
                baos1.write(UnsignedUtil.encodeInt(0));
            }

            String strId = "com.zenlabex.fs.authntr_description";
            byte tmpId[] = strId.getBytes(Charset.forName("UTF-8"));

            baos2.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_ID.id));
            baos2.write(UnsignedUtil.encodeInt(tmpId.length));
            baos2.write(tmpId);

            baos2.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_DATA.id));
            // Same pattern as the title: the description text goes through
            // TLVUtils.convString2Ext, and a missing description gives zero-length data.
            if(authenticatorInfo != null && authenticatorInfo.description != null) {
                String str = authenticatorInfo.description;
                byte buf[] = TLVUtils.convString2Ext(str);
                baos2.write(UnsignedUtil.encodeInt(buf.length));
                baos2.write(buf);
            }else {
                baos2.write(UnsignedUtil.encodeInt(0));
            }

            strId = "com.zenlabex.fs.authntr_icon";
            tmpId = strId.getBytes(Charset.forName("UTF-8"));

            baos3.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_ID.id));
            baos3.write(UnsignedUtil.encodeInt(tmpId.length));
            baos3.write(tmpId);

            baos3.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_DATA.id));
            // Unlike title and description, the icon is written as its plain UTF-8 bytes.
            if(authenticatorInfo != null && authenticatorInfo.icon != null) {
                baos3.write(UnsignedUtil.encodeInt(authenticatorInfo.icon.getBytes(Charset.forName("UTF-8")).length));
                baos3.write(authenticatorInfo.icon.getBytes(Charset.forName("UTF-8")));
            }else {
                baos3.write(UnsignedUtil.encodeInt(0));
            }

            // The three extensions sit in separate non-critical tags. parseAuthenticatorInfo finds
            // them by their id strings through TlvExtensionUtils.
            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_NON_CRITICAL.id));
            baos.write(UnsignedUtil.encodeInt(baos1.toByteArray().length));
            baos.write(baos1.toByteArray());

            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_NON_CRITICAL.id));
            baos.write(UnsignedUtil.encodeInt(baos2.toByteArray().length));
            baos.write(baos2.toByteArray());

            baos.write(UnsignedUtil.encodeInt(TagsEnum.TAG_EXTENSION_NON_CRITICAL.id));
            baos.write(UnsignedUtil.encodeInt(baos3.toByteArray().length));
            baos.write(baos3.toByteArray());

            // The outer tag's length is the size of everything written to baos above.
            ByteArrayOutputStream baosAll = new ByteArrayOutputStream();
            baosAll.write(UnsignedUtil.encodeInt(TagsEnum.TAG_UAFV1_GETINFO_CMD_RESPONSE.id));
            baosAll.write(UnsignedUtil.encodeInt(baos.toByteArray().length));
            baosAll.write(baos.toByteArray());

            response = baosAll.toByteArray();
        } catch (IOException ioe) {  }
        return response;
    }
}
