/*
 * Detects a head tilt to the right or left by comparing each frame's roll angle against the roll
 * in mReferenceFaceInfo. The ROLL_DIR fixed at construction selects the sign of the comparison,
 * the guide text and animation, the statistics name and the action ID. The threshold comes from
 * the "roll" entry at index 1, with a default of 10, and is kept as a float.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessRollAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_ROLL_RIGHT = "rollRight";
    private static final String SCORE_INFO_ACTION_ROLL_LEFT = "rollLeft";
    static final long DFT_ROLL_THRESHOLD = 10L;
    /**
     * IDs are 4000 plus the ordinal: ROLL_RIGHT is 4000 and ROLL_LEFT is 4001.
     */
    public enum ROLL_DIR {
        ROLL_RIGHT,
        ROLL_LEFT,
    };
    private long[] mFlipTimesIconR = new long[]{};
    private long[] mFlipTimesIconL = new long[]{};

    private Integer[] mGuideIconR = new Integer[]{};
    private Integer[] mGuideIconL = new Integer[]{};

    private final float mRollThreshold;
    private LivenessRollAction.ROLL_DIR mRollDir;

    public LivenessRollAction(Context context, ROLL_DIR dir) {
        super(context);
        mRollDir = dir;

        mRollThreshold = getLongParam(context, mConfig.mLiveness, "roll", 1, DFT_ROLL_THRESHOLD);
    }

    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        // The signs are the reverse of the pan check. ROLL_LEFT needs roll to fall by the
        // threshold, so reference 0 and current -12 give 12 and are detected. ROLL_RIGHT needs
        // roll to rise by the threshold.
        if(mRollDir == LivenessRollAction.ROLL_DIR.ROLL_LEFT){

            if( (mReferenceFaceInfo.roll - faceInfo.roll) >= mRollThreshold)
                return ACTION_STATUS.DETECTED;
        } else {
            if( (faceInfo.roll - mReferenceFaceInfo.roll) >= mRollThreshold)
                return ACTION_STATUS.DETECTED;
        }

        // Smaller changes, or changes in the other direction, report IDLE.
        return ACTION_STATUS.IDLE;
    }

    @Override
    protected void initResource() {
        // Each interval pairs by position with the normal or tilted-face drawable.
        mFlipTimesIconL = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconL = new Integer[]{R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_roll_left};
        mFlipTimesIconR = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconR = new Integer[]{R.drawable.fs_liveness_normal,
                R.drawable.fs_liveness_roll_right};
    }

    @Override
    protected void termResource() {
        mFlipTimesIconL = new long[]{};
        mGuideIconL = new Integer[]{};
        mFlipTimesIconR = new long[]{};
        mGuideIconR = new Integer[]{};
    }

    @Override
    public int getActionID() {
        return 4000 + mRollDir.ordinal();
    }

    /**
     * Public here, unlike getActionName in the pan and close-eye actions. Anything other than
     * ROLL_RIGHT maps to "rollLeft".
     */
    public String getActionName() {
        if (mRollDir == ROLL_DIR.ROLL_RIGHT) return SCORE_INFO_ACTION_ROLL_RIGHT;
        return SCORE_INFO_ACTION_ROLL_LEFT;
    }

    /**
     * Float formatting gives "10.0" for the default threshold.
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mRollThreshold));
        return thresholds;
    }

    @Override
    public String getGuideText(){
        return mContext.getString((mRollDir == LivenessRollAction.ROLL_DIR.ROLL_LEFT) ?
                R.string.FS_fcliveness_roll_left_guide : R.string.FS_fcliveness_roll_right_guide);
    }

    @Override
    protected Integer getGuideIconID() {
        Integer icon_id = null;

        // Milliseconds since mStartTime pick the animation frame through findResource; before
        // initResource runs, both arrays are empty.
        long diff_time = System.currentTimeMillis() - mStartTime;

        if(mRollDir == LivenessRollAction.ROLL_DIR.ROLL_LEFT)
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
