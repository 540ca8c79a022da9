/*
 * Four-digit PIN login screen that can also be unlocked by fingerprint, using BiometricPrompt on
 * Android P and later and FingerprintManagerCompat below that. Keypad digits build the pin. When
 * the fourth digit arrives, or a fingerprint succeeds and the stored pin is loaded, verifyPin
 * sends it either as a batch of requests 12 and 2000 or through CommActivity as request 12.
 * onActivityResult and handleCommResult route the replies: success finishes with a result, while
 * errors and lockouts show form-82 NoticeDialogFragment dialogs whose ids decide the next step in
 * handleDialogButton. The state field links onPause, onResume, the dialog callbacks and the sensor
 * callbacks, so a sensor session cut off by a pause is restarted on resume.
 */
package jp.co.norrevia.jibunmain;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;


import app.securestore.StorageException;
import device.binding.BindingException;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.BiometricPromptHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Password login screen.
 */
@SuppressLint("NewApi")
public class Lo0150 extends BaseActivity {

	/** Type of task. */
	private int taskType;
	/** 1st key information. */
	private int type = 0;
	/** 2nd key information. */
	private int detail = 0;
	/** Password */
	private String pin;
	
	/** Fingerprint dialog. */
	private NoticeDialogFragment dialog = null;
	/** Fingerprint state. */
	private int state;
	/** Number of failed fingerprint attempt. */
	private int failedAttempts;

	/** Android P BiometricPrompt */
	private CancellationSignal cancelSignal;

	/** Android 8 below */
	private androidx.core.os.CancellationSignal compatCancelSignal;

	/**
	 * Finish with the given result, or clear the pin on forced logout.
	 *
	 * @param resultCode Activity result code.
	 * @param code Communication result code.
	 */
	private void handleResult(int resultCode, int code) {
		// Only called from handleCommResult with resultCode 0. Code -4 resets app state and keeps
		// the screen open with an emptied pin. Any other code deletes stored data and finishes
		// with resultCode.
		DebugLog.logEnter();

		switch (code) {
			case -4:	/*FORCED LOGOUT*/
				AppState.reset();
				clearPin();
				break;
			default:
				AppState.getDbHandler().deleteData(this);
				setResult(resultCode);
				finish();
				break;
		}

	}

