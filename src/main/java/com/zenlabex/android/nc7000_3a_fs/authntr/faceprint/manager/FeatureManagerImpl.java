/*
 * Contract that FeatureManager forwards to. FeatureManager has already rejected a null context
 * before any of these methods runs, and it calls authenticate only after isEnrolled has returned
 * true for the same context.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

public interface FeatureManagerImpl {

    boolean checkAbility(Context context);
    boolean isEnrolled(Context context);
    boolean checkPermission(Context context, int mode);
    void openSettings(Context context);

    void register(Context context,
                  String username, String appId,
                  FaceRecognitionCameraSurfaceView.RegistrationMode regMode, String featureID,
                  FeatureManager.RegistrationCallback callback
    );

    void authenticate(Context context,
                      FaceRecognitionCameraSurfaceView.FidoMode fidoMode, String username, String appId,
                      FeatureManager.AuthenticationCallback callback
    );
}
