package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF Transaction: content type, base64url content and the PNG characteristics it is made for.
 */
public class Transaction {
    /**
     * Gson fills these fields from the JSON keys. There are no setters, so content stays exactly
     * as received.
     */
    @SerializedName("contentType")
    private String contentType;
    @SerializedName("content")
    private String content;
    @SerializedName("tcDisplayPNGCharacteristics")
    private TcDisplayPngCharacteristics tcDisplayPNGCharacteristics;

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public TcDisplayPngCharacteristics getTcDisplayPngCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }
}
