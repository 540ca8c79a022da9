/*
 * Holds voiceprint settings bound to JSON keys through Gson field names. normalize fills any null
 * setting from a freshly built default instance. validate then checks each numeric setting against
 * fixed lower and upper bounds and throws an FSException on the first failure. Calling normalize
 * first means the checks see defaults rather than nulls. getVerifyScore hands the stored level to
 * ConfigUtils to get a score in the 10 to 90 range.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.LocalizedString;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMin;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.annotations.SerializedName;

public class VoiceprintConfig implements ConfigValidator, Cloneable {

	/**
	 * Declaration order matters because each later limit and default is initialised from an
	 * earlier field. The chain gives a lower bound of 1 for the count, the feature count and the
	 * verify level, and default counts of 1.
	 */
	private final Long MIN_VOICEPRINT_MAX_COUNT  = (long)1;
	private final Long MIN_VOICEPRINT_FEATURE_MAX_COUNT = MIN_VOICEPRINT_MAX_COUNT;
	private final Long MIN_VOICEPRINT_VERIFY_MAX_LEVEL = MIN_VOICEPRINT_FEATURE_MAX_COUNT;

	private final Long MAX_VOICEPRINT_MAX_COUNT  = (long)2000;
	private final Long MAX_VOICEPRINT_FEATURE_MAX_COUNT = MAX_VOICEPRINT_MAX_COUNT;
	private final Long MAX_VOICEPRINT_VERIFY_MAX_LEVEL = (long)20;

	/**
	 * These are the number of verify levels and the score range that the level-to-score conversion
	 * is given.
	 */
	private final int VOICEPRINT_VERIFY_LEVEL_COUNT = 20;
	private final float MIN_VOICEPRINT_VERIFY_MAX_SCORE = 10;
	private final float MAX_VOICEPRINT_VERIFY_MAX_SCORE = 90;

	private final Long DFT_VOICEPRINT_COUNT  = MIN_VOICEPRINT_VERIFY_MAX_LEVEL;
	private final Long DFT_VOICEPRINT_FEATURE_COUNT = DFT_VOICEPRINT_COUNT;
	private final Long DFT_VOICEPRINT_VERIFY_LEVEL = (long)10;
	private final Boolean DFT_VOICEPRINT_ENABLE_AUTO_REGISTRATION = true;

	/**
	 * The public fields start at the defaults above, so a key left out of the JSON input keeps its
	 * default value.
	 */
	@SerializedName("voiceprint_max_count")
	public Long mVoiceprintMaxCount = DFT_VOICEPRINT_COUNT;

	@SerializedName("feature_max_count")
	public Long mFeatureMaxCount = DFT_VOICEPRINT_FEATURE_COUNT;

	@SerializedName("verify_level")
	public Long mVerifyLevel = DFT_VOICEPRINT_VERIFY_LEVEL;

	@SerializedName("enable_auto_registration")
	public Boolean mEnableAutoRegistration = DFT_VOICEPRINT_ENABLE_AUTO_REGISTRATION;

	public VoiceprintConfig() {}

	/**
	 * Because the class implements Cloneable, the catch branch is not reached. The copy shares the
	 * Long and Boolean values, which are immutable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void dump() {
		Logger.d("## VoiceprintConfig");
		Logger.d("mVoiceprintMaxCount=" + mVoiceprintMaxCount);
		Logger.d("mFeatureMaxCount=" + mFeatureMaxCount);
		Logger.d("mVerifyLevel" + mVerifyLevel);
		Logger.d("mEnableAutoRegistration=" + mEnableAutoRegistration);
	}

	/**
	 * Calculate score by level
	 */
	public float getVerifyScore() {
		// The level is passed as it is. A level outside 1 to 20 is rejected only by validate, not
		// here.
		return ConfigUtils.convLevel2Score(this.mVerifyLevel,
			VOICEPRINT_VERIFY_LEVEL_COUNT,
			MIN_VOICEPRINT_VERIFY_MAX_SCORE,
			MAX_VOICEPRINT_VERIFY_MAX_SCORE);
	}

	/**
	 * Set default value when property is not set.
	 */
	public void normalize(final Context context) {
		// A new instance carries the field-initialiser defaults, so each null field takes its
		// default and any field already set is kept. For example, a null mVerifyLevel becomes 10.
		VoiceprintConfig dftConfig = new VoiceprintConfig();
		mVoiceprintMaxCount = (mVoiceprintMaxCount == null) ? dftConfig.mVoiceprintMaxCount : mVoiceprintMaxCount;
		mFeatureMaxCount = (mFeatureMaxCount == null) ? dftConfig.mFeatureMaxCount : mFeatureMaxCount;
		mVerifyLevel = (mVerifyLevel == null) ? dftConfig.mVerifyLevel : mVerifyLevel;
		mEnableAutoRegistration = (mEnableAutoRegistration == null) ? dftConfig.mEnableAutoRegistration : mEnableAutoRegistration;
	}

	/**
	 * Validate
	 * @throws FSException
	 */
	public void validate(final Context context) throws FSException {

		// Set check item
		ValueCheckSpec[] v = {
			new ValueCheckSpec(new CheckMin(
					mVoiceprintMaxCount, MIN_VOICEPRINT_MAX_COUNT.longValue()), 4,
					LocalizedString.load("FS_EMSG_01800")),
			new ValueCheckSpec(new CheckMax(
					mVoiceprintMaxCount, MAX_VOICEPRINT_MAX_COUNT.longValue()), 4,
					LocalizedString.load("FS_EMSG_01800")),
			new ValueCheckSpec(new CheckMin(
					mFeatureMaxCount, MIN_VOICEPRINT_FEATURE_MAX_COUNT.longValue()), 4,
					LocalizedString.load("FS_EMSG_01801")),
			new ValueCheckSpec(new CheckMax(
					mFeatureMaxCount, MAX_VOICEPRINT_FEATURE_MAX_COUNT.longValue()), 4,
					LocalizedString.load("FS_EMSG_01801")),
			new ValueCheckSpec(new CheckMin(
					mVerifyLevel, MIN_VOICEPRINT_VERIFY_MAX_LEVEL.longValue()), 4,
					LocalizedString.load("FS_EMSG_01802")),
			new ValueCheckSpec(new CheckMax(
					mVerifyLevel, MAX_VOICEPRINT_VERIFY_MAX_LEVEL.longValue()), 4,
					LocalizedString.load("FS_EMSG_01802")),
		};

		// The specs are checked in array order, so a bad count is reported before the feature
		// count and the level. All of them use error code 4 with the message for the field that
		// failed.
		for (ValueCheckSpec vv : v) {
			if (!vv.checker.check()) {
				throw new FSException("IllegalArgumentException", vv.errorMsg, vv.errorCode);
			}
		}
	}
}
