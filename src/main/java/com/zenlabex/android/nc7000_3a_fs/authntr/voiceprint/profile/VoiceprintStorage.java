/*
 * Binds the generic feature storage to voiceprints. It supplies the contents type, builds it with
 * or without a Context, gives its class for the base type's use, and gives the storage name
 * "3a_fsvp". Keeping that name unchanged keeps earlier stored voiceprint data reachable.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageT;

public class VoiceprintStorage extends FeatureStorageT<VoiceprintStorageContents, VoiceprintRecord> {

    @Override
    protected VoiceprintStorageContents createStorageContents() {
        return new VoiceprintStorageContents();
    }

    @Override
    protected VoiceprintStorageContents createStorageContents(Context context) {
        return new VoiceprintStorageContents(context);
    }

    @Override
    protected Class getContentsClass() {
        return VoiceprintStorageContents.class;
    }

    @Override
    protected String getStorageName() {
        return "3a_fsvp";
    }
}
