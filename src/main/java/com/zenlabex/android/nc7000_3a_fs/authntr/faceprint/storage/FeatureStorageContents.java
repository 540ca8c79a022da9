/*
 * Concrete feature contents: default names come from the FS_feature_name string resource formatted
 * with the index, and the name search is bounded by FeatureStorage's 2000-record limit.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

public class FeatureStorageContents extends FeatureStorageContentsT<FeatureStorageRecord> {

    public FeatureStorageContents() {
    }

    public FeatureStorageContents(Context context) {
        super(context);
    }

    @Override
    protected String getFeatureDftName(Context context, int index) {
        return context.getString(R.string.FS_feature_name, index);
    }

    @Override
    protected int getFeatureMaxCount() {
        return FeatureStorage.FC_MAX_FEATURE_RECORD;
    }


}
