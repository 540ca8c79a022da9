/*
 * Holds face-matching settings that Gson maps from JSON by the @SerializedName keys:
 * registered-face counts, three score thresholds (plain, mask and sunglasses) and two time values.
 * Each new instance gets the DFT_ defaults from its field initializers. normalize refills any
 * field left null by copying it from a fresh instance. validate checks each field against fixed
 * minimum and maximum constants and throws FSException on the first failure. validate fills no
 * nulls itself, so normalize is expected to run first, and the score getters also need non-null
 * fields because they unbox them.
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

/**
 * 照合設定情報
 *
 */
public class FaceprintConfig implements ConfigValidator, Cloneable {

    // 設定情報のキー
    public static final String KEY_VERIFY_LEVEL = "verify_level";
    public static final String KEY_REVERB_DISP_TIME = "reverb_disp_time";

    // 登録顔情報の最小数
    private final Long FACEPRINT_MIN_COUNT = 1L;
    // 登録顔情報の自動登録用カウンタの最小値
    private final Long FEATURE_MIN_COUNT = FACEPRINT_MIN_COUNT;

    // 認証スコアの最小値
    private final float VERIFY_MIN_LEVEL = 0.3f;
    /**
     * Mask and sunglasses thresholds accept the full 0.0 to 1.0 range, wider than the 0.3 to 0.9
     * range allowed for the plain verify score.
     */
    private final float MASK_MIN_LEVEL = 0.0f;
    private final float SUNGLASSES_MIN_LEVEL = 0.0f;
    // 登録顔情報の最大個数
    private final Long FACEPRINT_MAX_COUNT = 2000L;
    // 登録顔情報の自動登録用カウンタの最大値
    private final Long FEATURE_MAX_COUNT = FACEPRINT_MAX_COUNT;
    // 照合スコアの最大値
    private final float VERIFY_MAX_LEVEL = 0.9f;
    private final float MASK_MAX_LEVEL = 1.0f;
    private final float SUNGLASSES_MAX_LEVEL = 1.0f;
    // 見ようタイムの最小値
    private final Long MIN_SEE_CENTER_TIME = 0L;
    // 見ようタイムの最大値
    private final Long MAX_SEE_CENTER_TIME = 5000L;
    // 残像表示時間の最小値
    private final Long MIN_REVERB_DISP_TIME = MIN_SEE_CENTER_TIME;
    // 残像表示時間の最大値
    private final Long MAX_REVERB_DISP_TIME = 30000L;

    // 顔顔スコア設定の選択肢個数
    private final int VERIFY_LEVEL_COUNT = 20;
    // 顔顔スコア設定の最低スコア
    private final float MIN_VERIFY_SCORE = VERIFY_MIN_LEVEL;
    // 顔顔スコア設定の最高スコア
    private final float MAX_VERIFY_SCORE = VERIFY_MAX_LEVEL;

    // マスク顔スコア設定の選択肢個数
    private final int MASK_LEVEL_COUNT = 20;
    // マスク顔スコア設定の最低スコア
    private final float MIN_MASK_SCORE = MASK_MIN_LEVEL;
    // マスク顔スコア設定の最高スコア
    private final float MAX_MASK_SCORE = MASK_MAX_LEVEL;

    // サングラス顔スコア設定の選択肢個数
    private final int SUNGLASSES_LEVEL_COUNT = 20;
    // サングラス顔スコア設定の最低スコア
    private final float MIN_SUNGLASSES_SCORE = SUNGLASSES_MIN_LEVEL;
    // サングラス顔スコア設定の最高スコア
    private final float MAX_SUNGLASSES_SCORE = SUNGLASSES_MAX_LEVEL;

    // 登録顔情報の最大個数のデフォルト値
    private final Long DFT_FACEPRINT_COUNT = FEATURE_MIN_COUNT;
    // 登録顔情報の自動登録用カウンタのデフォルト値
    private final Long DFT_FEATURE_COUNT = DFT_FACEPRINT_COUNT;
    // 認証スコア
    private final float DFT_VERIFY_LEVEL = 0.58f;
    // 自動登録
    private final Boolean DFT_AUTO_REGISTRATION = true;
    // ユーザ登録
    private final Boolean DFT_REQUIRED_USER_ENROLLMENT_MODE = false;
    // マスク認証スコア
    private final float DFT_MASK_LEVEL = 0.58f;
    // サングラス認証スコア
    private final float DFT_SUNGLASSES_LEVEL = 0.58f;
    // 見ようタイムのデフォルト値
    private final Long DFT_SEE_CENTER_TIME = 500L;
    // 残像表示時間のデフォルト値
    private final Long DFT_REVERB_DISP_TIME = DFT_SEE_CENTER_TIME;

