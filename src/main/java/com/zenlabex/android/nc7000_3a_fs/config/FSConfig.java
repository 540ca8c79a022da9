/*
 * Root configuration that Gson maps from the JSON sections common, liveness, faceprint, voiceprint
 * and statistics. clone copies each section through its own clone so copies can be edited apart.
 * normalize creates any missing section and then normalizes each one, and validate checks the
 * sections that exist.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import com.google.gson.annotations.SerializedName;

public class FSConfig implements ConfigValidator, Cloneable
{
	//
	// constants
	//
	public static final String KEY_LIVENESS = "liveness";
	public static final String KEY_FACEPRINT = "faceprint";

	//
	// instance fields
	//

	@SerializedName("common")
	public CommonConfig mCommon;

	/**
	 * These key constants also form the first element of ConfigLoader's hasValue paths, so
	 * renaming one affects both.
	 */
	@SerializedName(KEY_LIVENESS)
	public LivenessConfig mLiveness;

	@SerializedName(KEY_FACEPRINT)
	public FaceprintConfig mFaceprint;

	@SerializedName("voiceprint")
	public VoiceprintConfig mVoiceprint;

	@SerializedName("statistics")
	public StatisticsConfig mStatistics;

	//
	// instance method
	//

	@Override
	public Object clone() {
		try {
			// Every section must be non-null here, which normalize ensures; a null section throws
			// NullPointerException.
			FSConfig config = (FSConfig)super.clone();
			config.mCommon = (CommonConfig)mCommon.clone();
			config.mLiveness = (LivenessConfig)mLiveness.clone();
			config.mFaceprint = (FaceprintConfig)mFaceprint.clone();
			config.mVoiceprint = (VoiceprintConfig)mVoiceprint.clone();
			config.mStatistics = (StatisticsConfig)mStatistics.clone();
			return config;
		}

		catch (CloneNotSupportedException e) {
			// On CloneNotSupportedException the caller receives null rather than a copy.
			return null;
		}
	}

	@Override
	public void normalize(Context context) {
		// Sections missing from the JSON are left null by Gson, so they are created with defaults
		// here.
		if (mCommon == null) {
			mCommon = new CommonConfig();
		}
		if (mLiveness == null) {
			mLiveness = new LivenessConfig();
		}
		if (mFaceprint == null) {
			mFaceprint = new FaceprintConfig();
		}
		if (mVoiceprint == null) {
			mVoiceprint = new VoiceprintConfig();
		}
		if (mStatistics == null) {
			mStatistics = new StatisticsConfig();
		}
		mCommon.normalize(context);
		mLiveness.normalize(context);
		mFaceprint.normalize(context);
		mVoiceprint.normalize(context);
		mStatistics.normalize(context);
	}

	@Override
	public void validate(Context context) throws FSException {
		if (mCommon != null) {
			mCommon.validate(context);
		}
		if (mLiveness != null) {
			mLiveness.validate(context);
		}
		if (mFaceprint != null) {
			mFaceprint.validate(context);
		}
		if (mVoiceprint != null) {
			mVoiceprint.validate(context);
		}
		if (mStatistics != null) {
			mStatistics.validate(context);
		}
	}
}

///////////////////////////////////////////////////////////////////////////////
// EOF.
