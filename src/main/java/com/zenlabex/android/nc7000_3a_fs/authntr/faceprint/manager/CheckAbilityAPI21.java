/*
 * Reports whether the device has a front-facing camera, using the camera2 CameraManager available
 * from API 21.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.zenlabex.android.nc7000_3a_fs.common.Logger;

class CheckAbilityAPI21 {

    /**
     * API21対応用能力有無判定クラス。
     *
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static boolean checkAbilityAPI21(Context context) {
        try {
            CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cManager.getCameraIdList();
            // Returns true at the first front-facing camera; returns false when no camera
            // qualifies, including when the id list is empty.
            for (String id : cameraIds) {
                CameraCharacteristics cameraCharacteristics = cManager.getCameraCharacteristics(id);
                // get returns null when a camera does not report this key, so such cameras are
                // skipped.
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != null) {
                    Integer LENS_FACING = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (LENS_FACING != null && LENS_FACING == CameraCharacteristics.LENS_FACING_FRONT) {
                        return true;
                    }
                }
            }
        } catch (CameraAccessException cae) {
            Logger.d(cae.getMessage());
        }
        return false;
    }
}
