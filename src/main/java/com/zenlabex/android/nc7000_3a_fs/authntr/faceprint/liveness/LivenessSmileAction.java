/*
 * Implements the smile liveness step: a frame counts as detected once its smile_score reaches a
 * threshold read from the liveness configuration at construction. While the step runs, the guide
 * icon alternates between a neutral and a smiling drawable based on time since mStartTime.
 * getStatistics reports the action name, the threshold and mElapsedTime. initResource must run
 * before getGuideIconID has any icons to choose from, and termResource empties both tables again.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

/**
 * 活性スマイルクラス
 *
 */
public class LivenessSmileAction extends LivenessAction{
    private static final String SCORE_INFO_ACTION_SMILE = "smile";
    private static final float MIN_SMILE_THRESHOLD = 0.3f;
    private static final float MAX_SMILE_THRESHOLD = 0.9f;
    static final float DFT_SMILE_THRESHOLD_LEVEL = 0.5f;

    private static final int SMILE_THRESHOLD_LEVEL = 20;

    private final float mSmileThreshold;

    private long[] mFlipTimesIcon = new long[]{};
    private Integer[] mGuideIcon = new Integer[]{};

    /**
     * コンストラクタ
     */
    public LivenessSmileAction(Context context) {
        super(context);
        // Reads the smile threshold under the key "smile", with DFT_SMILE_THRESHOLD_LEVEL (0.5)
        // passed as the default; the value is fixed for the life of the object.
        mSmileThreshold = getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_SMILE, 1, DFT_SMILE_THRESHOLD_LEVEL);
    }
    
    /** {@inheritDoc} */
    @Override
    public int getActionID() {
        return 6000;
    }

    /** {@inheritDoc} */
    @Override
    protected void initResource() {
        // Durations and icons are paired by index, so both arrays must keep the same length.
        mFlipTimesIcon = new long[]{
                400,
                600,
        };
        mGuideIcon = new Integer[]{
                R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_smile,
        };
    }

    /** {@inheritDoc} */
    @Override
    protected void termResource() {
        mFlipTimesIcon = new long[]{};
        mGuideIcon = new Integer[]{};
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
        // The comparison is inclusive: with a threshold of 0.5, a score of 0.5 gives DETECTED and
        // 0.49 gives IDLE.
        return (faceInfo.smile_score >= mSmileThreshold) ?
                ACTION_STATUS.DETECTED: ACTION_STATUS.IDLE; 
    }

    /** {@inheritDoc} */
    @Override
    public String getGuideText() {
        return mContext.getString(R.string.FS_fcliveness_smile_guide);
    }

    /** {@inheritDoc} */
    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics ret = new ActionStatistics();
        ret.mActionName = SCORE_INFO_ACTION_SMILE;
        ret.mThresholds = buildThresholds();
        ret.mElapsedTime = mElapsedTime;
        return ret;
    }
    

    /**
     * Returns a single string, the threshold as String.valueOf prints a float, e.g. "0.5".
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mSmileThreshold));
        return thresholds;
    }
    
}
