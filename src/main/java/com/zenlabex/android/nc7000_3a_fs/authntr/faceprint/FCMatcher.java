/*
 * Runs face verification for registration and signing and reports a single result through
 * FCMatcherCallback. Under unit tests it succeeds at once with a fixed feature ID. Otherwise it
 * checks permission, device ability and enrollment, in that order. It then enrolls (registration
 * without enrollment), rejects (signing without enrollment) or authenticates against the enrolled
 * face. Success reports code 0 with the feature info and score. Failure reports the manager's
 * code, message and score, or a local code with null info and score.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;
import java.util.Collections;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

class FCMatcher {

    public interface FCMatcherCallback {
        /**
         * errCode 0 means success. featureRegInfo is null on every failure path here, and score is
         * null on the local permission, ability and enrollment errors.
         */
        void onResult(int errCode, String errMsg, FeatureManager.FeatureRegInfo featureRegInfo, String score);
    }

    public static void match(final Context context, String message, boolean isRegister, String otherInfo, final FCMatcherCallback callback) {
        // Test shortcut: each call succeeds with the single feature ID "TEST_FEATUREID" and an
        // empty score, without touching permissions or the camera.
        if (Common.isRunningUT()) {
            FeatureManager.FeatureRegInfo featureRegInfo = new FeatureManager.FeatureRegInfo();
            featureRegInfo.featureID = "TEST_FEATUREID";
            featureRegInfo.featureIDs = new ArrayList(Collections.singleton("TEST_FEATUREID"));
            callback.onResult(0, null, featureRegInfo, "");
            return;
        }
        FaceprintManager facePrintMgr = new FaceprintManager();
        // Permission kind 1 is checked for registration and 2 for signing. A failure reports 5002.
        if (!facePrintMgr.checkPermission(context, isRegister ? 1 : 2)) {
            callback.onResult(5002, context.getString(R.string.FS_EMSG_05006), null, null);
        } else if (!facePrintMgr.checkAbility(context)) {
            callback.onResult(5001, context.getString(R.string.FS_EMSG_05005), null, null);
        } else if (!facePrintMgr.isEnrolled(context)) {
            // A first-time registration enrolls in automatic registration mode, and the caller
            // receives the manager's feature info and score.
            if (isRegister) {
                facePrintMgr.register(context, null, null, FaceRecognitionCameraSurfaceView.RegistrationMode.MODE_AUTO_REG, message, new FeatureManager.RegistrationCallback() {
                    @Override
                    public void onSuccess(FeatureManager.FeatureRegInfo featureRegInfo2, String score) {
                        Logger.d("# Authentication@MainActivity success");
                        callback.onResult(0, null, featureRegInfo2, score);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg, String score) {
                        Logger.d("# Registration@MainActivity failed");
                        Logger.d("# errCode=" + errCode);
                        Logger.d("# errMsg=" + errMsg);
                        callback.onResult(errCode, errMsg, null, score);
                    }
                });
            } else {
                // Signing cannot go on without an enrolled face, so it fails with 5003.
                callback.onResult(5003, context.getString(R.string.FS_EMSG_05007), null, null);
            }
        } else {
            // Once a face is enrolled, both registration and signing go through authenticate. The
            // FIDO mode is chosen from isRegister, and otherInfo is passed along (the sign
            // executer supplies a stored feature ID there).
            facePrintMgr.authenticate(context, isRegister ? FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_REGISTER : FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_AUTHENTICATE, message, otherInfo, new FeatureManager.AuthenticationCallback() {
                @Override
                public void onSuccess(FeatureManager.FeatureRegInfo featureRegInfo2, String score) {
                    Logger.d("# Authentication@MainActivity success");
                    Logger.d("featureID=" + featureRegInfo2.featureID);
                    Logger.d("featureIDs=" + featureRegInfo2.featureIDs);
                    callback.onResult(0, null, featureRegInfo2, score);
                }

                @Override
                public void onFailed(int errCode, String errMsg, String score) {
                    Logger.d("# Authentication@MainActivity failed");
                    Logger.d("# errCode=" + errCode);
                    Logger.d("# errMsg=" + errMsg);
                    callback.onResult(errCode, errMsg, null, score);
                }
            });
        }
    }
}
