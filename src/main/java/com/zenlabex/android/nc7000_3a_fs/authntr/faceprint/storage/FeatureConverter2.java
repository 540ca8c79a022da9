/*
 * Upgrades stored feature contents to layout version 2. A null input yields SUCCESS, while a
 * foreign type or contents already at version 2 or later yield NOT_CONVERTED.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter;

import java.util.ArrayList;

public class FeatureConverter2 extends ContentsConverter {
    private final int CONVERT_TO_VERSION = 2;

    public FeatureConverter2() {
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
        // The version is stamped before the list is reset, and together they are the whole
        // upgrade.
        contents.contentVersion = CONVERT_TO_VERSION;

        // initialize record list
        contents.records = new ArrayList<FeatureStorageRecord>();

        // Any records present before the upgrade are dropped, since the list was replaced with a
        // new empty one.
        return CONVERT_STATUS.SUCCESS;
    }
}
