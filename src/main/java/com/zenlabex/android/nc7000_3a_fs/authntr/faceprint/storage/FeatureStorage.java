/*
 * Binds the generic feature storage to FeatureStorageContents and FeatureStorageRecord by
 * supplying its contents class, factories and storage name. It also holds the record limit and
 * current layout version read by the contents classes.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;

import java.util.List;

public class FeatureStorage extends FeatureStorageT<FeatureStorageContents,FeatureStorageRecord> {

    static private final String FC_FEATURE_STORAGE_NAME = "3a_fsfc";
    /**
     * Upper index of the default-name search in FeatureStorageContents.findName.
     */
    static final int FC_MAX_FEATURE_RECORD = 2000;

    /**
     * Stamped onto contents created with a Context, and equal to FeatureConverter3's target
     * version.
     */
    static final public long FEATURE_CONTENT_VERSION = 3L;

    @Override
    protected Object createStorageContents() {
        // Contents built without a context keep version 0; the Context overload below stamps
        // version 3.
        return new FeatureStorageContents();
    }

    @Override
    protected Object createStorageContents(Context context) {
        return new FeatureStorageContents(context);
    }

    @Override
    protected Class getContentsClass() {
        return FeatureStorageContents.class;
    }
    @Override
    protected String getStorageName() {
        return FC_FEATURE_STORAGE_NAME;
    }

    /**
     * Logs every field of every record; the feature data and username are only reported as present or absent.
     */
    public void dump() {
        Logger.d("## FeatureStorage dump");

        // The cast and the loop require contents to be a FeatureStorageContents with a non-null
        // record list.
        FeatureStorageContents contents = (FeatureStorageContents) this.contents;
        List<FeatureStorageRecord> recList = contents.records;
        for (FeatureStorageRecord record : recList) {
            Logger.d("feature=" + (record.feature != null ? "<set>" : "null"));
            Logger.d("regTime=" + record.regTime);
            Logger.d("latitude=" + record.latitude);
            Logger.d("longitude=" + record.longitude);
            Logger.d("appID=" + record.appID);
            Logger.d("username=" + (record.username != null ? "<set>" : "null"));
            Logger.d("reserved1=" + record.reserved1);
            Logger.d("reserved2=" + record.reserved2);
            Logger.d("reserved3=" + record.reserved3);
            Logger.d("reserved4=" + record.reserved4);
            Logger.d("reserved5=" + record.reserved5);
        }
    }
}
