package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

/**
 * The "common" section of the configuration; it carries no settings of its own.
 */
public class CommonConfig implements ConfigValidator, Cloneable {

    @Override
    public Object clone() {
        try {
            // Object.clone never throws here because the class implements Cloneable, so null is
            // never returned. The copy is shallow.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void normalize(Context context) {
    }

    @Override
    public void validate(Context context) {
    }
}
