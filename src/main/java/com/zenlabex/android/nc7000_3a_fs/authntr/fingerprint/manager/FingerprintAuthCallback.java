/*
 * Runs a system fingerprint authentication session and shows its progress in an icon and a status
 * text. authenticate starts a session with a fresh cancellation signal, and cancelAuthentication
 * stops it. The system callbacks then update the views and report to the listener: one second
 * after an error the listener is told to reset, and one second after a match it is told to
 * succeed. The cancelled flag suppresses results after a cancellation, and cancelErrorPending
 * swallows the next cancel error from the system.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintListener {
        void onSuccess();
        void onError(int errorCode);
        void onReset();
    }

    private CancellationSignal cancellationSignal;
    private boolean cancelled;
    /**
     * Set by cancelAuthentication and kept across sessions until the cancelled session's error
     * arrives, which may come after a new session has started.
     */
    private boolean cancelErrorPending;
    private final FingerprintListener listener;
    private final ImageView iconView;
    private final TextView statusView;
    private final FingerprintManager fingerprintManager;

    FingerprintAuthCallback(
            FingerprintManager fingerprintManager,
            ImageView icon,
            TextView errorTextView,
            FingerprintListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = icon;
        this.statusView = errorTextView;
        this.listener = listener;
    }

    private void showStatus(CharSequence status) {
        iconView.setImageResource(R.drawable.fs_complete_05);
        statusView.setText(status);
    }

    public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        // Without detected hardware or enrolled fingerprints no session starts, and the signal of
        // any earlier session is left as it is.
        if (!isAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Clears the flag so the new session's results are delivered; cancelErrorPending is left
        // untouched.
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.fs_complete_05);
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void cancelAuthentication() {
        // Does nothing when no session is active. Otherwise it marks the session cancelled,
        // expects a cancel error and drops the signal, so a second call does nothing.
        if (cancellationSignal != null) {
            cancelled = true;
            cancelErrorPending = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // The first cancel error after cancelAuthentication is swallowed and clears the flag, even
        // if a newer session is running. Other errors are reported only while the current session
        // is not cancelled.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED && cancelErrorPending) {
            cancelErrorPending = false;
            return;
        }
        if (!cancelled) {
            listener.onError(errMsgId);
            showStatus(statusView.getResources().getString(R.string.FS_fpauth_fingerprint_error));
            // The error text stays visible for one second before the listener is asked to reset.
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onReset();
                }
            }, 1000);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        showStatus(iconView.getResources().getString(R.string.FS_fpauth_fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showStatus(iconView.getResources().getString(R.string.FS_fpauth_fingerprint_not_recognized));
    }

    private final Runnable resetHintTask = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(statusView.getResources().getColor(R.color.fs_fpmanager_hint_color, null));
            statusView.setText(statusView.getResources().getString(R.string.FS_fpauth_fingerprint_hint));
            iconView.setImageResource(R.drawable.fs_complete_05);
        }
    };

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (!cancelled) {
            // Reports code 0 through onError, which makes the dialog lock its cancel controls
            // while the success message shows; onSuccess follows one second later.
            listener.onError(0);
            // Removes any pending hint reset from the status view before the success state is
            // shown.
            statusView.removeCallbacks(resetHintTask);
            iconView.setImageResource(R.drawable.fs_complete_04);
            statusView.setText(statusView.getResources().getString(R.string.FS_fpauth_fingerprint_success));
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            }, 1000);
        }
    }
}
