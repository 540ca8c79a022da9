/*
 * Holds the liveness-check settings that Gson maps from JSON: an enable flag, preview and
 * face-keeping flags, an auto-close time, how many actions to run, a per-action timeout, and a
 * list of named ActionConfig entries. normalize fills null scalars from a fresh instance's
 * defaults and lowercases each action name. When liveness is disabled, it also forces the action
 * settings into fixed, valid values. validate checks the numeric ranges first, then each action's
 * name, then that the list is non-empty and, unless mDemoMode is set, free of repeated names.
 * findActionConfig looks up an action by a name normalized the same way, so it matches only after
 * normalize has run on the list.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.LocalizedString;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMin;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 顔照合の生体情報設定
 *
 */
public class LivenessConfig implements ConfigValidator, Cloneable {

    // 設定情報のキー
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_NO_PREVIEW = "no_preview";
    public static final String KEY_AUTO_CLOSE_TIME = "auto_close_time";
    public static final String KEY_ACTION_COUNT = "action_count";
    public static final String KEY_ACTION_TIME_OUT = "action_time_out";
    public static final String KEY_MUST_KEEP_FACE = "must_keep_face";
    public static final String KEY_ACTIONS = "actions";
    /**
     * Defaults: liveness off, preview shown, auto-close 30, two actions, action timeout 10, face
     * loss tolerated.
     */
    private static final Boolean DFT_ENABLE_LIVENESS = false;
    private static final Boolean DFT_NO_PREVIEW = DFT_ENABLE_LIVENESS;
    private static final Long DFT_AUTO_CLOSE_TIME = 30L;
    private static final Long DFT_ACTION_COUNT = 2L;
    private static final Long DFT_ACTION_TIMEOUT = 10L;
    /**
     * DFT_MUST_KEEP_FACE chains through DFT_NO_PREVIEW to DFT_ENABLE_LIVENESS, so all three are
     * false. The limits below also alias other constants: the action-count maximum is
     * DFT_ACTION_TIMEOUT (10) and the action-timeout maximum is DFT_AUTO_CLOSE_TIME (30), so
     * editing one of these defaults also moves a limit.
     */
    private static final Boolean DFT_MUST_KEEP_FACE = DFT_NO_PREVIEW;

    // 自動終了時間の最小値
    private static final Long MIN_AUTO_CLOSE_TIME = 1L;
    // 自動終了時間の最大値
    private static final Long MAX_AUTO_CLOSE_TIME = 180L;
    // アクション回数の最小値
    private static final Long MIN_ACTION_COUNT = MIN_AUTO_CLOSE_TIME;
    // アクション回数の最大値
    private static final Long MAX_ACTION_COUNT = DFT_ACTION_TIMEOUT;
    // アクションの時間の最小値
    private static final Long MIN_ACTION_TIMEOUT = MIN_ACTION_COUNT;
    // アクションの時間の最大値
    private static final Long MAX_ACTION_TIMEOUT = DFT_AUTO_CLOSE_TIME;

    /// 生体情報確認モード
    @SerializedName(KEY_ENABLE)
    public Boolean mEnable = DFT_ENABLE_LIVENESS;
    /// プレビュー表示しないモード
    @SerializedName(KEY_NO_PREVIEW)
    public Boolean mNoPreviewMode = DFT_NO_PREVIEW;
    /// 自動終了時間
    @SerializedName(KEY_AUTO_CLOSE_TIME)
    public Long mAutoCloseTime = DFT_AUTO_CLOSE_TIME;
    /// アクション回数(1..10)
    @SerializedName(KEY_ACTION_COUNT)
    public Long mActionCount = DFT_ACTION_COUNT;
    /// アクションの時間(1..30)
    @SerializedName(KEY_ACTION_TIME_OUT)
    public Long mActionTimeout = DFT_ACTION_TIMEOUT;
    /// アクション中に顔を見失ったら非検知とするモード
    @SerializedName(KEY_MUST_KEEP_FACE)
    public Boolean mMustKeepFace = DFT_MUST_KEEP_FACE;
    /// 実行するアクションリスト
    @SerializedName(KEY_ACTIONS)
    public List<ActionConfig> mActions = null;

    /// デモモード変更
    public static final int DEMO_SPAIN201804 = 1;
    public int mDemoMode = 0;

    /**
     * クローン
     * @return クローンオブジェクト
     */
    @Override
    public Object clone() {
        // Shallow copy: the clone shares the same mActions list and ActionConfig objects, so
        // normalizing either instance rewrites names that both of them see.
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
        // Prints only the scalar settings; mActions and mDemoMode are not logged.
        Logger.d("## LivenessConfig");
        Logger.d("mEnable=" + mEnable);
        Logger.d("mNoPreviewMode=" + mNoPreviewMode);
        Logger.d("mAutoCloseTime=" + mAutoCloseTime);
        Logger.d("mActionCount=" + mActionCount);
        Logger.d("mActionTimeout=" + mActionTimeout);
        Logger.d("mMustKeepFace=" + mMustKeepFace);
    }

