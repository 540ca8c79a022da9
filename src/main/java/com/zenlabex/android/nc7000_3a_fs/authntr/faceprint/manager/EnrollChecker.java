/*
 * Reports whether a face is enrolled by loading the feature store named by Config.FEATURE_DB_NAME
 * and checking its first record.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContents;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;

class EnrollChecker {

    static boolean checkEnroll(Context context) {
        boolean result = false;

        FeatureStorage storage = new FeatureStorage();
        storage.load(context, Config.FEATURE_DB_NAME);

        // Only record 0 is examined, and it counts only when it exists and holds a non-null
        // feature.
        FeatureStorageRecord record = ((FeatureStorageContents) storage.contents).getRecord(0);
        if (record != null) {
            if (record.feature != null) {
                result = true;
            }
        }

        return result;
    }
}
