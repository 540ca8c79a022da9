// Stand-in for the third-party speaker-recognition SDK that the voiceprint screen calls (not available): it holds no licence, so every call refuses.
package com.zenlabex.android.nc7000_3a_fs.authntr.voiceprint.manager;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSError;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import java.util.List;

public class SpeakerRecognizer {

    private static FSException unlicensed() {
        return new FSException("LicenseException", "speaker recognition is not licensed", FSError.FS_ERR_VOICELIB);
    }

    public static void copyLicenseFile(Context context) throws FSException {
        throw unlicensed();
    }

    public static void initialize(Context context) throws FSException {
        throw unlicensed();
    }

    public static float[] extractFeatures(Context context, short[] samples, float[] info) throws FSException {
        throw unlicensed();
    }

    public static List<Integer> matchFeatures(Context context, float[] feature, List<float[]> registered, float score) throws FSException {
        throw unlicensed();
    }

    public static void release(Context context) throws FSException {
    }
}