    /**
     * アクション設定を取得
     *
     * @param context コンテキスト
     * @param action アクション名
     * @return アクション設定
     */
    public ActionConfig findActionConfig(Context context, String action) {
        // Builds a throwaway ActionConfig so the query gets the same trim-and-lowercase treatment
        // as stored names; for example, " Pan " becomes "pan". It returns null when the action is
        // null, when there is no list, or when nothing matches.
        if (action != null && mActions != null) {
            ActionConfig target = new ActionConfig();
            target.mName = action;
            target.normalize(context);

            for (ActionConfig config : mActions) {
                // A compareTo result of 0 means the strings are equal. The first match in list
                // order wins, so with duplicates allowed in demo mode the earliest entry is
                // returned.
                if (config.mName.compareTo(target.mName) == 0) return config;
            }
        }
        return null;
    }

    /**
     * Fills null scalars from a fresh instance, normalizes every action name, and finally
     * overrides the action settings when liveness is off. The override must come after the
     * null-fill, because it unboxes mEnable and mAutoCloseTime.
     */
    @Override
    /**
     * 正規化
     * @param context コンテキスト
     */
    public void normalize(Context context) {
        // デフォルトの設定情報
        LivenessConfig dfts = new LivenessConfig();

        // 各設定値がない場合はデフォルトで上書き
        mEnable = mEnable == null ? dfts.mEnable : mEnable;
        mNoPreviewMode = mNoPreviewMode == null ? dfts.mNoPreviewMode : mNoPreviewMode;
        mAutoCloseTime = mAutoCloseTime == null ? dfts.mAutoCloseTime : mAutoCloseTime;
        mActionCount = mActionCount == null ? dfts.mActionCount : mActionCount;
        mActionTimeout = mActionTimeout == null ? dfts.mActionTimeout : mActionTimeout;
        mMustKeepFace = mMustKeepFace == null ? dfts.mMustKeepFace : mMustKeepFace;

        // アクション設定の正規化
        if (mActions != null) {
            // Each name is trimmed and lowercased here, so validate and findActionConfig compare
            // canonical names.
            for (ActionConfig action : mActions) {
                action.normalize(context);
            }
        }

        // 生体情報確認機能が無効になっていたら情報をリセット
        if (mEnable == false) {
            // With liveness off, the action fields are forced to values inside validate's ranges:
            // a count of 1 and no face-keeping requirement. For example, an auto-close time of 60
            // gives a timeout of 30 and 20 gives 20, so any auto-close time from 1 to 180 yields a
            // timeout within 1 to 30.
            mActionCount = 1L;
            // The timeout copies the auto-close time, capped at the action timeout maximum.
            mActionTimeout = Math.min(mAutoCloseTime, MAX_ACTION_TIMEOUT);
            mMustKeepFace = false;
        }
    }

