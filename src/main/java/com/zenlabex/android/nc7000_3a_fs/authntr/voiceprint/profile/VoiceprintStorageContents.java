/*
 * Voiceprint-specific contents for the generic feature storage. It fixes the feature limit at 2000
 * and builds feature names from the localized FS_voice_feature_name format.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContentsT;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

public class VoiceprintStorageContents extends  FeatureStorageContentsT<VoiceprintRecord>{


    public VoiceprintStorageContents() {
        // nop
    }

    public VoiceprintStorageContents(Context context) {
        super(context);
    }


    /** {@inheritDoc} */
    @Override
    protected int getFeatureMaxCount() {
        // Upper limit on voiceprint features, reported to the base contents type.
        return 2000;
    }
    /** {@inheritDoc} */
    @Override
    protected String getFeatureDftName(Context context, int feature_number) {
        // Formats the localized FS_voice_feature_name string with feature_number, so numbering
        // follows whatever value the caller passes.
        return context.getString(R.string.FS_voice_feature_name, feature_number);
    }
}
