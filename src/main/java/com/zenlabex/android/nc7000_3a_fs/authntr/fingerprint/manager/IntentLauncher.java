/*
 * Registers the listener under a fresh random id and starts the recognition activity. The id, the
 * app id and the guide message go in as intent extras, with null texts replaced by empty strings.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager;

import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.UUID;

/*package*/ class IntentLauncher {
    /*package*/ void launch(Context context, String appId, String guideMsg, FingerprintAuthManager.AuthResultListener listener) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        String id = UUID.randomUUID().toString();
        // An id that already has a listener is reported to the listener as error 3, and no
        // activity starts.
        if (!FingerRecognitionActivity.registerCallback(id, listener)) {
            listener.onError(3, context.getString(R.string.FS_EMSG_05001));
            return;
        }
        Intent intent = new Intent(context, FingerRecognitionActivity.class);
        intent.putExtra("fs_callback_id", id);
        if (null != appId) {
            intent.putExtra("fs_appid", appId);
        } else {
            intent.putExtra("fs_appid", "");
        }
        if (null != guideMsg) {
            intent.putExtra("fs_guideMsg", guideMsg);
        } else{
            intent.putExtra("fs_guideMsg","");
        }
        context.startActivity(intent);
    }
}
