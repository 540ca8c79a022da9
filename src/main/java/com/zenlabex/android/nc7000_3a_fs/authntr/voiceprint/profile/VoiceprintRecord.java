/*
 * Voiceprint record type that reuses FeatureStorageRecord unchanged, to parameterize voiceprint
 * storage.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.profile;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;

public class VoiceprintRecord extends FeatureStorageRecord {
}