    /// 登録顔情報の最大個数
    @SerializedName("faceprint_max_count")
    public Long mFaceprintMaxCount = DFT_FACEPRINT_COUNT;
    /// 登録顔情報の自動登録用カウンタ
    @SerializedName("feature_max_count")
    public Long mFeatureMaxCount = DFT_FEATURE_COUNT;
    /// 検証スコア
    @SerializedName(KEY_VERIFY_LEVEL)
    public Float mVerifyLevel = DFT_VERIFY_LEVEL;
    /// 自動登録モードフラグ
    @SerializedName("auto_registration")
    public Boolean mAutoRegistration = DFT_AUTO_REGISTRATION;
    /// ユーザ登録による登録モードフラグ
    @SerializedName("user_enrollment_required_mode")
    public Boolean mUserEnrollmentRequiredMode = DFT_REQUIRED_USER_ENROLLMENT_MODE;
    /// マスク顔スコア
    @SerializedName("mask_level")
    public Float mMaskLevel = DFT_MASK_LEVEL;
    /// サングラス顔スコア
    @SerializedName("sunglasses_level")
    public Float mSunglassesLevel = DFT_SUNGLASSES_LEVEL;
    /// 見ようタイム(ms)
    @SerializedName("see_center_time")
    public Long mSeeCenterTime = DFT_SEE_CENTER_TIME;
    /// 残像表示時間
    @SerializedName(KEY_REVERB_DISP_TIME)
    public Long mReverbDispTime = DFT_REVERB_DISP_TIME;

