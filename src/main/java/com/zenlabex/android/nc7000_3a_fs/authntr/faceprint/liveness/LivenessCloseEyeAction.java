/*
 * Detects a deliberate eye closing of the right eye, the left eye or both. It compares each
 * frame's closing scores against mReferenceFaceInfo, which the base class holds. The CLOSE_TYPE
 * chosen at construction selects the detection rule, guide text, animated guide icon, statistics
 * name and action ID. initResource fills the two-frame icon animations and termResource empties
 * them again, so getGuideIconID only has frames to pick from between those calls. The single
 * threshold comes from the "close_eye" entry at index 1, with a default of 0.5.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessCloseEyeAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_CLOSE_EYES      = "closeEyes";
    private static final String SCORE_INFO_ACTION_CLOSE_EYE_RIGHT = "closeEyeRight";
    private static final String SCORE_INFO_ACTION_CLOSE_EYE_LEFT  = "closeEyeLeft";

    static final float DFT_CLOSE_THRESHOLD_LEVEL = 0.5f;
    private static final int CLOSE_THRESHOLD_LEVEL = 20;
    private static final float  MIN_CLOSE_THRESHOLD = 0.3f;
    private static final float  MAX_CLOSE_THRESHOLD = 0.9f;

    /**
     * Action IDs are 1000 plus the ordinal: EYE_RIGHT is 1000, EYE_LEFT is 1001 and EYE_BOTH is
     * 1002. Reordering these constants changes the IDs.
     */
    public enum CLOSE_TYPE {
        EYE_RIGHT,
        EYE_LEFT,
        EYE_BOTH,
    };

    /**
     * Empty until initResource runs, and emptied again by termResource.
     */
    private long[] mFlipTimesIconR = new long[]{};
    private long[] mFlipTimesIconL = new long[]{};
    private long[] mFlipTimesIconBoth = new long[]{};

    private Integer[] mGuideIconL = new Integer[]{};
    private Integer[] mGuideIconR = new Integer[]{};
    private Integer[] mGuideIconBoth = new Integer[]{};

    private final float mCloseThreshold;
    /**
     * Set once in the constructor and read by every method that depends on the type.
     */
    private CLOSE_TYPE mCloseType;

    /*******************************************************************************************************************
     *                                          constructor
     ******************************************************************************************************************/
    public LivenessCloseEyeAction(Context context, CLOSE_TYPE type) {
        super(context);
        mCloseType = type;

        mCloseThreshold = getFloatParam(context, mConfig.mLiveness, "close_eye", 1, DFT_CLOSE_THRESHOLD_LEVEL);
    }

    /*******************************************************************************************************************
     *                                          functions
     ******************************************************************************************************************/
    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        if(mCloseType == CLOSE_TYPE.EYE_RIGHT){

            // A one-eye closing needs the target eye's rise to reach the threshold while the other
            // eye's rise stays below it. With threshold 0.5 and reference scores 0.1/0.1, right
            // 0.7 and left 0.2 give rises of 0.6 and 0.1, so EYE_RIGHT is detected; left 0.7 would
            // block it.
            if( (faceInfo.right_closing_score - mReferenceFaceInfo.right_closing_score) >= mCloseThreshold
                    && (faceInfo.left_closing_score - mReferenceFaceInfo.left_closing_score) < mCloseThreshold )
                return ACTION_STATUS.DETECTED;
        } else if (mCloseType == CLOSE_TYPE.EYE_LEFT){

            if( (faceInfo.left_closing_score - mReferenceFaceInfo.left_closing_score) >= mCloseThreshold
                    && (faceInfo.right_closing_score - mReferenceFaceInfo.right_closing_score) < mCloseThreshold)
                return ACTION_STATUS.DETECTED;
        } else { // CLOSE_TYPE.EYE_BOTH
            // Both rises must reach the threshold, and unlike the one-eye cases there is no upper
            // bound on either eye.
            if( (faceInfo.left_closing_score - mReferenceFaceInfo.left_closing_score)
                  >= mCloseThreshold
                    && (faceInfo.right_closing_score - mReferenceFaceInfo.right_closing_score)
                  >= mCloseThreshold )
                return ACTION_STATUS.DETECTED;
        }

        // Any frame that fails the rule for the selected type reports IDLE, and no state carries
        // over between frames.
        return ACTION_STATUS.IDLE;
    }

    @Override
    protected void initResource() {
        // The two intervals pair by position with the normal-face and closed-eye drawables passed
        // to findResource.
        mFlipTimesIconL = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconL = new Integer[]{R.drawable.fs_liveness_normal,
                                    R.drawable.fs_liveness_close_leye};
        mFlipTimesIconR = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconR = new Integer[]{R.drawable.fs_liveness_normal,
                                    R.drawable.fs_liveness_close_reye};
        mFlipTimesIconBoth = new long[]{400,600}; //アニメーションの表示間隔
        mGuideIconBoth = new Integer[]{R.drawable.fs_liveness_normal,
                                       R.drawable.fs_liveness_close_eyes};
    }

    @Override
    protected void termResource() {
        mFlipTimesIconL = new long[]{};
        mGuideIconL = new Integer[]{};
        mFlipTimesIconR = new long[]{};
        mGuideIconR = new Integer[]{};
        mFlipTimesIconBoth = new long[]{};
        mGuideIconBoth = new Integer[]{};
    }


    /*******************************************************************************************************************
     *                                          implements abstracts
     ******************************************************************************************************************/

    @Override
    public int getActionID() { return 1000 + mCloseType.ordinal(); }

    /**
     * EYE_BOTH falls through to "closeEyes".
     */
    String getActionName() {
        if (mCloseType == CLOSE_TYPE.EYE_RIGHT) return SCORE_INFO_ACTION_CLOSE_EYE_RIGHT;
        if (mCloseType == CLOSE_TYPE.EYE_LEFT)  return SCORE_INFO_ACTION_CLOSE_EYE_LEFT;
        return SCORE_INFO_ACTION_CLOSE_EYES;
    }

    /**
     * Holds only the close threshold, for example ["0.5"] with the default.
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mCloseThreshold));
        return thresholds;
    }

    @Override
    public String getGuideText(){
        // The both-eyes text is the default and is replaced only for the left or right type.
        int res_id = R.string.FS_fcliveness_close_eyes_guide;

        if(mCloseType == CLOSE_TYPE.EYE_LEFT) res_id = R.string.FS_fcliveness_close_leye_guide;
        else if(mCloseType == CLOSE_TYPE.EYE_RIGHT) res_id = R.string.FS_fcliveness_close_reye_guide;

        return mContext.getString(res_id);
    }

    @Override
    protected Integer getGuideIconID() {
        Integer icon_id = null;

        // Milliseconds since mStartTime, which is set outside this class, let findResource pick
        // the current animation frame.
        long diff_time = System.currentTimeMillis() - mStartTime;

        if(mCloseType == CLOSE_TYPE.EYE_LEFT)
            icon_id = findResource(diff_time, mFlipTimesIconL,mGuideIconL);
        else if(mCloseType == CLOSE_TYPE.EYE_RIGHT)
            icon_id = findResource(diff_time, mFlipTimesIconR, mGuideIconR);
        else
            icon_id = findResource(diff_time, mFlipTimesIconBoth, mGuideIconBoth);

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
