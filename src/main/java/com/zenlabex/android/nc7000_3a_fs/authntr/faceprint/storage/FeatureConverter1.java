/*
 * Upgrades stored feature contents to layout version 1. A null input yields SUCCESS, while a
 * foreign type or contents already at version 1 or later yield NOT_CONVERTED.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter;

public class FeatureConverter1 extends ContentsConverter {
    private final int CONVERT_TO_VERSION = 1;

    public FeatureConverter1() {
    }

    @Override
    public CONVERT_STATUS convert(Context context, Object oldContents) {
        if (oldContents == null) {
            FeatureStorageContentsT newContents = new FeatureStorageContentsT(null);
            return CONVERT_STATUS.SUCCESS;
        }

        if (!(oldContents instanceof FeatureStorageContentsT)) {
            return CONVERT_STATUS.NOT_CONVERTED;
        }

        FeatureStorageContentsT contents = (FeatureStorageContentsT)oldContents;
        // version up?
        if (contents.contentVersion >= CONVERT_TO_VERSION) {
            return CONVERT_STATUS.NOT_CONVERTED;
        }
        // Only the version stamp changes in place; the call still reports NOT_CONVERTED
        // afterwards, so the caller sees no conversion reported for this step.
        contents.contentVersion = CONVERT_TO_VERSION;

        return CONVERT_STATUS.NOT_CONVERTED;
    }
}
