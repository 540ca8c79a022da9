/*
 * Two-phase liveness action: it first waits out a see-center period, then counts blinks from each
 * frame's per-eye closing scores for a fixed window. The phase and blink counter advance only in
 * doDetectAction, which updateFaceInfo calls. The overridden checkTimeout reads the same counters,
 * so a window that ends with too few blinks becomes a timeout. Times, the blink target and the
 * over-blink limiter come either from the config's blink2 parameters or from raw strings passed by
 * the factory's demo path. While blinking, the guide icon alternates between two images.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

public class LivenessBlink2Action extends LivenessAction{
	static final boolean DFT_BLINK_CHECK_ENABLE = true;
	/**
	 * Closing scores at or above 0.6 on both eyes count as closed, and at or below 0.2 on both as
	 * open again. Values in between keep the current state, which gives hysteresis.
	 */
	static final float DFT_BLINK_CLOSE_THRESHOLD = 0.6f;
	static final float DFT_BLINK_OPEN_THRESHOLD = 0.2f;
	/**
	 * Default times in ms and the default blink target.
	 */
	static final long DFT_SEE_CENTER_TIME = 500;
	static final long DFT_BLINK_TIME = 3000;
	static final long DFT_BLINK_CNT_THRESHOLD = 2;
	private static final String SCORE_INFO_ACTION_BLINK2 = "blink2";

	private enum BLINK2_PHASE{
		SEE_CENTER,
		BLINK
	};
	private enum BLINK_STATE{
		CLOSED,
		BLINKED
	};

	private BLINK2_PHASE mState  = BLINK2_PHASE.SEE_CENTER;
	/**
	 * CLOSED is the state that waits for both eyes to close; BLINKED waits for them to reopen, and
	 * each reopening completes one blink.
	 */
	private BLINK_STATE mBlinkPhase = BLINK_STATE.CLOSED;

	private long mBlinkStartTime = 0;
	private int mBlinkCnt = 0;

	private long[] mFlipTimesIcon = {};
	private Integer[] mGuideIcon = {};

	private final float mCloseThreshold;
	private final float mOpenThreshold;
	private final long mSeeCenterTime;
	private final long mBlinkTime;
	private final long mBlinkCntThreshold;
	private final boolean mBlinkCntLimitter;

	public LivenessBlink2Action(Context context) {
		super(context);
		mCloseThreshold = DFT_BLINK_CLOSE_THRESHOLD;
		mOpenThreshold = DFT_BLINK_OPEN_THRESHOLD;
		// Parameters 1 to 4 of the config's blink2 entry are the see-center ms, the blink window
		// ms, the blink target and the limiter. Floats are truncated, so "2.7" gives a target of
		// 2. The limiter is on only when parameter 4 equals 1.0, which is also the default.
		mSeeCenterTime = (long)LivenessAction.getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK2, 1, DFT_SEE_CENTER_TIME);
		mBlinkTime = (long)LivenessAction.getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK2, 2, DFT_BLINK_TIME);
		mBlinkCntThreshold = (long)LivenessAction.getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK2, 3, DFT_BLINK_CNT_THRESHOLD);
		mBlinkCntLimitter = LivenessAction.getFloatParam(context, mConfig.mLiveness, SCORE_INFO_ACTION_BLINK2, 4, 1.0f) == 1.0f;
	}

	public LivenessBlink2Action(Context context, String seeCenterTimeStr, String blinkTimeStr, String blinkCntThresholdStr, String blinkLimitterStr) {
		super(context);
		mCloseThreshold = DFT_BLINK_CLOSE_THRESHOLD;
		mOpenThreshold = DFT_BLINK_OPEN_THRESHOLD;
		// Raw strings from the demo path. Unparsable or empty values use the defaults, and the
		// limiter is on for any nonzero integer.
		mSeeCenterTime = (long)convString2Long(seeCenterTimeStr, DFT_SEE_CENTER_TIME);
		mBlinkTime = (long)convString2Long(blinkTimeStr,DFT_BLINK_TIME);
		mBlinkCntThreshold = (long)convString2Long(blinkCntThresholdStr,DFT_BLINK_CNT_THRESHOLD);
		mBlinkCntLimitter = convString2Boolean(blinkLimitterStr,DFT_BLINK_CHECK_ENABLE);
	}

	@Override
	boolean checkTimeout(long now){
		// Only the blink phase can time out. When the window since entering that phase has passed
		// with fewer blinks than the target, isTimeOut reports TIMEOUT and doBlink is not called.
		return (mState == BLINK2_PHASE.BLINK) && ( (now - mBlinkStartTime) > mBlinkTime ) && (mBlinkCnt < mBlinkCntThreshold );
	}

	private void setBlinkPhase(BLINK_STATE state){
		mBlinkPhase = state;
	}

	private void setBlink2State(BLINK2_PHASE state){
		mState = state;
		// The blink window is measured from entering this phase, not from mStartTime.
		if( mState == BLINK2_PHASE.BLINK )
			mBlinkStartTime = System.currentTimeMillis();
	}

	@Override
	protected void initResource() {
		// Icon cycle for findResource: the normal image for 400 ms, then the close-eyes image for
		// 600 ms.
		mFlipTimesIcon = new long[] { 400, 600 };
		mGuideIcon = new Integer[]{ R.drawable.fs_liveness_normal, R.drawable.fs_liveness_close_eyes };
	}
	@Override
	protected void termResource() {
		// Empty arrays make findResource return null, so no icon ID is produced after the action
		// ends.
		mFlipTimesIcon = new long[] { };
		mGuideIcon = new Integer[]{ };
	}

	/**
	 * Fixed order: close threshold, open threshold, see-center time, blink window, blink target,
	 * limiter.
	 */
	ArrayList<String> buildThresholds(){
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(String.valueOf(mCloseThreshold));
		ret.add(String.valueOf(mOpenThreshold));
		ret.add(String.valueOf(mSeeCenterTime));
		ret.add(String.valueOf(mBlinkTime));
		ret.add(String.valueOf(mBlinkCntThreshold));
		ret.add(String.valueOf(mBlinkCntLimitter));
		return ret;
	}

	@Override
	protected LivenessAction.ACTION_STATUS doDetectAction(FaceInfo faceInfo){
		if( mState == BLINK2_PHASE.SEE_CENTER ){
			return doSeeCenter();
		}else{
			return doBlink(faceInfo);
		}
	}

	LivenessAction.ACTION_STATUS doSeeCenter(){
		long now = System.currentTimeMillis();
		// A see-center time of 0 moves to blinking on the first frame. This phase never ends the
		// action by itself.
		if(( mSeeCenterTime == 0 ) || (( now - mStartTime) > mSeeCenterTime)){
			setBlink2State(BLINK2_PHASE.BLINK);
		}
		return LivenessAction.ACTION_STATUS.IDLE;
	}

	LivenessAction.ACTION_STATUS doBlink(FaceInfo faceInfo){
		long now = System.currentTimeMillis();
		// A zero-length window means no blinks are needed.
		if(mBlinkTime == 0){
			return ACTION_STATUS.DETECTED;
		}
		if( mBlinkPhase == BLINK_STATE.CLOSED ){
			if( (faceInfo.left_closing_score >= mCloseThreshold) && (faceInfo.right_closing_score >= mCloseThreshold)){
				setBlinkPhase(BLINK_STATE.BLINKED);
			}
		}else if( mBlinkPhase == BLINK_STATE.BLINKED ){
			if( (faceInfo.left_closing_score <= mOpenThreshold ) && (faceInfo.right_closing_score <= mOpenThreshold )){
				setBlinkPhase(BLINK_STATE.CLOSED);
				mBlinkCnt++;
			
				// With the limiter on, blinking more often than the target fails at once. For
				// example, with a target of 2, the third reopening returns FAILED.
				if( mBlinkCnt > mBlinkCntThreshold && mBlinkCntLimitter ){
					return LivenessAction.ACTION_STATUS.FAILED;
				}
			}
		}
		// At the end of the window the count decides. With a target of 2, two blinks give DETECTED
		// and one gives FAILED; within the window the result stays IDLE.
		if( (now-mBlinkStartTime) > mBlinkTime){
			if( mBlinkCnt >= mBlinkCntThreshold )
				return LivenessAction.ACTION_STATUS.DETECTED;
			else
				return LivenessAction.ACTION_STATUS.FAILED;
		}
		return LivenessAction.ACTION_STATUS.IDLE;
	}

	public int getActionID(){ return LivenessAction.ACTIONID_BLINK2; }

	public LivenessAction.ActionStatistics getStatistics() {
		LivenessAction.ActionStatistics ret = new LivenessAction.ActionStatistics();
		ret.mActionName = SCORE_INFO_ACTION_BLINK2;
		ret.mThresholds = buildThresholds();
		ret.mElapsedTime = mElapsedTime;
		return ret;
	}

	@Override
	protected Integer getGuideImageID() {
		return null;
	}

	@Override
	protected Integer getGuideIconID(){
		if ( mState == BLINK2_PHASE.SEE_CENTER ){
			return R.drawable.fs_liveness_normal;
		}else if( mState == BLINK2_PHASE.BLINK  ){
			// The offset is timed from mStartTime, not from the start of blinking. With the
			// default 500 ms see-center time, blinking starts at offset 500, which already falls
			// in the close-eyes part of the 1001 ms cycle.
			return (Integer)findResource((System.currentTimeMillis() - mStartTime), mFlipTimesIcon, mGuideIcon);
		}else{
			return null;
		}
	}

	public String getGuideText(){
		if ( mState == BLINK2_PHASE.SEE_CENTER ){
			return mContext.getString(R.string.FS_NFW_see_center);
		}else if( mState == BLINK2_PHASE.BLINK  ){
			// Shows how many blinks remain; for example, a target of 2 after one blink shows 1.
			// Once the target is reached, a wait message is shown until the window ends.
			if( mBlinkCnt < mBlinkCntThreshold )
				return String.format(mContext.getString(R.string.FS_fcliveness_blink2_guide), mBlinkCntThreshold - mBlinkCnt);
			else
				return mContext.getString(R.string.FS_fcliveness_blink2_wait_guide);
		}else{
			return "";
		}
	}

}
