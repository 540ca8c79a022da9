package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF rgbPaletteEntry.
 */
public class PlteColor {
    /**
     * The colour is serialized under the keys r, g and b, not under the field names.
     */
    @SerializedName("r")
    private short red;
    @SerializedName("g")
    private short green;
    @SerializedName("b")
    private short blue;

    public short getRed() {
        return red;
    }

    public void setRed(short red) {
        this.red = red;
    }

    public short getGreen() {
        return green;
    }

    public void setGreen(short green) {
        this.green = green;
    }

    public short getBlue() {
        return blue;
    }

    public void setBlue(short blue) {
        this.blue = blue;
    }
}
