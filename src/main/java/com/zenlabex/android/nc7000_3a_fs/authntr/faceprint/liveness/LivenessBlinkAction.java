/*
 * Detects a blink from per-frame eye closing scores with a three-state machine: both eyes must
 * first reach the close threshold, then both must drop to the open threshold, after which every
 * call reports DETECTED. It compares absolute scores rather than changes from mReferenceFaceInfo.
 * Both thresholds are fixed at construction and reported in the statistics, close first and open
 * second.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessBlinkAction extends LivenessAction {
    private static final String SCORE_INFO_ACTION_BLINK = "blink";

    /**
     * IDLE moves to CLOSED and CLOSED moves to BLINKED. Nothing moves back, so BLINKED is final
     * for this object.
     */
    public enum BLINK_STATE {
        IDLE,
        CLOSED,
        BLINKED,
    }
    static final float DFT_BLINK_CLOSE_THRESHOLD = 0.7f;
    static final float DFT_BLINK_OPEN_THRESHOLD = 0.3f;

    private BLINK_STATE mState = BLINK_STATE.IDLE;
    private final float mCloseThreshold;
    private final float mOpenThreshold;

    public LivenessBlinkAction(Context context) {
        super(context);

        // Index 1 under the "blink" key gives the close threshold and index 2 gives the open
        // threshold. The defaults passed in are 0.7 and 0.3.
        mCloseThreshold = getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK, 1, DFT_BLINK_CLOSE_THRESHOLD);
        mOpenThreshold  = getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK, 2, DFT_BLINK_OPEN_THRESHOLD);
    }

    /*******************************************************************************************************************
     *                                          implements abstracts
     ******************************************************************************************************************/

    @Override
    public int getActionID() { return 8000; }

    @Override
    public String getGuideText() {
        return mContext.getString(R.string.FS_fcliveness_blink_guide);
    }

    @Override
    protected Integer getGuideIconID(){
        return null;
    }

    @Override
    protected Integer getGuideImageID(){
        return null;
    }

    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics stats = new ActionStatistics();
        stats.mActionName = SCORE_INFO_ACTION_BLINK;
        stats.mThresholds = buildThresholds();
        stats.mElapsedTime = mElapsedTime;

        return stats;
    }

    /*******************************************************************************************************************
     *                                          implements
     ******************************************************************************************************************/
    @Override
    protected void initResource() {
    }

    @Override
    protected void termResource() {
    }

    /**
     * Returns false whatever diff_time is, so this check never ends the blink action.
     */
    @Override
    boolean checkTimeout(long diff_time) {
        return false;
    }

    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        // At most one transition happens per frame. Scores 0.8/0.75 move IDLE to CLOSED. A later
        // 0.5/0.4 keeps CLOSED because both scores must be at or below 0.3. Then 0.2/0.1 moves to
        // BLINKED.
        if (mState == BLINK_STATE.IDLE) {
            // 瞬間のIDLE -> CLOSEDを拾うために、閉じたか？の判定は、１フレーム目からやる。
            if (   faceInfo.left_closing_score  >= mCloseThreshold
                && faceInfo.right_closing_score >= mCloseThreshold) {
                mState = BLINK_STATE.CLOSED;
            }
        } else if (mState == BLINK_STATE.CLOSED) {
            if (   faceInfo.left_closing_score  <= mOpenThreshold
                && faceInfo.right_closing_score <= mOpenThreshold) {
                mState = BLINK_STATE.BLINKED;
            }
        }

        // Returns DETECTED on the frame that reaches BLINKED and on every frame after it.
        return (mState == BLINK_STATE.BLINKED) ? ACTION_STATUS.DETECTED : ACTION_STATUS.IDLE;
    }

    /**
     * Order is close then open, so the defaults give ["0.7", "0.3"].
     */
    ArrayList<String> buildThresholds() {
        ArrayList<String> thresholds = new ArrayList<String>();
        thresholds.add(String.valueOf(mCloseThreshold));
        thresholds.add(String.valueOf(mOpenThreshold));
        return thresholds;
    }
}
