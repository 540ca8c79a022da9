package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.hardware.Camera;

class CheckAbilityAPI20 {
    /**
     * Before API 21: true when one of the cameras faces the front.
     */
    @SuppressWarnings("deprecation")
    static boolean checkAbilityAPI20() {
        // One CameraInfo is reused because getCameraInfo overwrites it for each id. With no
        // cameras the loop never runs and false is returned.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
