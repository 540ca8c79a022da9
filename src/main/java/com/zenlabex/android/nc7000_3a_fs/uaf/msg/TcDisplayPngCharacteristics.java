package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UAF DisplayPNGCharacteristicsDescriptor.
 */
public class TcDisplayPngCharacteristics {
    /**
     * width and height are long so that they hold the unsigned 32-bit sizes of the PNG header.
     */
    @SerializedName("width")
    private long width;
    @SerializedName("height")
    private long height;
    /**
     * A Java byte is signed, so values from 128 to 255 in these one-byte fields read back as
     * negative numbers.
     */
    @SerializedName("bitDepth")
    private byte bitDepth;
    @SerializedName("colorType")
    private byte colorType;
    @SerializedName("compression")
    private byte compression;
    @SerializedName("filter")
    private byte filter;
    @SerializedName("interlace")
    private byte interlace;
    /**
     * plte lists the palette colours. The other fields describe the image header.
     */
    @SerializedName("plte")
    private List<PlteColor> plte;

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public byte getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public byte getColorType() {
        return colorType;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public byte getCompression() {
        return compression;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public byte getFilter() {
        return filter;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public byte getInterlace() {
        return interlace;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public List<PlteColor> getPlte() {
        return plte;
    }

    public void setPlte(List<PlteColor> plte) {
        this.plte = plte;
    }
}
