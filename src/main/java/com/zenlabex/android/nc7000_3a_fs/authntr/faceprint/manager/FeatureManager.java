/*
 * Front end for face-feature registration and authentication. Every public method throws
 * IllegalArgumentException when the context is null and otherwise forwards its arguments to the
 * FeatureManagerImpl returned by getFeatureManagerImpl. Results reach the caller through the two
 * callback interfaces rather than return values. authenticate adds one step of its own: it checks
 * enrollment through isEnrolled before delegating, and reports failure through the callback when
 * nothing is enrolled.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;

import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;

public class FeatureManager {
    /**
     * Result holder handed to both callbacks' onSuccess, carrying the feature bytes together with
     * a single feature ID and a list of feature IDs.
     */
    public static class FeatureRegInfo {
        public byte[] feature;
        public ArrayList<String> featureIDs;
        public String featureID;
    }

    public interface RegistrationCallback {
        public void onSuccess(FeatureRegInfo result, String resultMsg);
        /**
         * Failures carry a numeric code plus two message strings, and either string may be null,
         * as the 5003 case in authenticate shows.
         */
        public void onFailed(int errCode, String errStr, String errStrMsg);
    }

    public interface AuthenticationCallback {
        public void onSuccess(FeatureRegInfo result, String resultMsg);
        public void onFailed(int errCode, String errStr, String errStrMsg);
    }

    public static final int MODE_TEST = 0;
    public static final int MODE_REGISTER = 1;
    public static final int MODE_AUTHENTICATE = 2;

    public FeatureManager() {
    }

    public boolean checkAbility(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        boolean res = getFeatureManagerImpl().checkAbility(context);

        return res;
    }

    public boolean isEnrolled(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        boolean res = getFeatureManagerImpl().isEnrolled(context);
        return res;
    }

    public boolean checkPermission(Context context, int mode) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        boolean res = getFeatureManagerImpl().checkPermission(context, mode);
        return res;
    }

    public void openSettings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        getFeatureManagerImpl().openSettings(context);
    }

    public void register(Context context,
                         String username, String appId,
                         FaceRecognitionCameraSurfaceView.RegistrationMode regMode, String featureID,
                         RegistrationCallback callback
    ) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        getFeatureManagerImpl().register(context, username, appId, regMode, featureID, callback);
    }

    public void authenticate(Context context,
                             FaceRecognitionCameraSurfaceView.FidoMode fidoMode, String username, String appId,
                             AuthenticationCallback callback
    ) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // Checks enrollment first, so the implementation's authenticate is never called when no
        // feature is stored; the caller is told through onFailed with code 5003 and no detail
        // message.
        if (!isEnrolled(context)) {
            callback.onFailed(5003, context.getString(R.string.FS_EMSG_05007), null);
            return;
        }
        getFeatureManagerImpl().authenticate(context, fidoMode, username, appId, callback);
    }

    /**
     * Every public method reaches the implementation only through this hook, so whatever it
     * returns receives all delegated calls.
     */
    protected FeatureManagerImpl getFeatureManagerImpl() {
        return null;
    }

}
