/*
 * Shows the fingerprint prompt as a dialog with a guide message, a cancel button and a second
 * button that either switches to a password view or submits the password. It builds a
 * FingerprintAuthCallback over its icon and status views. It starts authentication in onResume
 * while in fingerprint mode, and cancels it in onPause and whenever the user leaves that mode.
 * Results go to the host activity when it implements DialogListener, and otherwise to a listener
 * that ignores them. Once any code is recorded, the cancel button, an outside touch and the back
 * key no longer close the dialog; it closes after reset or success instead.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

public class FingerprintDialogFragment extends DialogFragment implements TextView.OnEditorActionListener, FingerprintAuthCallback.FingerprintListener {

    /**
     * FINGERPRINT shows the sensor view. PASSWORD and NEW_FINGERPRINT_ENROLLED show the password
     * view, the latter with the enrolment note and an opt-in checkbox.
     */
    public enum AuthMode {FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD}

    private AuthMode mode = AuthMode.FINGERPRINT;
    private Button cancelButton;
    private Button secondButton;
    private View fingerprintContainer;
    private View backupContainer;
    private EditText passwordField;
    private TextView passwordDescription;
    private TextView newFingerprintDescription;
    private CheckBox useFingerprintCheck;
    private FingerprintAuthCallback fingerprintAuth;
    private FingerprintManager.CryptoObject cryptoObject;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;
    private Activity activity;
    /**
     * Starts as a no-op so that callbacks arriving before onAttach do nothing; onAttach replaces
     * it.
     */
    private DialogListener listener = new NoOpDialogListener();
    private final Runnable showKeyboardTask = new Runnable() {
        public void run() {
            inputMethodManager.showSoftInput(passwordField, 0);
        }
    };

    /**
     * Null until the authentication callback reports a code, including 0 on success. Once set, it
     * blocks dismissal by the back key and makes onCancel skip its handling.
     */
    private Integer lastErrorCode;

    /**
     * Both messages are stored only when guideMsg2 is non-null. Otherwise the arguments are empty
     * and the dialog shows no guide text.
     */
    public static FingerprintDialogFragment newInstance(String guideMsg1, String guideMsg2) {
        FingerprintDialogFragment frag = new FingerprintDialogFragment();

        Bundle args = new Bundle();
        if (null != guideMsg2) {
            args.putString("guideMsg1", guideMsg1);
            args.putString("guideMsg2", guideMsg2);
        }
        frag.setArguments(args);
        return frag;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fs_fpmanager_container, container, false);
        TextView guide_msg = (TextView) v.findViewById(R.id.guide_msg);
        String guideMSG1 = getArguments().getString("guideMsg1");
        String guideMSG2 = getArguments().getString("guideMsg2");
        // Builds the guide text as the second message, a blank line, then the first message,
        // ending with a newline. Example: guideMsg2 "Sign in" and guideMsg1 "app1" give "Sign
        // in\n\napp1\n". With an empty first message, only the second message is shown.
        if (TextUtils.isEmpty(guideMSG2)) {
            guideMSG2 = "";
        }
        if (!TextUtils.isEmpty(guideMSG1)) {
            guideMSG2 = guideMSG2 + "\n\n" + guideMSG1;
            if (guideMSG2.charAt(guideMSG2.length() - 1) != '\n') {
                guideMSG2 = guideMSG2 + "\n";
            }
        }
        guide_msg.setText(guideMSG2);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setText(getString(R.string.FS_fpauth_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the session before dismissing the dialog and reporting cancellation.
                fingerprintAuth.cancelAuthentication();
                dismiss();
                listener.onCancelled();
            }
        });
        secondButton = (Button) v.findViewById(R.id.second_dialog_button);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == AuthMode.FINGERPRINT) {
                    switchToPassword();
                } else {
                    submitPassword();
                }
            }
        });
        fingerprintContainer = v.findViewById(R.id.fingerprint_container);
        backupContainer = v.findViewById(R.id.backup_container);
        passwordField = (EditText) v.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        passwordDescription = (TextView) v.findViewById(R.id.password_description);
        useFingerprintCheck = (CheckBox) v.findViewById(R.id.use_fingerprint_in_future_check);
        newFingerprintDescription = (TextView) v.findViewById(R.id.new_fingerprint_enrolled_description);
        // A retained fragment can rebuild its view, so any callback tied to an earlier view is
        // cancelled before a new one replaces it.
        if (fingerprintAuth != null) {
            fingerprintAuth.cancelAuthentication();
        }
        fingerprintAuth = new FingerprintAuthCallback(
                activity.getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status),
                this);
        updateViews();
        if (!fingerprintAuth.isAvailable()) {
            fingerprintAuth.cancelAuthentication();
        }
        return v;
    }

    private boolean isNotEmpty(String s) {
        return s.length() > 0;
    }

    /**
     * The password field gets focus at once, and the keyboard request is posted 500 ms later.
     */
    private void switchToPassword() {
        mode = AuthMode.PASSWORD;
        updateViews();
        passwordField.requestFocus();
        passwordField.postDelayed(showKeyboardTask, 500);
        fingerprintAuth.cancelAuthentication();
    }

    private void submitPassword() {
        // Empty input is ignored and leaves the dialog open.
        if (!isNotEmpty(passwordField.getText().toString())) {
            return;
        }
        // In the new-enrolment view, the checkbox choice is saved to the default preferences under
        // the configured key. A checked box returns mode to FINGERPRINT, and the dialog is
        // dismissed right after.
        if (mode == AuthMode.NEW_FINGERPRINT_ENROLLED) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(
                    getString(R.string.FS_fpauth_use_fingerprint_to_authenticate_key), useFingerprintCheck.isChecked());
            editor.apply();
            if (useFingerprintCheck.isChecked()) {
                mode = AuthMode.FINGERPRINT;
            }
        }
        passwordField.setText("");
        fingerprintAuth.cancelAuthentication();
        dismiss();
        // No password is kept to check it against, so the user is reported as not verified.
        listener.onFailure();
    }

    /**
     * Sets only the views that differ between modes. PASSWORD leaves the enrolment note and
     * checkbox as the layout or an earlier NEW_FINGERPRINT_ENROLLED state set them.
     */
    private void updateViews() {
        switch (mode) {
            case PASSWORD:
            case NEW_FINGERPRINT_ENROLLED:
                cancelButton.setText(R.string.FS_fpauth_cancel);
                secondButton.setText(R.string.FS_fpauth_ok);
                fingerprintContainer.setVisibility(View.GONE);
                backupContainer.setVisibility(View.VISIBLE);
                if (mode == AuthMode.NEW_FINGERPRINT_ENROLLED) {
                    passwordDescription.setVisibility(View.GONE);
                    newFingerprintDescription.setVisibility(View.VISIBLE);
                    useFingerprintCheck.setVisibility(View.VISIBLE);
                }
                break;
            case FINGERPRINT:
                cancelButton.setText(R.string.FS_fpauth_cancel);
                secondButton.setText(R.string.FS_fpauth_use_password);
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);
                break;
        }
    }

    public interface DialogListener {
        void onSuccess();

        void onFailure();

        // cancel button or hw key back
        void onCancelled();
    }

    @Override
    public void onSuccess() {
        // Reached one second after a recognised fingerprint. dismissAllowingStateLoss lets the
        // dialog close even if the host's state has already been saved.
        listener.onSuccess();
        dismissAllowingStateLoss();
    }

    @Override
    public void onError(int errorCode) {
        // Recording the code disables the cancel button and outside-touch dismissal; the dialog
        // then waits for onReset or onSuccess.
        lastErrorCode = errorCode;
        cancelButton.setEnabled(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onReset() {
        // Reached one second after an error: the error is reported to the host as a failure, and
        // the dialog closes.
        fingerprintAuth.cancelAuthentication();
        listener.onFailure();
        dismissAllowingStateLoss();
    }

    static class NoOpDialogListener implements DialogListener {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onCancelled() {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Pins the dialog to the top of the window, 20 pixels down.
            params.gravity = Gravity.TOP;
            params.y = 20;
            dialog.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Only a host activity that implements DialogListener receives results.
        listener = (activity instanceof DialogListener) ? (DialogListener) activity : new NoOpDialogListener();
        inputMethodManager = activity.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation by the back key or an outside touch is reported only while no code is
        // recorded. After a code is recorded, onReset or onSuccess closes the dialog.
        if (lastErrorCode == null) {
            // cancelled by the user. Call cancel authentication.
            fingerprintAuth.cancelAuthentication();
            listener.onCancelled();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mode, the callback and lastErrorCode across configuration
        // changes while the view is rebuilt.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key here stops the dialog from being cancelled once any code
                // is recorded.
                if (keyCode == KeyEvent.KEYCODE_BACK && lastErrorCode != null) {
                    // prohibit cancel it when showing error msg.
                    return true;
                } else {
                    return false;
                }
            }
        });
        return createContentView(inflater, container);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Go action submits the password, just like the OK button in the password
        // view.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause stops the session, and onResume starts a new one while in fingerprint mode,
        // so the sensor listens only while the fragment is resumed.
        fingerprintAuth.cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == AuthMode.FINGERPRINT) {
            fingerprintAuth.authenticate(cryptoObject);
        }
    }

}