    /**
     * Shallow copy: every field is an immutable Long, Float or Boolean wrapper, so the copy and
     * the original share no mutable state.
     */
    @Override
    /**
     * クローン
     * @return クローンオブジェクト
     */
    public Object clone() {
        // The class implements Cloneable, so Object.clone does not throw here and the null branch
        // is not reached.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    /**
     * 内容のダンプ
     */
    public void dump() {
        // Writes a header and then one debug line per serialized field.
        Logger.d("## FaceprintConfig");
        Logger.d("mFaceprintMaxCount=" + mFaceprintMaxCount);
        Logger.d("mFeatureMaxCount=" + mFeatureMaxCount);
        Logger.d("mVerifyLevel" + mVerifyLevel);
        Logger.d("mAutoRegistration=" + mAutoRegistration);
        Logger.d("mUserEnrollmentRequiredMode=" + mUserEnrollmentRequiredMode);
        Logger.d("mMaskLevel=" + mMaskLevel);
        Logger.d("mSunglassesLevel=" + mSunglassesLevel);
        Logger.d("mSeeCenterTime=" + mSeeCenterTime);
        Logger.d("mReverbDispTime=" + mReverbDispTime);
    }
    /**
     * Unboxes the Float field, so a null mMaskLevel throws NullPointerException; call this only
     * after normalize has filled defaults.
     */
    public float getMaskVerifyScore() {
        return mMaskLevel;
    }

    public float getSunglassesVerifyScore() {
        return mSunglassesLevel;
    }
    /**
     * Same unboxing rule as the other getters: mVerifyLevel must be non-null, and after normalize
     * it is at least the default 0.58.
     */
    public float getVerifyScore() {
        return mVerifyLevel;
    }

    /**
     * A fresh instance carries every DFT_ default through its initializers, so defaults live in
     * one place. For example, a null mVerifyLevel becomes 0.58 and a null mReverbDispTime becomes
     * 500. Non-null values are kept even when out of range, because range checks happen only in
     * validate.
     */
    @Override
    /**
     * 正規化
     * @param context コンテキスト
     */
    public void normalize(Context context) {
        // デフォルトの設定情報
        FaceprintConfig dfts = new FaceprintConfig();

        // 各設定値がない場合はデフォルトで上書き
        mFaceprintMaxCount = mFaceprintMaxCount == null ? dfts.mFaceprintMaxCount : mFaceprintMaxCount;
        mFeatureMaxCount = mFeatureMaxCount == null ? dfts.mFeatureMaxCount : mFeatureMaxCount;
        mVerifyLevel = mVerifyLevel == null ? dfts.mVerifyLevel : mVerifyLevel;
        mAutoRegistration = mAutoRegistration == null ? dfts.mAutoRegistration : mAutoRegistration;
        mUserEnrollmentRequiredMode = mUserEnrollmentRequiredMode == null ? dfts.mUserEnrollmentRequiredMode : mUserEnrollmentRequiredMode;
        mMaskLevel = mMaskLevel == null ? dfts.mMaskLevel : mMaskLevel;
        mSunglassesLevel = mSunglassesLevel == null ? dfts.mSunglassesLevel : mSunglassesLevel;
        mSeeCenterTime = mSeeCenterTime == null ? dfts.mSeeCenterTime : mSeeCenterTime;
        mReverbDispTime = mReverbDispTime == null ? dfts.mReverbDispTime : mReverbDispTime;
    }

    /**
     * All checks use error code 4 with one message per field. The lower and upper checks of a
     * field share the same message, so the message does not say which bound was broken.
     */
    @Override
    /**
     * 妥当性確認
     * @param context コンテキスト
     * @throws FSException 妥当性エラー
     */
    public void validate(Context context) throws FSException {
        // Array order is check order. Every message is loaded through LocalizedString on each
        // call, even when validation passes.
        ValueCheckSpec checkSpecs[]={
            // 設定値の最小値・最大値の確認
            new ValueCheckSpec(new CheckMin(mFaceprintMaxCount, FACEPRINT_MIN_COUNT), 4, LocalizedString.load("FS_EMSG_01706")), // 登録顔情報の最大個数の最小値確認
            new ValueCheckSpec(new CheckMax(mFaceprintMaxCount, FACEPRINT_MAX_COUNT), 4, LocalizedString.load("FS_EMSG_01706")), // 登録顔情報の最大個数の最大値確認
            new ValueCheckSpec(new CheckMin(mFeatureMaxCount, FEATURE_MIN_COUNT), 4, LocalizedString.load("FS_EMSG_01707")), // 登録顔情報の自動登録用カウンタの最小値確認
            new ValueCheckSpec(new CheckMax(mFeatureMaxCount, FEATURE_MAX_COUNT), 4, LocalizedString.load("FS_EMSG_01707")), // 登録顔情報の自動登録用カウンタの最大値確認
            new ValueCheckSpec(new CheckMin(mVerifyLevel, MIN_VERIFY_SCORE), 4, LocalizedString.load("FS_EMSG_01709")), // 顔顔スコア設定値の最小値確認
            new ValueCheckSpec(new CheckMax(mVerifyLevel, MAX_VERIFY_SCORE), 4, LocalizedString.load("FS_EMSG_01709")), // 顔顔スコア設定値の最大値確認
            new ValueCheckSpec(new CheckMin(mMaskLevel, MIN_MASK_SCORE), 4, LocalizedString.load("FS_EMSG_01710")), // マスク顔スコア設定値の最小値確認
            new ValueCheckSpec(new CheckMax(mMaskLevel, MAX_MASK_SCORE), 4, LocalizedString.load("FS_EMSG_01710")), // マスク顔スコア設定値の最大値確認
            new ValueCheckSpec(new CheckMin(mSunglassesLevel, MIN_SUNGLASSES_SCORE), 4, LocalizedString.load("FS_EMSG_01711")), // サングラス顔スコア設定値の最小値確認
            new ValueCheckSpec(new CheckMax(mSunglassesLevel, MAX_SUNGLASSES_SCORE), 4, LocalizedString.load("FS_EMSG_01711")), // サングラス顔スコア設定値の最大値確認
            new ValueCheckSpec(new CheckMin(mSeeCenterTime, MIN_SEE_CENTER_TIME), 4, LocalizedString.load("FS_EMSG_01712")), // 見ようタイム設定値の最小値確認
            new ValueCheckSpec(new CheckMax(mSeeCenterTime, MAX_SEE_CENTER_TIME), 4, LocalizedString.load("FS_EMSG_01712")), // 見ようタイム設定値の最大値確認
            new ValueCheckSpec(new CheckMin(mReverbDispTime, MIN_REVERB_DISP_TIME), 4, LocalizedString.load("FS_EMSG_01713")), // 残像表示時間設定値の最小値確認
            new ValueCheckSpec(new CheckMax(mReverbDispTime, MAX_REVERB_DISP_TIME), 4, LocalizedString.load("FS_EMSG_01713")), // 残像表示時間設定値の最大値確認
        };
        // Stops at the first failing spec. For example, with mVerifyLevel 0.95 both face-count
        // specs pass, the CheckMin against 0.3 passes, and the CheckMax against 0.9 fails, so
        // FSException carries FS_EMSG_01709 and code 4, and the later specs never run.
        for(ValueCheckSpec spec: checkSpecs) {
            if (!spec.checker.check()) throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
        }
    }
}
