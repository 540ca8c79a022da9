/*
 * Liveness action that never detects anything: every frame reports IDLE, and the guide shows empty
 * text with the normal face icon and no image. Its statistics carry an empty name and null
 * thresholds, so code that reads them must accept a null list.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

public class LivenessNoneAction extends LivenessAction {
    /*******************************************************************************************************************
     *                                          constructor
     ******************************************************************************************************************/

    public LivenessNoneAction(Context context) {
        super(context);
    }

    /*******************************************************************************************************************
     *                                          functions
     ******************************************************************************************************************/

    @Override
    protected ACTION_STATUS doDetectAction(FaceInfo faceInfo) {
        // Never reads faceInfo, so it does not dereference a null argument, and it never returns
        // DETECTED.
        return ACTION_STATUS.IDLE;
    }

    /*******************************************************************************************************************
     *                                          implements abstracts
     ******************************************************************************************************************/

    @Override
    public int getActionID() { return 2000; }

    @Override
    public String getGuideText() {
        return "";
    }

    @Override
    protected Integer getGuideIconID(){
        // A fixed drawable rather than an animation, so no flip times or resource setup are
        // needed.
        return R.drawable.fs_liveness_normal;
    }

    @Override
    protected Integer getGuideImageID(){
        return null;
    }

    @Override
    public ActionStatistics getStatistics() {
        ActionStatistics stats = new ActionStatistics();
        stats.mActionName = "";
        // Null rather than an empty list, unlike the buildThresholds results of the other actions.
        stats.mThresholds = null;
        stats.mElapsedTime = mElapsedTime;
        return stats;
    }
}
