/*
 * Collects score records during face verification so FaceScoreInfoBuilder can package them. Each
 * add method ignores null input, creates the list on first use, fills the shared pose fields
 * through addCommonInfo, sets its own action, result, score and threshold, and appends the record.
 * Identify records take the scores from the face result and the threshold from the configured
 * verify score. Liveness records take elapsed time, thresholds and action name from the action's
 * statistics and leave the score empty.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import java.util.ArrayList;
import java.util.List;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

public class FaceStatistics {

	public static final String DOC_SCORE_INFO_STAGE_VERIFY_BEGIN = "verify_begin";
	public static final String DOC_SCORE_INFO_STAGE_VERIFY_END = "verify_end";
	public static final String DOC_SCORE_INFO_STAGE_VERIFY_LIVENESS = "verify_liveness";

	private static final String SCORE_INFO_ACTION_FACE_DETECT = "faceDetect";

	private static final String SCORE_INFO_IDENTIFY_SCORE_SEPARATOR = "-";

	private static final String NF_RESULT_SUCCESS = "success";
	private static final String NF_RESULT_FAIL = "fail";

	/**
	 * Stays null until the first add, and FaceScoreInfoBuilder returns null while it does.
	 */
	ArrayList<FaceScoreInfo> mFaceScoreInfos;

	public void addDocIdentifyScoreInfoWithStage(Context context, NeoFaceWrapper.FaceResult faceResult, FaceInfo faceInfo, String stage)
	{
		if (faceResult == null || faceResult.scores == null || faceInfo == null) {
			return;
		}

		if (mFaceScoreInfos == null) {
			mFaceScoreInfos = new ArrayList<>();
		}

		FaceScoreInfo scoreInfo = new FaceScoreInfo();

		// Must run before the add below because the sequence number comes from the current list
		// size.
		addCommonInfo(scoreInfo, faceInfo);

		// Identify records carry no elapsed time.
		scoreInfo.mTime = 0;
		float threshold = getVerifyScore(context);
		scoreInfo.mThreshold = String.valueOf(threshold);
		// The caller's stage string, such as DOC_SCORE_INFO_STAGE_VERIFY_BEGIN, becomes the
		// action.
		scoreInfo.mAction = stage;
		// A result code of 1 maps to "success"; any other code maps to "fail".
		scoreInfo.mResult = (faceResult.resultCode == 1 ?
				NF_RESULT_SUCCESS : NF_RESULT_FAIL);
		// Scores ["0.81", "0.77"] become "0.81-0.77".
		scoreInfo.mScore = concatStringArray(faceResult.scores);

		mFaceScoreInfos.add(scoreInfo);
	}

	public void addIdentifyScoreInfo(Context context, NeoFaceWrapper.FaceResult faceResult, FaceInfo faceInfo)
	{
		if (faceResult == null || faceResult.scores == null || faceInfo == null) {
			return;
		}

		if (mFaceScoreInfos == null) {
			mFaceScoreInfos = new ArrayList<>();
		}

		FaceScoreInfo scoreInfo = new FaceScoreInfo();

		addCommonInfo(scoreInfo, faceInfo);

		scoreInfo.mTime = 0;
		float threshold = getVerifyScore(context);
		scoreInfo.mThreshold = String.valueOf(threshold);
		// Unlike the staged variant, the action is always "faceDetect".
		scoreInfo.mAction = SCORE_INFO_ACTION_FACE_DETECT;
		scoreInfo.mResult = (faceResult.resultCode == 1 ?
				NF_RESULT_SUCCESS : NF_RESULT_FAIL);
		scoreInfo.mScore = concatStringArray(faceResult.scores);

		mFaceScoreInfos.add(scoreInfo);
	}

	public void addLivenessScoreInfo(LivenessAction livenessAction, FaceInfo faceInfo)
	{
		if (livenessAction == null || faceInfo == null) {
			return;
		}

		if (mFaceScoreInfos == null) {
			mFaceScoreInfos = new ArrayList<>();
		}

		FaceScoreInfo scoreInfo = new FaceScoreInfo();

		addCommonInfo(scoreInfo, faceInfo);

		LivenessAction.ActionStatistics actionStatistics = livenessAction.getStatistics();

		scoreInfo.mTime = actionStatistics.mElapsedTime;
		scoreInfo.mThreshold = concatStringArray(actionStatistics.mThresholds);
		scoreInfo.mAction = actionStatistics.mActionName;
		// Only the DETECTED status counts as success; every other status is recorded as "fail".
		scoreInfo.mResult = (livenessAction.getStatus() == LivenessAction.ACTION_STATUS.DETECTED ? NF_RESULT_SUCCESS : NF_RESULT_FAIL);
		scoreInfo.mScore = "";

		mFaceScoreInfos.add(scoreInfo);
	}

	void addCommonInfo(FaceScoreInfo scoreInfo, FaceInfo faceInfo) {
		// With two records already in the list, the new one gets 3.
		scoreInfo.mSeqno = mFaceScoreInfos.size() + 1;

		scoreInfo.mHorzGaze = faceInfo.horz_gaze;
		scoreInfo.mVertGaze = faceInfo.vert_gaze;
		scoreInfo.mPan = faceInfo.pan;
		scoreInfo.mRoll = faceInfo.roll;
		scoreInfo.mTilt = faceInfo.tilt;
		scoreInfo.mSmileScore = faceInfo.smile_score;
		scoreInfo.mLeftPos = faceInfo.left_pos.toString();
		scoreInfo.mRightPos = faceInfo.right_pos.toString();
		scoreInfo.mLeftClosingScore = faceInfo.left_closing_score;
		scoreInfo.mRightClosingScore = faceInfo.right_closing_score;
	}

	/**
	 * Joins with "-" and writes null entries as empty, so ["0.8", null, "0.9"] gives "0.8--0.9"
	 * and an empty list gives "".
	 */
	String concatStringArray(List<String> arr) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < arr.size(); i++) {
			if (i != 0) {
				builder.append(SCORE_INFO_IDENTIFY_SCORE_SEPARATOR);
			}
			builder.append(arr.get(i) == null ? "" : arr.get(i));
		}
		return builder.toString();
	}

	/**
	 * Falls back to 0.0 when loading the config throws FSException, so the threshold is then
	 * recorded as "0.0".
	 */
	float getVerifyScore(Context context) {
		float score = 0.0F;

		FSConfig loader = null;
		try {
			loader = ConfigLoader.load(context);
			score = loader.mFaceprint.getVerifyScore();
		} catch (FSException ex) {
			// NOP
		}

		return score;
	}
}
