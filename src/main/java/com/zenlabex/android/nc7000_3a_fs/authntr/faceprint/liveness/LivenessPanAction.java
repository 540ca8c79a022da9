/*
 * Detects a head turn to the right or left by comparing each frame's pan angle against the pan
 * stored in mReferenceFaceInfo. The PAN_DIR fixed at construction picks the sign of the
 * comparison, the guide text and icon animation, the statistics name and the action ID. The
 * threshold comes from the "pan" entry at index 1 through getLongParam, with a default of 10, and
 * is held as a float. initResource fills the animation arrays that getGuideIconID reads and
 * termResource clears them.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessPanAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_PAN_RIGHT = "panRight";
    private static final String SCORE_INFO_ACTION_PAN_LEFT  = "panLeft";

    static final long DFT_PAN_THRESHOLD = 10L;

    /**
     * IDs are 3000 plus the ordinal: PAN_RIGHT is 3000 and PAN_LEFT is 3001.
     */
    public enum PAN_DIR {
        PAN_RIGHT,
        PAN_LEFT,
    };

    private long[] mFlipTimesIconR = new long[]{};
    private long[] mFlipTimesIconL = new long[]{};
    private Integer[] mGuideIconL = new Integer[]{};
    private Integer[] mGuideIconR = new Integer[]{};

    /**
     * The long from getLongParam widens to float here, so the default appears as "10.0" in the
     * statistics.
     */
    private final float mPanThreshold;
    private PAN_DIR mPanDir;

    /*******************************************************************************************************************
     *                                          constructor
     ******************************************************************************************************************/
    public LivenessPanAction(Context context, PAN_DIR dir) {
        super(context);
        mPanDir = dir;

        mPanThreshold = getLongParam(context, mConfig.mLiveness, "pan", 1, DFT_PAN_THRESHOLD);
    }

    /*******************************************************************************************************************
     *                                          functions
     ******************************************************************************************************************/

    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        // PAN_LEFT needs pan to rise by the threshold: reference 2 and current 13 differ by 11,
        // which is at least 10, so it is detected. PAN_RIGHT needs a fall of the same size, for
        // example reference 2 and current -8.
        if(mPanDir == PAN_DIR.PAN_LEFT){

            if( (faceInfo.pan - mReferenceFaceInfo.pan) >= mPanThreshold )
                return ACTION_STATUS.DETECTED;
        } else {
            if( (mReferenceFaceInfo.pan - faceInfo.pan) >= mPanThreshold )
                return ACTION_STATUS.DETECTED;
        }

        // A change in the opposite direction, or one smaller than the threshold, reports IDLE.
        return ACTION_STATUS.IDLE;
    }

    @Override
    protected void initResource() {
        // The intervals pair by position with the normal and turned-face drawables.
        mFlipTimesIconL = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconL = new Integer[]{R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_pan_left};
        mFlipTimesIconR = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconR = new Integer[]{R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_pan_right};
    }

    @Override
    protected void termResource() {
        mFlipTimesIconL = new long[]{};
        mGuideIconL = new Integer[]{};
        mFlipTimesIconR = new long[]{};
        mGuideIconR = new Integer[]{};
    }

    /*******************************************************************************************************************
     *                                          implements abstracts
     ******************************************************************************************************************/

    @Override
    public int getActionID() { return 3000 + mPanDir.ordinal(); }

    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mPanThreshold));
        return thresholds;
    }

    /**
     * Any direction other than PAN_RIGHT reports "panLeft".
     */
    String getActionName() {
        if (mPanDir == PAN_DIR.PAN_RIGHT) return SCORE_INFO_ACTION_PAN_RIGHT;
        return SCORE_INFO_ACTION_PAN_LEFT;
    }

    @Override
    public String getGuideText(){
        return mContext.getString((mPanDir == PAN_DIR.PAN_RIGHT) ?
                R.string.FS_fcliveness_pan_right_guide : R.string.FS_fcliveness_pan_left_guide);
    }

    @Override
    protected Integer getGuideIconID() {
        Integer icon_id = null;

        // Elapsed milliseconds since mStartTime select the current animation frame through
        // findResource.
        long diff_time = System.currentTimeMillis() - mStartTime;

        if(mPanDir == PAN_DIR.PAN_LEFT)
            icon_id = findResource(diff_time, mFlipTimesIconL,mGuideIconL);
        else
            icon_id = findResource(diff_time, mFlipTimesIconR, mGuideIconR);

        return icon_id;
    }

    @Override
    protected Integer getGuideImageID() { return null; }

    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics stats = new ActionStatistics();
        stats.mActionName = getActionName();
        stats.mThresholds = buildThresholds();
        stats.mElapsedTime = mElapsedTime;
        return stats;
    }

}
