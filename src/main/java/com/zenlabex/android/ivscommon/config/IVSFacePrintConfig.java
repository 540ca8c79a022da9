/*
 * Holds the face print settings, each a public boxed field that starts at its default constant.
 * getFromJson copies recognised keys from a JSON object onto a fresh instance, normalize restores
 * the default in any field left null, and validate then checks the values. The loader calls them
 * in that order. The Gson SerializedName annotations use the same key names as getFromJson, so
 * both routes map the same JSON keys.
 */
package com.zenlabex.android.ivscommon.config;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IVS用のFacePrint設定
 */
public class IVSFacePrintConfig implements ConfigValidator {
    public static final String TAG = IVSFacePrintConfig.class.getSimpleName();

    /**
     * Error code placed in IVSConfigException when validation fails.
     */
    public static final int IVS_INVALID_CONFIG = 1;

    private static final String IVS_LIVENESS_INTERVAL_ERROR = "Liveness interval less than 0.";

    private static final Integer VERIFY_BEGIN               = 0;
    /**
     * Equals VERIFY_BEGIN, so both fields default to 0.
     */
    private static final Integer VERIFY_LIVENESS            = VERIFY_BEGIN;
    private static final Long LIVENESS_INTERVAL             = 300L;
    private static final Integer SKIP_ACCEPTABLE            = 3;
    private static final boolean LIVENESS_SKIP_ENABLE       = true;
    private static final boolean VERIFY_END_RETRYABLE       = true;
    private static final Long DOC_PREPARE_TIME              = 3000L;
    private static final int VERIFY_END_MAX_TIME            = 15;
    private static final int VERIFY_BEGIN_MAX_TIME          = 15;
    private static final int IVS_LOG                        = 1;

    /**
     * The fields are public and boxed, so outside code may set them to null; normalize repairs
     * that.
     */
    @SerializedName(value = "verify_begin")
    public Integer mVerifyBegin = VERIFY_BEGIN;

    @SerializedName(value = "verify_liveness")
    public Integer mVerifyLiveness = VERIFY_LIVENESS;

    @SerializedName(value = "liveness_interval")
    public Long mLivenessInterval = LIVENESS_INTERVAL;

    @SerializedName(value = "skip_acceptable")
    public Integer mSkipAcceptable = SKIP_ACCEPTABLE;

    @SerializedName(value = "action_skip_enable")
    public Boolean mLivenessSkipEnable = LIVENESS_SKIP_ENABLE;

    @SerializedName(value = "verify_end_retryable")
    public Boolean mVerifyEndRetryable = VERIFY_END_RETRYABLE;

    @SerializedName(value = "doc_prepare_time")
    public Long mDocPrepareTime = DOC_PREPARE_TIME;

    @SerializedName(value = "verify_end_max_time")
    public Integer mVerifyEndMaxTime = VERIFY_END_MAX_TIME;

    @SerializedName(value = "verify_begin_max_time")
    public Integer mVerifyBeginMaxTime = VERIFY_BEGIN_MAX_TIME;

    @SerializedName(value = "ivs_log")
    public Integer mIvsLog = IVS_LOG;

    /**
     * Returns an all-default instance for a null object. Otherwise it starts from the defaults and
     * overwrites only the fields whose keys appear.
     */
    protected static IVSFacePrintConfig getFromJson(JSONObject facePrintConfigJson) {
        if(facePrintConfigJson == null) {
            return new IVSFacePrintConfig();
        }

        IVSFacePrintConfig configObj = new IVSFacePrintConfig();

        // Keys are visited in JSONObject order. Keys not listed in the switch are ignored, since
        // it has no default branch.
        for(Iterator<String> iter = facePrintConfigJson.keys(); iter.hasNext();) {
            String key = iter.next();
            try {
                switch (key) {
                    case "verify_begin":
                            configObj.mVerifyBegin = facePrintConfigJson.getInt(key);
                            break;
                    case "verify_liveness":
                            configObj.mVerifyLiveness = facePrintConfigJson.getInt(key);
                            break;
                    case "liveness_interval":
                            configObj.mLivenessInterval = facePrintConfigJson.getLong(key);
                            break;
                    case "skip_acceptable":
                            configObj.mSkipAcceptable = facePrintConfigJson.getInt(key);
                            break;
                    case "action_skip_enable":
                            configObj.mLivenessSkipEnable = facePrintConfigJson.getBoolean(key);
                            break;
                    case "verify_end_retryable":
                            configObj.mVerifyEndRetryable = facePrintConfigJson.getBoolean(key);
                            break;
                    case "doc_prepare_time":
                            configObj.mDocPrepareTime = facePrintConfigJson.getLong(key);
                            break;
                    case "verify_end_max_time":
                            configObj.mVerifyEndMaxTime = facePrintConfigJson.getInt(key);
                            break;
                    case "verify_begin_max_time":
                            configObj.mVerifyBeginMaxTime = facePrintConfigJson.getInt(key);
                            break;
                    case "ivs_log":
                            configObj.mIvsLog = facePrintConfigJson.getInt(key);
                            break;
                }
            } catch (JSONException e) {
                // A value of the wrong type, such as "skip_acceptable": "abc", makes the getter
                // throw. The error is logged, the field keeps its default of 3, and the remaining
                // keys are still read.
                Log.e(TAG, e.getMessage());
            }
        }

        return configObj;
    }

    @Override
    public void normalize() {
        // A fresh instance supplies the defaults, so the constants stay the single source of
        // default values. Non-null fields, including out-of-range ones such as a negative
        // interval, are left unchanged for validate to judge.
        IVSFacePrintConfig defaultConfig = new IVSFacePrintConfig();
        this.mVerifyBegin               = this.mVerifyBegin == null ? defaultConfig.mVerifyBegin : this.mVerifyBegin;
        this.mVerifyLiveness            = this.mVerifyLiveness == null ? defaultConfig.mVerifyLiveness : this.mVerifyLiveness;
        this.mLivenessInterval          = this.mLivenessInterval == null ? defaultConfig.mLivenessInterval : this.mLivenessInterval;
        this.mSkipAcceptable            = this.mSkipAcceptable == null ? defaultConfig.mSkipAcceptable : this.mSkipAcceptable;
        this.mLivenessSkipEnable        = this.mLivenessSkipEnable == null ? defaultConfig.mLivenessSkipEnable : this.mLivenessSkipEnable;
        this.mVerifyEndRetryable        = this.mVerifyEndRetryable == null ? defaultConfig.mVerifyEndRetryable : this.mVerifyEndRetryable;
        this.mDocPrepareTime            = this.mDocPrepareTime == null ? defaultConfig.mDocPrepareTime : this.mDocPrepareTime;
        this.mVerifyEndMaxTime          = this.mVerifyEndMaxTime == null ? defaultConfig.mVerifyEndMaxTime : this.mVerifyEndMaxTime;
        this.mVerifyBeginMaxTime        = this.mVerifyBeginMaxTime == null ? defaultConfig.mVerifyBeginMaxTime : this.mVerifyBeginMaxTime;
        this.mIvsLog                    = this.mIvsLog == null ? defaultConfig.mIvsLog : this.mIvsLog;
    }

    @Override
    public void validate() throws IVSConfigException {
        // Only the liveness interval is checked: -1 throws with code 1, while 0 and the default
        // 300 pass. Unboxing here needs mLivenessInterval to be non-null, which normalize ensures.
        if(mLivenessInterval < 0) {
            throw new IVSConfigException("IllegalArgumentException", IVS_LIVENESS_INTERVAL_ERROR, IVS_INVALID_CONFIG);
        }
    }
}
