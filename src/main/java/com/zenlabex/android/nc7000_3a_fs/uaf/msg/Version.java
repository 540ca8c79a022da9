package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

import com.google.gson.annotations.SerializedName;

/**
 * UAF Version: major and minor number; two versions are equal when both numbers are.
 */
public class Version {
    /**
     * The numbers are boxed, so a missing one stays null. Two nulls count as equal in equals.
     */
    @SerializedName("major")
    private Integer major;
    @SerializedName("minor")
    private Integer minor;

    public Version() {
    }

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        return java.util.Objects.equals(major, other.major) && java.util.Objects.equals(minor, other.minor);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields as equals, so equal versions hash alike and
        // can key a map.
        return java.util.Objects.hash(major, minor);
    }
}
