/*
 * Implements the tilt liveness step: a frame counts as detected when its tilt has risen by at
 * least a configured threshold above the tilt stored in mReferenceFaceInfo. The guide icon
 * alternates between a neutral and a tilt drawable based on time since mStartTime, using tables
 * filled by initResource and emptied by termResource. getStatistics reports under the name
 * "tiltUnder", not the "tilt" configuration key.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

/**
 * 活性顔向きクラス
 *
 */
public class LivenessTiltAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_TILT_UNDER = "tiltUnder";
    static final long DFT_TILT_THRESHOLD = 8L;

    /** 顔向き活性閾値 */
    private final float mTiltThreshold;

    private long[] mFlipTimesIcon = new long[] {};
    private Integer[] mGuideIcon = new Integer[] {};

    /**
     * コンストラクタ
     */
    public LivenessTiltAction(Context context) {
        super(context);
        // The threshold is read as a long under "tilt", with a default of 8, and widened to float.
        mTiltThreshold = getLongParam(context, mConfig.mLiveness, "tilt", 1, DFT_TILT_THRESHOLD);
    }

    /** {@inheritDoc} */
    @Override
    public int getActionID() {
        return 7000;
    }

    /** {@inheritDoc} */
    @Override
    protected void initResource() {
        mFlipTimesIcon = new long[] {
                400,
                600,
        };
        mGuideIcon = new Integer[] {
                R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_tilt,
        };
    }

    /** {@inheritDoc} */
    @Override
    protected void termResource() {
        mFlipTimesIcon = new long[] {};
        mGuideIcon = new Integer[] {};
    }

    /** {@inheritDoc} */
    @Override
    protected Integer getGuideIconID() {
        return (Integer) findResource(System.currentTimeMillis() - mStartTime, mFlipTimesIcon, mGuideIcon);
    }

    @Override
    protected Integer getGuideImageID() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        // Only an increase counts, and mReferenceFaceInfo must be set before this runs: with a
        // reference of 2 and a threshold of 8, a tilt of 10 gives DETECTED, while 9.9 or -6 give
        // IDLE.
        return ((faceInfo.tilt - mReferenceFaceInfo.tilt) >= mTiltThreshold) ?
                ACTION_STATUS.DETECTED : ACTION_STATUS.IDLE;
    }

    /** {@inheritDoc} */
    @Override
    public String getGuideText() {
        return mContext.getString(R.string.FS_fcliveness_tilt_guide);
    }

    /** {@inheritDoc} */
    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics ret = new ActionStatistics();
        ret.mActionName = SCORE_INFO_ACTION_TILT_UNDER;
        ret.mThresholds = buildThresholds();
        ret.mElapsedTime = mElapsedTime;
        return ret;
    }

    /**
     * The long-derived threshold prints with a decimal point, e.g. "8.0".
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mTiltThreshold));
        return thresholds;
    }

}
