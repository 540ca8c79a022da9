/*
 * Base class for one step of a face liveness challenge. A caller starts the step with
 * setReferenceFaceInfo, passes each frame to updateFaceInfo, and reads getStatus and the guide
 * text, image and icon. updateFaceInfo stops once the step is DETECTED or has timed out; otherwise
 * it asks the subclass's doDetectAction for a new status and releases resources when that status
 * leaves IDLE. Timing is measured from mStartTime, which setReferenceFaceInfo sets, and the
 * default timeout comes from the config loaded in the constructor. Helpers read up to four string
 * parameters per action from the config, or convert raw strings, and fall back to defaults.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.config.LivenessConfig;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import java.util.ArrayList;

public class LivenessAction{
	public enum ACTION_STATUS{
		IDLE,
		DETECTED,
		TIMEOUT,
		FAILED
	}

	final Context mContext;
	FaceInfo mReferenceFaceInfo;
	long mStartTime;
	/**
	 * Only this class writes it: the constructor, setReferenceFaceInfo, isTimeOut and
	 * updateFaceInfo. Subclasses read it through getStatus or isDetected.
	 */
	private ACTION_STATUS mActionStatus;
	final FSConfig mConfig;

	/**
	 * Base IDs. The factory adds an enum ordinal to some of them to form a key for each direction,
	 * such as ACTIONID_PAN plus a direction's ordinal.
	 */
	public static final int ACTIONID_CLOSE_EYE  = 1000;
	public static final int ACTIONID_NONE       = 2000;
	public static final int ACTIONID_PAN        = 3000;
	public static final int ACTIONID_ROLL       = 4000;
	public static final int ACTIONID_SEE_CENTER = 5000;
	public static final int ACTIONID_SMILE      = 6000;
	public static final int ACTIONID_TILT       = 7000;
	public static final int ACTIONID_BLINK      = 8000;
	public static final int ACTIONID_BLINK2      = 9000;

	LivenessAction(Context context) {
		mContext = context;
		mActionStatus = ACTION_STATUS.IDLE;
		FSConfig config = null;
		try{
			// If loading throws, the stack trace is printed and mConfig is left null.
			config = ConfigLoader.load(context);
		}catch(FSException e){
			e.printStackTrace();
		}
		mConfig = config;
		mElapsedTime = 0;
	}

	ACTION_STATUS doDetectAction(FaceInfo FaceInfo){
		//dummy implementation
		return ACTION_STATUS.IDLE;
	}

	public int getActionID(){ return 0; }

	public String getGuideText(){
		return "";
	}

	/**
	 * Cached drawables and the resource IDs they came from, so a drawable is reloaded only when
	 * the subclass reports a different ID.
	 */
	Drawable mCachedGuideImage = null;
	Integer mCachedGuideImageID = null;
	Drawable mCachedGuideIcon = null;
	Integer mCachedGuideIconID = null;

	protected Integer getGuideImageID(){
		return null;
	}
	protected Integer getGuideIconID(){
		return null;
	}

	final public Drawable getGuideImage(){
		// Once the action has left IDLE, the last cached image is returned unchanged, so the guide
		// stays at its final frame.
		if( getStatus() != ACTION_STATUS.IDLE ) return mCachedGuideImage;
		Integer resId = getGuideImageID();
		if( resId == null ){
			mCachedGuideImage = null;
			mCachedGuideImageID = null;
			return null;
		}
		// Integer equals is used here, so a null cached ID always forces a load.
		if( !resId.equals( mCachedGuideImageID )){
			mCachedGuideImage = ResourcesCompat.getDrawable(mContext.getResources(), resId.intValue(), null);
			mCachedGuideImageID = resId;
		}
		return mCachedGuideImage;
	}

	final public Drawable getGuideIcon(){
		if( getStatus() != ACTION_STATUS.IDLE ) return mCachedGuideIcon;
		Integer resId = getGuideIconID();
		if( resId == null ){
			mCachedGuideIcon = null;
			mCachedGuideIconID = null;
			return null;
		}
		if( !resId.equals( mCachedGuideIconID )){
			mCachedGuideIcon = ResourcesCompat.getDrawable(mContext.getResources(), resId.intValue(), null);
			mCachedGuideIconID = resId;
		}
		return mCachedGuideIcon;
	}

	protected void initResource(){}
	protected void termResource(){}
	public boolean isDetected(){ return mActionStatus == ACTION_STATUS.DETECTED; }
	long mElapsedTime;
	/**
	 * Also refreshes mElapsedTime on every call, as a side effect.
	 */
	public boolean isTimeOut(){
		long now = System.currentTimeMillis();
		mElapsedTime = now - mStartTime;
		// No timeout can occur during the insensible period. That period is 0 here, so the check
		// applies at once.
		if( now - mStartTime <= getInsensiblePeriod() ) return false;
		if( checkTimeout(now) ){
			mActionStatus = ACTION_STATUS.TIMEOUT;
			return true;
		}
		return false;
	}
	/**
	 * Starts or restarts the action. It resets the status and the clock, then releases and
	 * reacquires subclass resources in that order so nothing from a previous run is kept.
	 */
	public void setReferenceFaceInfo(FaceInfo faceInfo){
		mReferenceFaceInfo = faceInfo;
		mActionStatus = ACTION_STATUS.IDLE;
		mStartTime = System.currentTimeMillis();
		termResource();
		initResource();
	}

	boolean checkTimeout(long now){
		// The config timeout is in seconds. For example, a value of 10 gives a limit of 10000 ms
		// after mStartTime.
		return (now - mStartTime) > mConfig.mLiveness.mActionTimeout*1000L;
	}
	public long getInsensiblePeriod() {
		return 0;
	}
	public LivenessAction.ActionStatistics getStatistics() {
		return null;
	}

	/**
	 * Frames after DETECTED or TIMEOUT are ignored. isTimeOut runs first, so a late frame sets
	 * TIMEOUT without being evaluated.
	 */
	public void updateFaceInfo(FaceInfo faceInfo){
		if( isDetected() ) return;
		if( isTimeOut() ) return;
		mActionStatus = doDetectAction(faceInfo);
		mElapsedTime = System.currentTimeMillis() - mStartTime;
		// Any outcome other than IDLE releases resources right away.
		if( mActionStatus != ACTION_STATUS.IDLE ){
			termResource();
		}
	}

	public ACTION_STATUS getStatus() {
		return mActionStatus;
	}

	<T> T findResource(long diff, long[] flipTimes, T[] images) {
		// Picks the item for a time offset from a repeating schedule in which item i lasts
		// flipTimes[i] ms. The cycle length is sum+1. For example, with {400, 600} and diff 1500,
		// step is 1500 % 1001 = 499; that is past 400 but within 1000, so images[1] is returned.
		// Mismatched or empty arrays give null.
		if((flipTimes.length != images.length) || (flipTimes.length == 0) ){
			return null;
		}
		long sum = 0;
		long step = 0;
		for(long point: flipTimes){
			sum += point;
		}
		step = (diff % (sum+1));

		long acc = 0;
		// Fallback index used if no running total reaches step.
		int foundIndex = flipTimes.length - 1;
		for(int index = 0; index < flipTimes.length; index++){
			acc += flipTimes[index];
			if( step <= acc ){
				foundIndex = index;
				break;
			}
		}
		return images[foundIndex];
	}

	static float getFloatParam(Context context, LivenessConfig livenessConfig, String action_name, int index,float defaultValue){
		// Index 1 to 4 selects mParam1 to mParam4 of the named action's config. A missing config,
		// entry or parameter, or unparsable text, yields defaultValue. For example, "1500" gives
		// 1500.0f and "abc" gives the default.
		if((livenessConfig == null) || (action_name == null)|| (index < 1) || (index > 4) ){
			return defaultValue;
		}
		LivenessConfig.ActionConfig actionConfig = livenessConfig.findActionConfig(context, action_name);
		if( actionConfig == null ) return defaultValue;
		String param;
		switch(index){
		case 1: param = actionConfig.mParam1; break;
		case 2: param = actionConfig.mParam2; break;
		case 3: param = actionConfig.mParam3; break;
		case 4: param = actionConfig.mParam4; break;
		default: return defaultValue;
		}
		if( param == null ) return defaultValue;
		try{
			return Float.parseFloat(param);
		}catch(Exception e){
			return defaultValue;
		}
	}

	/**
	 * Same lookup as getFloatParam but parsed as a long, so a value like "2.5" falls back to
	 * defaultValue.
	 */
	static long getLongParam(Context context, LivenessConfig livenessConfig, String action_name, int index, long defaultValue){
		if((livenessConfig == null) || (action_name == null)|| (index < 1) || (index > 4) ){
			return defaultValue;
		}
		
		LivenessConfig.ActionConfig actionConfig = livenessConfig.findActionConfig(context, action_name);
		if( actionConfig == null ) return defaultValue;
		String param;
		switch(index){
		case 1: param = actionConfig.mParam1; break;
		case 2: param = actionConfig.mParam2; break;
		case 3: param = actionConfig.mParam3; break;
		case 4: param = actionConfig.mParam4; break;
		default: return defaultValue;
		}
		if( param == null ) return defaultValue;

		try{
			return Long.parseLong(param);
		}catch(Exception e){
			return defaultValue;
		}
	}

	/**
	 * Null, empty or unparsable strings give the default.
	 */
	long convString2Long(String value, long defaultValulw ) {
		if((value == null) || (value.length() == 0)){
			return defaultValulw;
		}
		try{
			return Long.parseLong(value);
		}catch(Exception e){
			return defaultValulw;
		}
	}

	float convString2Float(String value, float defaultValulw ) {
		if((value == null) || (value.length() == 0)){
			return defaultValulw;
		}
		try{
			return Float.parseFloat(value);
		}catch(Exception e){
			return defaultValulw;
		}
	}

	/**
	 * The string is parsed as an integer: "0" is false, any other integer such as "2" is true, and
	 * non-numeric text such as "true" gives the default.
	 */
	boolean convString2Boolean(String value, boolean defaultValulw ) {
		if((value == null) || (value.length() == 0)){
			return defaultValulw;
		}
		try{
			return Integer.parseInt(value) != 0;
		}catch(Exception e){
			return defaultValulw;
		}
	}

	/**
	 * Snapshot that a subclass fills for reporting: the action name, its threshold values as
	 * strings, and the elapsed time.
	 */
	public class ActionStatistics {
		public String mActionName = null;
		public ArrayList<String> mThresholds = new ArrayList<String>();
		public long mElapsedTime = 0;
	}
}
