package com.zenlabex.android.kycasm.kycwrapper;

/**
 * Listener for recording a video
 *
 */
public interface RecordVideoCallback {
    /**
     * Listener for triggering when the video has been recorded
     */
    void onCompletion();

    /**
     * Listener which triggers when an error occurred during video recording
     *
     * @param message Error which occurred
     */
    void onError(String message);
}
