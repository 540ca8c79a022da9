/*
 * Implements FeatureManagerImpl for face features. checkAbility, checkPermission and isEnrolled
 * hand off to AbilityChecker, PermissionChecker and EnrollChecker, and openSettings opens
 * FaceprintManagerActivity. register and authenticate use the same pattern. They make a random
 * callback ID and store the callback under it through a static setter on an activity class named
 * in the "3a_fs_extraParamdb" storage, which is found by reflection. If that step throws anything,
 * FaceRecognitionActivity's own setter and activity are used. The same ID then goes into the
 * launch intent as "fs_callback_id". All six methods throw IllegalArgumentException for a null
 * context.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.nc7000_3a_fs.asm.storage.ExtraParamStorage;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.PermissionChecker;

import java.lang.reflect.Method;
import java.util.UUID;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

class FaceprintManagerImpl implements FeatureManagerImpl {

	@Override
	public void authenticate(Context context, FaceRecognitionCameraSurfaceView.FidoMode fidoMode, String guideMsg, String featureId, FeatureManager.AuthenticationCallback callback) {

		if (null == context) {
			throw new IllegalArgumentException();
		}


		// A fresh UUID per request gives each callback its own key in the target activity's
		// callback store.
		String callbackId = UUID.randomUUID().toString();
		boolean ex_flg = false;
		Intent intent = null;

		try {
			// The activity to launch is configured in the extra parameter storage and receives the callback by reflection.
			ExtraParamStorage epStorage = new ExtraParamStorage();
			epStorage.load(context, "3a_fs_extraParamdb");
			String activityClassName = epStorage.contents.activityClass;



			Logger.i("---->activityClassName(authenticate) " + activityClassName );


			Class<?> callbackClass = Class.forName(activityClassName);

			Logger.i("---->Class activityClass(authenticate) " + callbackClass );

			Method method = callbackClass.getMethod("setAuthCallback",
					new Class[]{
							String.class,
							FeatureManager.AuthenticationCallback.class
					});


			// The setter is invoked with a null receiver, so it must be static and return Boolean.
			// A false result is reported through onFailed with code 3 and FS_EMSG_05001, and
			// nothing is launched.
			boolean callbacklist_set = ((Boolean) method.invoke(null, callbackId,
					callback)).booleanValue();

			if(!callbacklist_set) {
				callback.onFailed(3, context.getString(R.string.FS_EMSG_05001), null);
				return;
			} else {
				Logger.i("---->On callBackResult set intent(authenticate) " + callbackClass );
				intent = new Intent(context, callbackClass);

			}

		} catch (Exception ctex) {
			Logger.e("---->Error occured(authenticate) " + ctex.getMessage() );
			ex_flg = true;
		}

		// Fall back to the built-in recognition activity.
		if (ex_flg) {
			Logger.e("---->Error occurred and will go to FaceRecognitionActivity(authenticate).");
			boolean callbacklist_set = FaceRecognitionActivity.setAuthCallback(callbackId, callback);
			if (!callbacklist_set) {
				callback.onFailed(3, context.getString(R.string.FS_EMSG_05001), null);
				return;
			}
			intent = new Intent(context, FaceRecognitionActivity.class);
		}



		// fs_mode 2 marks authentication, paired with the empty registration sub-mode; the
		// optional extras are added only when non-null.
		intent.putExtra("fs_callback_id",callbackId);

		intent.putExtra("fs_mode", 2);

		intent.putExtra("fs_regSubMode", FaceRecognitionCameraSurfaceView.RegistrationMode.MODE_EMPTY);
		intent.putExtra("fs_fidoMode", fidoMode);

		if(guideMsg != null) {
			intent.putExtra("fs_guideMsg", guideMsg);
		}
		if(featureId != null) {
			intent.putExtra("fs_featureID", featureId);
		}

		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		// The transition animation can only be turned off when the caller is an Activity.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean checkAbility(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		return AbilityChecker.checkAbility(context);
	}

	@Override
	public boolean checkPermission(Context context, int mode) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// Mode 1 checks the registration permission and mode 2 the authentication permission; any
		// other mode returns true without a check.
		boolean result = true;
		if(mode == 1) {
			result = PermissionChecker.checkRegistable(context);
		} else if(mode == 2){
			result = PermissionChecker.checkAuthable(context);
		}

		return result;
	}

	@Override
	public boolean isEnrolled(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		return EnrollChecker.checkEnroll(context);
	}

	@Override
	public void openSettings(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// Starts the manager screen with no extras.
		Intent intent = new Intent(context, FaceprintManagerActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}


	@Override
	public void register(Context context, String appId, String userName, FaceRecognitionCameraSurfaceView.RegistrationMode mode, String guideMsg, FeatureManager.RegistrationCallback callback) {
		if (null == context) {
			throw new IllegalArgumentException();
		}

		String callbackId = UUID.randomUUID().toString();
		boolean ex_flg = false;
		Intent intent = null;

		try {
			// The activity to launch is configured in the extra parameter storage and receives the callback by reflection.
			ExtraParamStorage epStorage = new ExtraParamStorage();
			epStorage.load(context, "3a_fs_extraParamdb");
			String activityClassName = epStorage.contents.activityClass;

			Logger.i("---->activityClassName(register) " + activityClassName );

			Class<?> callbackClass = Class.forName(activityClassName);

			Logger.i("---->Class activityClass(register) " + callbackClass );

			Method method = callbackClass.getMethod("setRegCallback",
					new Class[]{
							String.class,
							FeatureManager.RegistrationCallback.class
					});
			boolean callbacklist_set = ((Boolean) method.invoke(null, callbackId,
					callback)).booleanValue();

			if(!callbacklist_set) {
				callback.onFailed(3, context.getString(R.string.FS_EMSG_05001), null);
				return;
			} else {
				Logger.i("---->On callBackResult set intent(register) " + callbackClass );
				intent = new Intent(context, callbackClass);

			}

		} catch (Exception ctex) {
			ex_flg = true;
			Logger.e("---->Error occured(register) " + ctex.getMessage() );
		}

		// Fall back to the built-in recognition activity.
		if (ex_flg) {
			Logger.e("---->Error occurred and will go to FaceRecognitionActivity(register).");
			boolean callbacklist_set = FaceRecognitionActivity.setRegCallback(callbackId, callback);
			if (!callbacklist_set) {
				callback.onFailed(3, context.getString(R.string.FS_EMSG_05001), null);
				return;
			}
			intent = new Intent(context, FaceRecognitionActivity.class);
		}



		intent.putExtra("fs_callback_id",callbackId);

		// fs_mode 1 marks registration; the FIDO mode is always set to register, and the caller's
		// sub-mode is passed through.
		intent.putExtra("fs_mode", 1);

		intent.putExtra("fs_regSubMode", mode);
		intent.putExtra("fs_fidoMode", FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_REGISTER);

		if(appId != null) {
			intent.putExtra("fs_appid", appId);
		}
		if(userName != null) {
			intent.putExtra("fs_username", userName);
		}
		if(guideMsg != null) {
			intent.putExtra("fs_guideMsg", guideMsg);
		}

		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}
}