	/**
	 * Hide or show a view.
	 *
	 * @param id The id of the selected view.
	 * @param visibility Is the view visible or not.
     */
	private void setViewVisible(int id, int visibility) {
		DebugLog.logEnter();
		View v = findViewById(id);
		// The view is written only when its visibility differs, so refreshDigits can pass all four
		// markers on every change.
		if (v.getVisibility() != visibility) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * Decide which screen to display after dialog is closed.
	 *
	 * @param dialog The actual dialog that was closed.
	 * @param diag The dialog id.
     */
	private void onDialogClosed(DialogInterface dialog, int diag) {
		DebugLog.logEnter();

		handleDialogButton(dialog, diag);
	}

	/**
	 * Redirect to an activity screen depending on the dialog id.
	 *
	 * @param dialog The actual dialog closed.
	 * @param diag The dialog id.
     */
	private void handleDialogButton(DialogInterface dialog, int diag) {
		DebugLog.logEnter();

        // Dialogs 87 and 88 just close, and 151 finishes with 9601. Dialog 152, and 153 when no
        // secure data file exists, fall through to openHomeScreen. Dialog 153 with a data file
        // only clears the pin so the user can retry. Any other id, such as 155, finishes with
        // result 2 and restarts the package.
        switch (diag) {
        	case 87:
        	case 88:
        		return;
        	case 151:
            	setResult(9601);
            	finish();
                return;
        	case 152:
        		break;
        	case 153:
				if (SecureStore.hasDataFile(this)) {
					clearPin();
					return;
				}
				break;
        	default:
            	setResult(2);
            	finish();
        		((ActivityManager)this.getSystemService(ACTIVITY_SERVICE)).restartPackage(this.getPackageName());
        		return;
        }
        openHomeScreen();
	}

	/**
	 * Append a digit.
	 *
	 * @param digit The additional number to be appended.
	 *
	 * @return The length of the new password.
	 */
	private int appendDigit(String digit) {
		DebugLog.logEnter();
		// This relies on clearPin in onCreate having set pin to a string before the first digit.
		return setPin(getPin() + digit);
	}

	@Override
	public Dialog buildDialog(DialogFragment dialogFragment, AlertDialog.Builder builder) {
		NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
	    int id_form = frag.getFormId();
		int id_diag = frag.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		// Form 82 gets no dialog from this builder, since null is returned. Every other form uses
		// the base builder.
		switch (id_form) {
        	case 82:
        		return null;
        	default:
        		return super.buildDialog(dialogFragment, builder);
        }
	}

	/**
	 * Set the pin number.
	 * @param input The input pin number.
	 * @return The length of the pin, or -1 if it was not accepted.
	 */
	private int setPin(String input) {
		DebugLog.logEnter();
		try {
			int len = input.length();
			// Input longer than four characters is rejected through the catch block: pin keeps its
			// old value, the markers are redrawn and -1 is returned. For example, "1234" returns
			// 4, which makes onClickDigit call verifyPin, and a fifth digit returns -1.
			if (len > 4) {
				throw new Exception();
			}
			pin = input;
			refreshDigits();
			return len;
		} catch (Exception e) {
			refreshDigits();
			return -1;
		}
	}

	/**
	 * Set fingerprint state. To be used with BiometricPrompt.
	 *
	 * @param state
     */
	@TargetApi(28)
	private void routeResult(int state) {
		// The reason is recorded before cancelling, so onAuthenticationError can tell a pause (2)
		// from too many failures (3). The value then stays for onResume to read.
		this.state = state;
		cancelSignal.cancel();
	}

	/**
	 * Show network error message.
	 */
	private void showNetworkError() {
		try {
			// Modules are reinitialized before dialog 152 is shown. If that throws a storage or
			// binding exception, dialog 155 is shown instead, and closing it finishes the screen
			// and restarts the package.
			initializeModules();
			NoticeDialogFragment.newInstance(82, 152).show(getFragmentManager(), "LO0150");
		} catch (StorageException e) {
			NoticeDialogFragment.newInstance(82, 155).show(getFragmentManager(), "LO0150");
		} catch (BindingException e) {
			NoticeDialogFragment.newInstance(82, 155).show(getFragmentManager(), "LO0150");
		}
	}

	/**
	 * Show an error message if user is locked out.
	 */
	private void handleLockout() {
		NoticeDialogFragment errDlg;
		/* to show lockout message to both Fingerprint dialog and Password input form */
		int failed = AppState.getDbHandler().load(this);
		if (failed != -1 && AppState.getDbHandler().save(++failed, this) == true) {
			/* recount to take latest lockout number */
			failed = AppState.getDbHandler().load(this);
			if (failed != -1) {
				if(failed >= 3) {
					try {
						initializeModules();
					} catch (StorageException e) {
						NoticeDialogFragment.newInstance(82, 155)
							.show(getFragmentManager(), "LO0150");
					} catch (BindingException e) {
						NoticeDialogFragment.newInstance(82, 155)
							.show(getFragmentManager(), "LO0150");
					}
				}
				errDlg = NoticeDialogFragment.newInstance(82, 153);
			} else {
				errDlg = NoticeDialogFragment.newInstance(82, 155);
			}
		} else {
			errDlg = NoticeDialogFragment.newInstance(82, 155);
		}
		errDlg.show(getFragmentManager(), "LO0150");
	}

	/**
	 * Delete a digit from the pin.
	 */
	private void deleteLastDigit() {
		DebugLog.logEnter();
		String pin = getPin();
		// An empty pin is left as is. Otherwise the last character is dropped and setPin redraws
		// the markers.
		if (!TextUtils.isEmpty(pin)) {
			StringBuffer buf = new StringBuffer(pin);
			buf.deleteCharAt(pin.length() - 1);
			setPin(buf.toString());
		}
	}

	/**
	 * Getter for the pin.
	 *
	 * @return The pin.
     */
	private String getPin() {
		DebugLog.logEnter();
		return pin;
	}

	/**
	 * Clear all digits input.
	 */
	private void clearPin() {
		DebugLog.logEnter();
		setPin("");
	}

	/**
	 * Watch for sensor fingerprint status.
	 */
	private void startBiometricAuth() {
		DebugLog.logEnter();

		// A fresh signal for each session is kept in cancelSignal, so onPause and routeResult act
		// on the current prompt.
		cancelSignal = new CancellationSignal();
		Activity act = this;

		BiometricPromptHelper.buildBiometricPrompt(this, cancelSignal)
				.authenticate(cancelSignal, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
						// The counter returns to 1 and the signal is cleared so onPause will not
						// cancel a finished prompt. The stored pin replaces any typed input and is
						// verified like a keypad entry.
						failedAttempts = 1;
						cancelSignal = null;
						pin = AppRegistrationStore.loadSecureData();
						verifyPin();
						AnalyticsTracker.trackEvent(act, getString(R.string.GA_CATEGORY_FUNCTION),
								getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_LO0500_01));
						AnalyticsTracker.logAuthComplete(act, getString(R.string.GA_LABEL_LO0500_01));
					}
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						// State 2 means onPause cancelled the prompt, so nothing is shown and
						// onResume restarts it. A cancel after the failure limit (state 3) shows
						// dialog 87 and resets state to 0.
						if (state != 2) {
							cancelSignal = null;
							if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
									&& state == 3) {
								dialog = NoticeDialogFragment.newInstance(80, 87);
								dialog.show(getFragmentManager(), "LO0100");
								state = 0;
							}
						}
						failedAttempts = 1;
					}
					@Override
					public void onAuthenticationFailed() {
						// failedAttempts starts at 1, so the first two failures only count up (1
						// to 2, then 2 to 3) and the third ends the prompt with state 3.
						if (failedAttempts >= 3) {
							routeResult(3);
						} else {
							failedAttempts++;
						}
					}

					@Override
					public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
						// Help events count toward the same limit as failures.
						if (failedAttempts >= 3) {
							routeResult(3);
						} else {
							failedAttempts++;
						}
					}
				});
	}

	/**
	 * Fingerprint authentication for API Level 28 below.
	 */
	private void startFingerprintAuth() {
		DebugLog.logEnter();

		compatCancelSignal = new androidx.core.os.CancellationSignal();
		Activity act = this;

		// This path uses no crypto object and delivers its callbacks on a Handler for the calling
		// thread. Success dismisses the dialog 86 that checkAuthMethod opened before starting this
		// session.
		FingerprintManagerCompat.from(getApplicationContext()).authenticate(null, 0, compatCancelSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                failedAttempts = 1;
                pin = AppRegistrationStore.loadSecureData();
                verifyPin();
                dialog.dismiss();
                dialog = null;
                AnalyticsTracker.trackEvent(act, getString(R.string.GA_CATEGORY_FUNCTION),
                        getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_LO0500_01));
                AnalyticsTracker.logAuthComplete(act, getString(R.string.GA_LABEL_LO0500_01));
            }

            @Override
            public void onAuthenticationFailed() {
            	if (failedAttempts >= 3) {
            		// Same three-strike rule as the Android P path, but state 3 is set directly
            		// and the compat signal is cancelled.
            		state = 3;
					compatCancelSignal.cancel();
				} else {
            		failedAttempts++;
				}
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
            	if (state != 2) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// Error code 5 is the fingerprint cancel code. Together with state 3, it means
					// the failure limit was reached, so dialog 87 is shown.
					if (errMsgId == 5
							&& state == 3) {
						dialog = NoticeDialogFragment.newInstance(80, 87);
						dialog.show(getFragmentManager(), "LO0100");
						state = 0;
					}
				}
            	failedAttempts = 1;
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				if (failedAttempts >= 3) {
					state = 3;
					compatCancelSignal.cancel();
				} else {
					failedAttempts++;
				}
            }
        }, new Handler());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		switch (requestCode) {
			case 80:
				// For request 80, any result other than 82 is passed on and the screen finishes.
				// Result 82 only clears the pin below.
				if (resultCode != 82) {
					setResult(resultCode);
					finish();
					return;
				}
				break;

			case 12:
				switch (resultCode) {
					case 0: /*SUCCESS*/
						AppState.getDbHandler().deleteData(this);
						// Task type 1 hands key information back through returnToCaller. Task type
						// 3 stores the pin and turns biometrics on before finishing with 0, so a
						// later fingerprint success can load it.
						if (taskType == 1) {
							returnToCaller();
							return;
						}
						if (taskType == 3) {
							AppRegistrationStore.setBiometricsFlag(true);
							AppRegistrationStore.saveSecureData(getPin());
						}
						setResult(resultCode);
						finish();
						return;
					case -1: /*ERROR DIALOG ACTION*/
						// Value (29, 0) from the lifecycle manager is an address to open. When it
						// is empty, dialog 151 is shown and the pin is kept.
						String url = AppState.getLifecycleManager().getValue(29, 0);
						if (TextUtils.isEmpty(url)) {
							NoticeDialogFragment.newInstance(82, 151).show(getFragmentManager(), "LO0150");
							return;
						}
						openExternalUrl(url);
						break;
					case -2: /*NETWORK ERROR*/
						showNetworkError();
						return;
					case -3: /*LOCKED OUT*/
						handleLockout();
						return;
					case -4: /*FORCED LOGOUT*/
						// Breaks out to clearPin below. AppState is not reset here, unlike the -4
						// case of request 900.
						break;
					default:
						// Unknown results return without clearing the pin.
						return;
				}
				break;

			case 900:
				// The batch result comes back in extras keyed by the request ids as strings, "12"
				// and "2000", with -1 when absent. A result with no intent is ignored.
				if (data == null) {
					return;
				}
				int listen_req = data.getIntExtra(String.valueOf(12), -1);
				int listen_result = data.getIntExtra(String.valueOf(2000), -1);
				// Any result other than -4 is routed through handleCommResult with the values from
				// the extras. A -4 result resets app state and clears the pin.
				if (resultCode != -4) {
					handleCommResult(listen_req, listen_result);
					return;
				}
				/*FORCED LOGOUT*/
				AppState.reset();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
		}

		// Reached by request 80 with result 82, by request 12 after an address is opened or on
		// forced logout, and by request 900 with -4.
		clearPin();
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();
		// Finishes with result 5, and onKeyDown routes the back key here too.
		setResult(5);
		finish();
	}

	public void onClickDelete(View view) {
		DebugLog.logEnter();
		deleteLastDigit();
	}

	public void onClickDigit(View view) {
		DebugLog.logEnter();
		// Each keypad view's tag holds its digit string. Verification starts as soon as the fourth
		// digit is accepted.
		if (appendDigit((String) view.getTag()) == 4) {
			verifyPin();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);
        if(AppState.isNotReady() == true) {
        	openHomeScreen();
            return;
		}
		setScreenId("LO0150");
		setContentView(R.layout.lo0150);

		findViewById(R.id.BUTTON_DELETE).setVisibility(View.VISIBLE);

		state = 0;
		// Counters and pin are reset before the intent extras are read and before checkAuthMethod
		// may start a sensor session.
		failedAttempts = 1;
		clearPin();
		taskType = this.getIntent().getIntExtra("KEY_TASK_TYPE", 0);
		type = this.getIntent().getIntExtra("KEY_TYPE", 0);
		detail = this.getIntent().getIntExtra("KEY_DETAIL", 0);

		checkAuthMethod();
	}

    /**
     *  Check which authentication was enabled by the user.
     */
    @SuppressLint("NewApi")
	private void checkAuthMethod() {
		DebugLog.logEnter();

		// On P and later, the prompt starts only when getFingerprintState() is 1. Below P,
		// fingerprints must also be enrolled and dialog 86 not already tracked, and dialog 86 is
		// shown before the compat session starts. A NullPointerException there is swallowed, which
		// leaves PIN entry only.
		if (AndroidUtil.isAndroidPOrLater()) {
			if (AndroidUtil.getFingerprintState() == 1) {
				startBiometricAuth();
			}
		} else {
			try {
				if (FingerprintManagerCompat.from(getApplicationContext()).hasEnrolledFingerprints()
						&& !(dialog != null && dialog.getDiagId() == 86)
						&& AndroidUtil.getFingerprintState() == 1) {
					dialog = NoticeDialogFragment.newInstance(82,86);
					dialog.show(getFragmentManager(), "LO0150");

					startFingerprintAuth();
				}
			} catch (NullPointerException e) {
				//do nothing
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickBack(null);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Show/hide pin number.
	 */
	private void refreshDigits() {
		DebugLog.logEnter();
		int[] ids = { R.id.LO0100_PASSWORD_1_ENTER,
				R.id.LO0100_PASSWORD_2_ENTER, R.id.LO0100_PASSWORD_3_ENTER,
				R.id.LO0100_PASSWORD_4_ENTER };
		int[] visibilities = { View.GONE, View.GONE, View.GONE, View.GONE };
		// A pin of length n shows the first n markers and hides the rest. For example, length 2
		// shows the first two. Lengths above 4 do not occur because setPin rejects them.
		switch (getPin().length()) {
		case 4:
			visibilities[3] = View.VISIBLE;
			visibilities[2] = View.VISIBLE;
			visibilities[1] = View.VISIBLE;
			visibilities[0] = View.VISIBLE;
			break;
		case 3:
			visibilities[2] = View.VISIBLE;
			visibilities[1] = View.VISIBLE;
			visibilities[0] = View.VISIBLE;
			break;
		case 2:
			visibilities[1] = View.VISIBLE;
			visibilities[0] = View.VISIBLE;
			break;
		case 1:
			visibilities[0] = View.VISIBLE;
			break;
		case 0:
			break;
		default:
			break;
		}

		for (int i = 0; i < visibilities.length; i++) {
			setViewVisible(ids[i], visibilities[i]);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();
		if (AndroidUtil.isAndroidPOrLater()) {
			// State 2 means onPause interrupted a session, so it is restarted here. State 1
			// (dialog 86 dismissed) starts nothing. Both then reset state to 0, while any other
			// state returns and is kept.
			switch (state) {
				case 1:
					break;
				case 2:
					startBiometricAuth();
					break;
				default:
					return;
			}
		} else {
			switch (state) {
				case 1:
					break;
				case 2:
					startFingerprintAuth();
					break;
				default:
					return;
			}
		}
		state = 0;
	}

	@Override
	public void onDialogCancelled(DialogFragment dialogFragment) {
		NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
	    int id_form = frag.getFormId();
		int id_diag = frag.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

		// Cancelling dialog 86 records state 1 and stops the compat session. Cancelling 151, 152,
		// 153, 155, 87 or 88 is handled by onDialogClosed, the same as pressing the button.
		switch (id_form) {
        	case 82:
        		switch (id_diag) {
        			case 86:
        				state = 1;
        				compatCancelSignal.cancel();
        				return;
        			case 151:
        			case 152:
        				onDialogClosed(dialogFragment.getDialog(), id_diag);
        				return;
					case 87:
					case 88:
					case 153:
						onDialogClosed(dialogFragment.getDialog(), id_diag);
						return;
					case 155:
        				onDialogClosed(dialogFragment.getDialog(), id_diag);
        				return;
        		}
        		return;
        	default:
        		super.onDialogCancelled(dialogFragment);
        		return;
        }
	}

    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
    	NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
	    int id_form = frag.getFormId();
		int id_diag = frag.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

        switch (id_form) {
        	case 82:
        		// Only dialog 86 reacts to the negative button, the same way as a cancel.
        		switch (id_diag) {
        			case 86:
        				state = 1;
        				compatCancelSignal.cancel();
        				return;
        		}
        		return;
        	default:
        		super.onNegativeClick(dialogFragment);
        		return;
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
    	NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
	    int id_form = frag.getFormId();
		int id_diag = frag.getDiagId();
		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

        switch (id_form) {
        	case 82:
        		// Positive clicks on these dialogs take the same onDialogClosed path as cancels.
        		switch (id_diag) {
        			case 151:
        			case 152:
					case 87:
					case 88:
					case 153:
						onDialogClosed(dialogFragment.getDialog(), id_diag);
						return;
					case 155:
        				onDialogClosed(dialogFragment.getDialog(), id_diag);
        				return;
        		}
        		return;
        	default:
        		super.onPositiveClick(dialogFragment);
        		return;
        }
    }

    @Override
	public void onPause() {
		DebugLog.logEnter();
		// On P and later, an unfinished prompt is ended with state 2. Below P, this happens only
		// while dialog 86 is tracked. Either way, the error callback sees state 2 and shows
		// nothing, leaving onResume to restart.
		if(AndroidUtil.isAndroidPOrLater()) {
			if (cancelSignal != null && !cancelSignal.isCanceled()) {
				routeResult(2);
			}
		} else {
			if (dialog != null && dialog.getDiagId() == 86) {
				state = 2;
				compatCancelSignal.cancel();
			}
		}
		super.onPause();
	}

	/**
	 * Display an error message if there was an error with pin authentication. Returns to previous
	 * activity if successful.
	 *
	 * @param resultCode The activity result code.
	 * @param code The communication result code.
     */
	private void handleCommResult(int resultCode, int code) {
		DebugLog.logEnter();
		// For batch replies, resultCode is the request 12 value from the extras and code is the
		// request 2000 value. Only 0 reaches handleResult.
		switch (resultCode) {
			case 0: /*SUCCESS*/
				handleResult(resultCode, code);
				break;
			case -1: /*ERROR DIALOG ACTION*/
				NoticeDialogFragment.newInstance(82, 151).show(getFragmentManager(), "LO0150");
				break;
			case -2: /*NETWORK ERROR*/
				showNetworkError();
				break;
			case -3: /*LOCKED OUT*/
				handleLockout();
				break;
			case -4: /*FORCED LOGOUT*/
				clearPin();
				break;
			default: /*ERROR or CANCEL*/
				break;
		}
	}

	/**
	 * Verify pin provided by the user.
     */
	private void verifyPin() {
		DebugLog.logEnter();
		Intent intent;
		int resultCode;
		Bundle bundle;
		// Requests go out only when the status is -1; otherwise nothing is sent and the pin stays
		// as entered. Task type 2 sends the pin in a batch of requests 12 and 2000, and the
		// request 900 branch of onActivityResult reads its results keyed by those ids. Other task
		// types start CommActivity for request 12.
		resultCode = RequestStatus.getStatus();
		if (resultCode == -1
				&& taskType == 2) {
			String txtPin = getPin();
			bundle = new Bundle();
			bundle.putString("KEY_PIN", txtPin);
			List<Integer> reqList = new ArrayList<Integer>();
			reqList.add(12);
			reqList.add(2000);
			startBatchComm(reqList, bundle, false);
		} else if(resultCode == -1) {
			intent = new Intent(getApplicationContext(), CommActivity.class);
			intent.putExtra("IF_ID", 12);
			intent.putExtra("KEY_PIN",getPin());
			startActivityForResult(intent, 12);
		}
	}

	/**
	 * Pass the key information back to the caller and finish.
	 */
	private void returnToCaller() {
		DebugLog.logEnter();
		Intent intent;
		// The CommActivity intent is not started here. It is returned as result data with result
		// 6, carrying IF_ID 16 and the type and detail read from the launch intent. If the status
		// is not -1, nothing happens and the screen stays open.
		if (RequestStatus.getStatus() == -1) {
			intent = new Intent(getApplicationContext(),
					CommActivity.class);
			intent.putExtra("IF_ID", 16);
			intent.putExtra("KEY_TYPE", type);
			intent.putExtra("KEY_DETAIL", detail);
			setResult(6, intent);
			finish();
		}
	}

}
