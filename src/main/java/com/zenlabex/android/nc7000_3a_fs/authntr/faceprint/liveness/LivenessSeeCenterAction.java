/*
 * Detects a face looking straight ahead with eyes open. It uses absolute roll, pan and eye closing
 * scores rather than changes from mReferenceFaceInfo. All four checks must pass in the same frame.
 * The three thresholds come from the "see_center" entry at indexes 1 to 3, and the statistics list
 * them in that same order: close, roll, pan.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessSeeCenterAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_CENTER = "center";

    /**
     * Returned by the getInsensiblePeriod override; no config entry changes it.
     */
    private static final long INSENSIBLE_PERIOD = 500;
    static final float DFT_CLOSE_THRESHOLD = 0.5f;
    static final float DFT_PAN_THRESHOLD = 8.0f;
    static final float DFT_ROLL_THRESHOLD = 8.0f;

    private final float mCloseThreshold;
    private final float mRollThreshold;
    private final float mPanThreshold;

    /*******************************************************************************************************************
     *                                          constructor
     ******************************************************************************************************************/
    public LivenessSeeCenterAction(Context context) {
        super(context);

        // Index order differs from field order: index 2 is roll and index 3 is pan.
        mCloseThreshold = getFloatParam(context, mConfig.mLiveness, "see_center", 1, DFT_CLOSE_THRESHOLD);
        mRollThreshold  = getFloatParam(context, mConfig.mLiveness, "see_center", 2, DFT_ROLL_THRESHOLD);
        mPanThreshold   = getFloatParam(context, mConfig.mLiveness, "see_center", 3, DFT_PAN_THRESHOLD);
    }

    /*******************************************************************************************************************
     *                                          functions
     ******************************************************************************************************************/
    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        boolean detect;

        // Each check is ANDed into detect in turn. With the defaults, roll -5, pan 9 and eye
        // scores 0.2/0.3 fail on pan because |9| exceeds 8, so the frame is IDLE.
        detect = (Math.abs(faceInfo.roll) <= mRollThreshold);
        detect = (detect && (Math.abs(faceInfo.pan) <= mPanThreshold));
        // The eye limits are upper bounds only: a score of exactly 0.5 still passes and 0.51
        // fails.
        detect = (detect && (faceInfo.left_closing_score <= mCloseThreshold));
        detect = (detect && (faceInfo.right_closing_score <= mCloseThreshold));

        return detect ? ACTION_STATUS.DETECTED : ACTION_STATUS.IDLE;
    }

    /*******************************************************************************************************************
     *                                          implements abstracts
     ******************************************************************************************************************/

    @Override
    public int getActionID() { return 5000; }

    /**
     * Keep this order matched to the constructor's indexes. With the defaults it gives ["0.5",
     * "8.0", "8.0"].
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mCloseThreshold));
        thresholds.add(String.valueOf(mRollThreshold));
        thresholds.add(String.valueOf(mPanThreshold));
        return thresholds;
    }

    @Override
    public String getGuideText(){
        return mContext.getString(R.string.FS_fcliveness_noaction_guide);
    }

    @Override
    protected Integer getGuideIconID(){
        // A fixed drawable with no animation, so initResource and termResource have nothing to set
        // up.
        return R.drawable.fs_liveness_normal;
    }

    @Override
    protected Integer getGuideImageID(){
        return null;
    }

    @Override
    public long getInsensiblePeriod() {
        return INSENSIBLE_PERIOD;
    }

    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics stats = new ActionStatistics();
        stats.mActionName = SCORE_INFO_ACTION_CENTER;
        stats.mThresholds = buildThresholds();
        stats.mElapsedTime = mElapsedTime;
        return stats;
    }

    @Override
    protected void initResource() {

    }

    @Override
    protected void termResource() {

    }
}