    /**
     * Validation runs in a fixed order: scalar ranges, then each action's name, then list size,
     * then duplicates. A null mActions skips all action checks, while an empty list fails the size
     * check.
     */
    @Override
    /**
     * 妥当性確認
     * @param context コンテキスト
     * @throws FSException 妥当性エラー
     */
    public void validate(Context context) throws FSException {
        ValueCheckSpec checkSpecs[] = {
                // 設定値の最小値・最大値の確認
                new ValueCheckSpec(new CheckMin(mAutoCloseTime, MIN_AUTO_CLOSE_TIME), 4, LocalizedString.load("FS_EMSG_01701")), // 自動終了時間の最小値確認
                new ValueCheckSpec(new CheckMax(mAutoCloseTime, MAX_AUTO_CLOSE_TIME), 4, LocalizedString.load("FS_EMSG_01701")), // 自動終了時間の最大値確認
                new ValueCheckSpec(new CheckMin(mActionCount, MIN_ACTION_COUNT), 4, LocalizedString.load("FS_EMSG_01702")), // 実施回数の最小値確認
                new ValueCheckSpec(new CheckMax(mActionCount, MAX_ACTION_COUNT), 4, LocalizedString.load("FS_EMSG_01702")), // 実施回数の最大値確認
                new ValueCheckSpec(new CheckMin(mActionTimeout, MIN_ACTION_TIMEOUT), 4, LocalizedString.load("FS_EMSG_01703")), // 実施時間の最小値確認
                new ValueCheckSpec(new CheckMax(mActionTimeout, MAX_ACTION_TIMEOUT), 4, LocalizedString.load("FS_EMSG_01703")), // 実施時間の最大値確認
        };
        // Throws on the first failing range. For example, an mActionCount of 12 passes both
        // auto-close checks and then fails the CheckMax against 10, with FS_EMSG_01702.
        for (ValueCheckSpec spec : checkSpecs) {
            if (!spec.checker.check())
                throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
        }

        // アクション設定の妥当性確認
        if (mActions != null) {
            // Each entry is checked for a non-empty, allowed name before the list as a whole is
            // checked.
            for (ActionConfig action : mActions) {
                action.validate(context);
            }
            // Only an empty list can reach this branch, because a list with entries has already
            // been walked above.
            if (mActions.size() < 1) {
                // アクション数を確認
                throw new FSException("IllegalArgumentException", LocalizedString.load("FS_EMSG_01708"), 4);
            }
            if (mDemoMode == 0) {
                // 重複アクションをチェック
                Set<String> check = new HashSet<>();
                for (ActionConfig action : mActions) {
                    // HashSet.add returns false for a name already seen, so ["pan", "roll", "pan"]
                    // fails at its third entry with FS_EMSG_01708.
                    if (!check.add(action.mName)) {
                        throw new FSException("IllegalArgumentException", LocalizedString.load("FS_EMSG_01708"), 4);
                    }
                }
            }
        }
    }
    /**
     * アクション設定
     */
    public static class ActionConfig implements ConfigValidator {
        /**
         * Only six of these names pass validate: close_eye, pan, roll, smile, tilt and blink2. The
         * names none, blink and see_center are rejected there.
         */
        public static final String LIVENESS_ACTION_NONE        = "none"; ///< 無効
        public static final String LIVENESS_ACTION_BLINK       = "blink"; ///< 瞬き検知
        public static final String LIVENESS_ACTION_PAN         = "pan"; ///< 左右回転
        public static final String LIVENESS_ACTION_ROLL        = "roll"; ///< 左右傾け
        public static final String LIVENESS_ACTION_TILT        = "tilt"; ///< 上下回転
        public static final String LIVENESS_ACTION_SEE_CENTER  = "see_center"; ///< 正面
        public static final String LIVENESS_ACTION_SMILE       = "smile"; ///< 笑顔判定
        public static final String LIVENESS_ACTION_BLINK2      = "blink2"; ///< 瞬き検知
        public static final String LIVENESS_ACTION_CLOSE_EYE   = "close_eye"; ///< 目つぶり検知

        /// アクション名
        @SerializedName("name")
        public String mName = null;
        /// パラメータ1
        @SerializedName("param1")
        public String mParam1 = null;
        /// パラメータ2
        @SerializedName("param2")
        public String mParam2 = null;
        /// パラメータ3
        @SerializedName("param3")
        public String mParam3 = null;
        /// パラメータ4
        @SerializedName("param4")
        public String mParam4 = null;

        /**
         * クローン
         * @return クローンオブジェクト
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        @Override
        /**
         * 正規化
         * @param context コンテキスト
         */
        public void normalize(Context context) {
            // For example, " Smile " becomes "smile". A null name is left as is.
            if (mName != null) mName = mName.trim().toLowerCase();
        }

        /**
         * Every failure here, whether an empty name or a name outside the allowed list, raises
         * FS_EMSG_01708 with code 4, the same message the list-level checks use.
         */
        @Override
        /**
         * 妥当性確認
         * @param context コンテキスト
         * @throws FSException 妥当性エラー
         */
        public void validate(Context context) throws FSException {
            // The emptiness check runs before the keyword check, so an empty name is reported
            // before the name is compared with the allowed list.
            ValueCheckSpec checkSpecs[] = {
                    // 設定値の確認
                    new ValueCheckSpec(new CheckEmpty(mName), 4, LocalizedString.load("FS_EMSG_01708")), // アクション名の空文字
            };
            for(ValueCheckSpec spec: checkSpecs) {
                if (!spec.checker.check()) throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
            }
            // アクション名の妥当性確認
            List<String> validVerifyList = Arrays.asList(
                    ActionConfig.LIVENESS_ACTION_CLOSE_EYE,
                    ActionConfig.LIVENESS_ACTION_PAN,
                    ActionConfig.LIVENESS_ACTION_ROLL,
                    ActionConfig.LIVENESS_ACTION_SMILE,
                    ActionConfig.LIVENESS_ACTION_TILT,
                    ActionConfig.LIVENESS_ACTION_BLINK2);
            // The single name is wrapped as a one-element list and compared against the six
            // allowed names. A true result means the name is not among them, and validation fails.
            if (ConfigUtils.hasUnknownKeyword(Arrays.asList(mName), validVerifyList)) {
                throw new FSException("IllegalArgumentException", LocalizedString.load("FS_EMSG_01708"), 4);
            }
        }
    }
}
