/*
 * Holds one record of face verification statistics, which is serialized to JSON by Gson under the
 * keys given in SerializedName. FaceStatistics creates the records and fills them, and dump writes
 * every field to the debug log. Each field starts from a neutral default, zero for numbers and an
 * empty string for text, so fields that a caller never sets are written as 0 or "" rather than
 * left out.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;

import com.google.gson.annotations.SerializedName;

class FaceScoreInfo {

	/**
	 * mSeqno is the 1-based position of this record in the collected list, set by
	 * FaceStatistics.addCommonInfo.
	 */
	@SerializedName("seqno")
	long mSeqno = DFT_SEQNO;
	/**
	 * Holds a stage name, "faceDetect", or a liveness action name, depending on which
	 * FaceStatistics method filled the record.
	 */
	@SerializedName("action")
	String mAction = DFT_ACTION;
	/**
	 * FaceStatistics sets this to "success" or "fail".
	 */
	@SerializedName("result")
	String mResult = DFT_RESULT;
	@SerializedName("time")
	long mTime = DFT_TIME;
	/**
	 * Score and threshold are text because they can carry several values joined with "-".
	 */
	@SerializedName("score")
	String mScore = DFT_SCORE;
	@SerializedName("threshold")
	String mThreshold = DFT_THRESHOLD;

	/**
	 * Gaze, pose, smile and eye values below are copied from FaceInfo.
	 */
	@SerializedName("horzGaze")
	float mHorzGaze = DFT_HORZ_GAZE;
	@SerializedName("vertGaze")
	float mVertGaze = DFT_VERT_GAZE;
	@SerializedName("pan")
	float mPan = DFT_PAN;
	@SerializedName("roll")
	float mRoll = DFT_ROLL;
	@SerializedName("tilt")
	float mTilt = DFT_TILT;
	@SerializedName("smileScore")
	float mSmileScore = DFT_SMILE_SCORE;
	@SerializedName("leftPos")
	String mLeftPos = DFT_LEFT_POS;
	@SerializedName("rightPos")
	String mRightPos = DFT_RIGHT_POS;
	@SerializedName("leftClosingScore")
	float mLeftClosingScore = DFT_LEFT_CLOSING_SCORE;
	@SerializedName("rightClosingScore")
	float mRightClosingScore = DFT_RIGHT_CLOSING_SCORE;


	/**
	 * These defaults are compile-time constants, so the instance field initializers above can use
	 * them even though they are declared later.
	 */
	private static final long DFT_SEQNO = 0L;
	private static final String DFT_ACTION = "";
	private static final String DFT_RESULT = "";
	private static final long DFT_TIME = 0L;
	private static final String DFT_SCORE = "";
	private static final String DFT_THRESHOLD = "";

	private static final float DFT_HORZ_GAZE = 0.0F;
	private static final float DFT_VERT_GAZE = 0.0F;
	private static final float DFT_PAN = 0.0F;
	private static final float DFT_ROLL = 0.0F;
	private static final float DFT_TILT = 0.0F;
	private static final float DFT_SMILE_SCORE = 0.0F;
	private static final String DFT_LEFT_POS = "";
	private static final String DFT_RIGHT_POS = "";
	private static final float DFT_LEFT_CLOSING_SCORE = 0.0F;
	private static final float DFT_RIGHT_CLOSING_SCORE = 0.0F;

	public FaceScoreInfo() {
	}

	/**
	 * Field order in the log matches the declaration order, one line per field after a header
	 * line.
	 */
	public void dump() {
		Logger.d("## ScoreInfo");
		Logger.d("mSeqno=" + mSeqno);
		Logger.d("mAction=" + mAction);
		Logger.d("mResult=" + mResult);
		Logger.d("mTime=" + mTime);
		Logger.d("mScore=" + mScore);
		Logger.d("mThreshold=" + mThreshold);
		Logger.d("mHorzGaze=" + mHorzGaze);
		Logger.d("mVertGaze=" + mVertGaze);
		Logger.d("mPan=" + mPan);
		Logger.d("mRoll=" + mRoll);
		Logger.d("mTilt=" + mTilt);
		Logger.d("mSmileScore=" + mSmileScore);
		Logger.d("mLeftPos=" + mLeftPos);
		Logger.d("mRightPos=" + mRightPos);
		Logger.d("mLeftClosingScore=" + mLeftClosingScore);
		Logger.d("mRightClosingScore=" + mRightClosingScore);
	}
}
