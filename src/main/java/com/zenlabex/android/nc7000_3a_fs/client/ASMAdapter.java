package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;
import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.asm.ASMCallBack;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ExtraParamStorage;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import java.util.HashMap;

/**
 * Link from the client to the ASM of this app: the request goes in-process to ASM.broker, after the
 * caller's extra parameters and activity class are stored as ASMActivity stores them. The reply
 * comes back as one (package name, ASM response JSON) pair.
 */
final class ASMAdapter {

    static void startOperation(Context context, String asmRequest, FSParameter parameter, ResponseCallback callback) throws FSException {
        startOperationTo(context, asmRequest, parameter, null, callback);
    }

    @SuppressWarnings("unchecked")
    static void startOperationTo(final Context context, String asmRequest, FSParameter parameter, String packageName,
                                 final ResponseCallback callback) throws FSException {
        // the ASM comes first: its class loads the native library that the storage encrypts with
        ASM.getInstance(context);
        ExtraParamStorage extraParamStorage = new ExtraParamStorage();
        // The storage is loaded first so that fields not set here keep their stored values when it
        // is saved back.
        extraParamStorage.load(context, "3a_fs_extraParamdb");
        // The map is copied, so later changes to the parameter's map do not reach the stored
        // values. A null extraParamKeyValueStore throws here.
        extraParamStorage.contents.fsExtraParam = new HashMap<String, Object>(parameter.extraParamKeyValueStore);
        extraParamStorage.contents.activityClass = parameter.activityClass;
        extraParamStorage.save(context, "3a_fs_extraParamdb");
        ASM.broker(context, asmRequest, 0, new ASMCallBack() {
            @Override
            public void onCompletion(String response, int errorCode, String errorMessage) {
                StringPairList results = new StringPairList();
                // The reply is paired with this app's own package name, because the ASM runs in
                // this process.
                results.add(new Pair<String, String>(context.getPackageName(), response));
                callback.onResult(results, errorCode, errorMessage);
            }
        });
    }
}
