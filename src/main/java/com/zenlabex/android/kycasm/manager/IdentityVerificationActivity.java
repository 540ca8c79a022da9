package com.zenlabex.android.kycasm.manager;

import android.app.Activity;

/**
 * The KYC capture screen. Its screen states are named by MainState.
 */
public class IdentityVerificationActivity extends Activity {

    /**
     * The states come in an AUTH and a LIVENESS group, each with face, license and nothing
     * variants.
     */
    public enum MainState {
        ST_AUTH_INIT,
        ST_AUTH_FACE,
        ST_AUTH_LICENSE,
        ST_AUTH_NOTHING,
        ST_LIVENESS,
        ST_LIVENESS_FACE,
        ST_LIVENESS_LICENSE,
        ST_LIVENESS_NOTHING,
        ST_FINISH,
        ST_ERR_DIALOG,
        ST_FINISH_DIALOG,
        ST_ABORT
    }
}
