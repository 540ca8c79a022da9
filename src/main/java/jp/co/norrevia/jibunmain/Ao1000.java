/*
 * Collects a four-digit PIN twice, sends it with the applicant's stored form fields for
 * confirmation, and then routes the user by age. Both fields must hold four characters before the
 * next button is enabled, and a click checks that they match before launchConfirmation sends
 * everything with request code 1871. On a successful reply, onActivityResult stores the PIN in
 * AppState's PushCredentials and computes the age from the form's birth fields against the date
 * string from AppState's resource loader. Under-20 applicants go straight to Ao1100, and others
 * see the Ao1110 banner screen first. The static flags Ao1400.skipLivenessDone and Ao1400.saved
 * change both the layout and the routing.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FieldValues;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.PushCredentials;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao1000 extends ApplicationFlowActivity {
	/**
	 * Read from the launching intent in onCreate and forwarded unchanged to Ao1100 as an extra.
	 */
	private boolean            skippedLiveness;
	/**
	 * Set true by init and on return from Ao1100 (1912), and cleared at the start of every
	 * onActivityResult, so onResume logs the screen only on first display and after coming back
	 * from Ao1100.
	 */
	private boolean            screenLogPending = false;
	/**
	 * Starts as an empty record and is replaced by AppState's request in launchConfirmation, or by
	 * the intent extra on the skip-liveness path; calculateAge parses its Text07 to Text09.
	 */
	private FormRecord         applicantInfo    = new FormRecord();
	/**
	 * Set after every successful confirmation; true whenever calculateAge returns below 20, which
	 * includes its failure value 0.
	 */
	public static boolean underAgeFlag;
	/**
	 * Only filled on the skip-liveness path, where it is handed straight to AppState.setAnalytics.
	 */
	private FieldValues residenceCardInfo;

    /**
     * Paths that end with break fall through to super.onActivityResult; the 1912, 1913 and 1915
     * cases return early and skip it.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        screenLogPending = false;
        switch (requestCode) {
            // Reply to the request started in launchConfirmation with the same code 1871.
            case 1871:
                // Result of the confirmation request
                if (resultCode == -4) {
                    // Only sets this activity's result to 5; it does not finish here, and the PIN
                    // is not saved.
                    setResult(5);
                    break;
                }

                // Any other non-zero code shows the resource loader's subtitle as the error and
                // keeps the user on this screen with the PIN unsaved.
                if (resultCode != 0) {
                    // Show the error message
                    showErrorDialog(AppState.getResourceLoader().getSubtitle());
                    break;
                }

                // Store a PIN
                savePin();

                // On the skip-liveness path the form and residence card data come from this
                // activity's intent and are written back to AppState before the age check, so
                // calculateAge reads the birth fields from the intent's record.
                if (Ao1400.skipLivenessDone) {
					applicantInfo = (FormRecord) getIntent().getSerializableExtra(getString(R.string.AO_INTENT_ITEM_INFORMATION));
					residenceCardInfo = (FieldValues) getIntent().getSerializableExtra(getString(R.string.RESIDENCE_CARD_INFORMATION));
					AppState.setRequest(applicantInfo);
					AppState.setAnalytics(residenceCardInfo);
				}

				// Go to AO1110 if age is 20 or above, go to AO1100, otherwise
				if (calculateAge() >= 20) {
					// For example, an age of exactly 20 lands here, so the applicant is not
					// flagged as under age.
					underAgeFlag = false;

					if (Ao1400.skipLivenessDone) {
						// Skip liveness detection (AO1400) succeeded
						// Go to AO1100 and bypass AO1200
						goToAo1100();

						// Cleared only after navigating, so a later confirmation from this screen
						// takes the banner route instead.
						Ao1400.skipLivenessDone = false;
					} else {
						// The banner screen answers with request code 1913.
						goToBannerScreen();
					}
				} else {
					// An age that could not be parsed also arrives here, because calculateAge
					// returns 0 on failure.
					underAgeFlag = true;
					// The securities account sign-up flag is reset for under-age applicants,
					// who never see the banner screen.
					Ao1110.openSecuritiesAccount = false;
					// Go to AO1100 if age is under 20
					goToAo1100();
				}
                break;
            case 1912:
                // Returning from Ao1100 empties both PIN fields, which also disables the next
                // button through the text watchers.
                clearPinFields();
                screenLogPending = true;
                return;
			case 1913:
				// Ao1110 sends 0 from its sign-up button, which leads to Ao1200, while its cancel
				// result 2 or any other code leads to Ao1100.
				if (resultCode == 0) {
					goToAo1200();
				} else {
					goToAo1100();
				}
				return;
			case 1915:
				// Ao1200 always leads on to Ao1100, whatever result it sends back.
				goToAo1100();
				return;
            default:
                break;
        }

        // Only the 1871 case and unknown request codes reach this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Opens Ao1100 with the skippedLiveness flag and FLAG_ACTIVITY_CLEAR_TOP; its return is
	 * handled as request 1912.
	 */
	private void goToAo1100() {
		Intent intent = new Intent(getApplicationContext(), Ao1100.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(getString(R.string.SKIPPED_LIVENESS), skippedLiveness);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1912);
		ActivityTransition.overrideEnterTransition(this, 1);
	}

	private void goBack() {
        // Result 1910 is returned to the caller both from the on-screen back button and from the
        // hardware back key.
        setResult(1910);
        finish();
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private boolean isPinMatched() {
		EditText editPinText01 = (EditText) findViewById(R.id.EditPinText01);
		EditText editPinText02 = (EditText) findViewById(R.id.EditPinText02);

		// Exact string comparison; two empty fields would match, but the next button stays
		// disabled until each holds four characters.
		return editPinText01.getText().toString().equals(editPinText02.getText().toString());
    }

    private void launchConfirmation() {
		applicantInfo = AppState.getRequest();

		if (applicantInfo == null) {
			// Prevents a null record, so the getters below are always called on an object.
			applicantInfo = new FormRecord();
		}

		Bundle args = new Bundle();

		args.putString("KEY_FLD_KANJI_FIRST_NAME",  applicantInfo.getText01());
		args.putString("KEY_FLD_KANJI_LAST_NAME",   applicantInfo.getText02());
		args.putString("KEY_FLD_KANA_FIRST_NAME",   applicantInfo.getText03());
		args.putString("KEY_FLD_KANA_LAST_NAME",    applicantInfo.getText04());
		args.putString("KEY_FLD_GENDER",            applicantInfo.getText05());
		args.putString("KEY_FLD_SEX",               applicantInfo.getText06());
		// Text07 to Text09 are the same year, month and day fields that calculateAge parses after
		// the reply.
		args.putString("KEY_FLD_YEAR",              applicantInfo.getText07());
		args.putString("KEY_FLD_MONTH",             applicantInfo.getText08());
		args.putString("KEY_FLD_DATE",              applicantInfo.getText09());
		args.putString("KEY_FLD_POST1",             applicantInfo.getText10());
		args.putString("KEY_FLD_POST2",             applicantInfo.getText11());
		args.putString("KEY_FLD_PERFECTURE",        applicantInfo.getText12());
		args.putString("KEY_FLD_CITY",              applicantInfo.getText13());
		args.putString("KEY_FLD_BLOCK",             applicantInfo.getText14());
		args.putString("KEY_FLD_HOME_PH",           applicantInfo.getText15());
		args.putString("KEY_FLD_MOBILE_PH",         applicantInfo.getText16());
		args.putString("KEY_FLD_MOBILE_EMAIL1",     applicantInfo.getText17());
		args.putString("KEY_FLD_MOBILE_EMAIL2",     applicantInfo.getText18());
		args.putString("KEY_FLD_PC_EMAIL1",         applicantInfo.getText19());
		args.putString("KEY_FLD_PC_EMAIL2",         applicantInfo.getText20());

		// Add PIN
		EditText editPinText01 = (EditText) findViewById(R.id.EditPinText01);
		EditText editPinText02 = (EditText) findViewById(R.id.EditPinText02);
		args.putString("KEY_FLD_PIN1", editPinText01.getText().toString());
		args.putString("KEY_FLD_PIN2", editPinText02.getText().toString());

		// Request code 1871 ties the reply to the first case of onActivityResult.
		startCommActivity(1871, args);
    }

    /**
     * Update next button
     */
    private void updateNextButton() {
		Button button = (Button) findViewById(R.id.AO1000_NEXT);
		EditText editPinText01 = (EditText) findViewById(R.id.EditPinText01);
		EditText editPinText02 = (EditText) findViewById(R.id.EditPinText02);

		String pin01 = editPinText01.getText().toString();
		String pin02 = editPinText02.getText().toString();

		// Counts characters only; for example, "123" and "1234" leave the button disabled, while
		// "1234" and "5678" enable it and leave the match check to onClickNext.
		button.setEnabled((pin01.length() == 4) && (pin02.length() == 4));
    }

    /**
     * Show error dialog
     * @param message a message of the error dialog
     */
    private void showErrorDialog(String message) {
		(new AlertDialog.Builder(this))
				.setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
				.setMessage(message)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The listener does nothing, and the builder's default handling closes the
						// dialog when OK is pressed.
						return;
					}
				})
				.show();
    }

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);

		init();

        // Check whether liveness detection (AO1400) was skipped
		skippedLiveness = getIntent().getBooleanExtra(getString(R.string.SKIPPED_LIVENESS), false);
	}

	private void init() {
        setScreenId("Ao1000");
		setContentView(R.layout.ao1000);
		requestId = 0;

		// Setup layout
        setupLayout();
        // Makes the first onResume log the screen view.
        screenLogPending = true;
	}

    /**
     * Disable next button
     */
    private void disableNextButton() {
    	Button button = (Button) findViewById(R.id.AO1000_NEXT);
    	button.setEnabled(false);
    }

    /**
     * Setup layout
     */
    private void setupLayout() {
		// Keeps the soft keyboard closed on entry until the user taps a PIN field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Disable next button
		disableNextButton();

        // PIN
        setupPinFields();

		// Hide "PROGRESS STATUS" section if liveness detection (AO1400) was skipped
		if (Ao1400.skipLivenessDone) {
			// The progress bar is hidden only while the skip-liveness flag is still set;
			// onActivityResult clears it after routing to Ao1100.
			findViewById(R.id.ao_1000_progress_bar).setVisibility(View.GONE);
		}

		// Depending on whether saved or not saved, hide close button
		if (Ao1400.saved) {
			// The saved flag is consumed here, so the close button is hidden only for this one
			// display.
			hideCloseFrame();
			Ao1400.saved = false;
		}
    }

    /**
     * Set up the listeners of the PIN input fields
     */
    private void setupPinFields() {
		// Focusing or tapping either field wipes its current entry, so a PIN is always typed again
		// from the start. A fourth character in the first field moves focus to the second, and a
		// fourth character in the second field hides the keyboard.
		final EditText pin1 = (EditText) findViewById(R.id.EditPinText01);
		final EditText pin2 = (EditText) findViewById(R.id.EditPinText02);
		final Button nextButton = (Button) findViewById(R.id.AO1000_NEXT);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		pin1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// b is true when the field gains focus; only then is the tap logged and the field
				// cleared.
				if (b) {
					AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
							getString(R.string.FIREBASE_AO1000_ITEM_ID_01));
					if (pin1.getText().toString().length() > 0) {
						pin1.setText("");
					}
				}
			}
		});

		pin1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs when a listener clears the field with setText(""), so the button is
				// disabled again right away.
				updateNextButton();

				if (pin1.getText().toString().length() == 4) {
					// Moving focus fires pin2's focus listener, which logs the tap and clears any
					// earlier second entry.
					pin2.requestFocus();
				}
			}
		});

		pin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pin1.getText().toString().length() > 0) {
					pin1.setText("");
				}
			}
		});

		pin2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
							getString(R.string.FIREBASE_AO1000_ITEM_ID_02));
					if (pin2.getText().toString().length() > 0) {
						pin2.setText("");
					}
				}
			}
		});

		pin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pin2.getText().toString().length() > 0) {
					pin2.setText("");
				}
			}
		});

		pin2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateNextButton();

				if (pin2.getText().toString().length() == 4) {
					// Hides the keyboard once the second entry is complete, so the next button is
					// visible.
					imm.hideSoftInputFromWindow(pin2.getWindowToken(), 0);
				}
			}
		});

		// From API 23, returning false from onCreateActionMode stops the insertion action menu,
		// such as paste, from opening on either PIN field.
		if (Build.VERSION.SDK_INT >= 23) {
			pin1.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode actionMode) {

				}
			});
		}

		if (Build.VERSION.SDK_INT >= 23) {
			pin2.setCustomInsertionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode actionMode) {

				}
			});

		}


    }

	/**
	 * Store the entered PINs
	 */
	private void savePin() {
		// The first entry becomes the access key and the second the secret key; they held equal
		// text when the confirmation was launched.
		EditText pin1 = (EditText) findViewById(R.id.EditPinText01);
		EditText pin2 = (EditText) findViewById(R.id.EditPinText02);

		PushCredentials pushCredentials = AppState.getRouter();
		pushCredentials.setAccessKey(pin1.getText().toString());
		pushCredentials.setSecretKey(pin2.getText().toString());
		AppState.setRouter(pushCredentials);
	}

	/**
	 * Calculate age
	 * @return Age
     */
	private int calculateAge() {
		// Subtracts the birth year from the current year, then takes one off if this year's
		// birthday is still ahead. Example: if today is the 10th and the birthday is the 20th of
		// the same month, 30 years after the birth year, the result is 30 minus 1, so 29.
		Calendar calendar;
		Calendar calendarMilestone;
		Calendar calendarBirthdayDate;
		String formatYyyyMMdd = "yyyy/MM/dd";

		try {
			int year = Integer.parseInt(applicantInfo.getText07());
			// Calendar months are zero-based, so a form month of 1 becomes 0.
			int month = Integer.parseInt(applicantInfo.getText08()) - 1;
			int date = Integer.parseInt(applicantInfo.getText09());

			calendar = Calendar.getInstance();
			calendar.set(year, month, date);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatYyyyMMdd);
			// Today is taken from the resource loader's string, not the device clock; it must
			// match yyyy/MM/dd, or a ParseException leads to the 0 result.
			String strSystemDate = AppState.getResourceLoader().formatTimestamp();
			Date systemDate = simpleDateFormat.parse(strSystemDate);
			Calendar systemCalendar = Calendar.getInstance();
			systemCalendar.setTime(systemDate);

			calendarMilestone = Calendar.getInstance();
			// The milestone keeps the current time of day from getInstance, while the
			// GregorianCalendar below is at midnight, so on the birthday itself the milestone is
			// not before it and the year counts.
			calendarMilestone.set(systemCalendar.get(Calendar.YEAR), systemCalendar.get(Calendar.MONTH), systemCalendar.get(Calendar.DATE));

			// This year's birthday, built from the birth month and day.
			calendarBirthdayDate = new GregorianCalendar(calendarMilestone.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		} catch (ParseException | NumberFormatException e) {
			DebugLog.logException(e);
			// Non-numeric or missing birth fields (Integer.parseInt throws NumberFormatException
			// on null) give 0, which the caller treats as under 20.
			return 0;
		}

        int systemYear = calendarMilestone.get(Calendar.YEAR);
        int age = systemYear - calendar.get(Calendar.YEAR);

        // The birthday is still ahead this year, so a full year has not passed yet.
        if (calendarMilestone.before(calendarBirthdayDate)) {
            age--;
        }

        return age;
	}

	private void goToBannerScreen() {
		Intent intent = new Intent(getApplicationContext(), Ao1110.class);
		// Uses no transition override, unlike the Ao1100 and Ao1200 launches.
		startActivityForResult(intent, 1913);
	}

	private void goToAo1200() {
		Intent intent = new Intent(getApplicationContext(), Ao1200.class);
		// The return from Ao1200 arrives as request 1915.
		startActivityForResult(intent, 1915);
		ActivityTransition.overrideEnterTransition(this, 2);
	}

	/**
	 *  Clear the PIN input field
	 */
	public void clearPinFields() {
		EditText pin1 = (EditText) findViewById(R.id.EditPinText01);
		EditText pin2 = (EditText) findViewById(R.id.EditPinText02);

		// Each setText fires that field's text watcher, which disables the next button.
		pin1.setText("");
		pin2.setText("");
	}

	/**
	 *  Hide the close button
	 */
	public void hideCloseFrame() {
		FrameLayout frameLayoutClose = (FrameLayout) findViewById(R.id.FRAME_LAYOUT_CLOSE);
		// Hidden with GONE, so the frame also gives up its layout space.
		frameLayoutClose.setVisibility(View.GONE);
	}

	/**
	 * next button
	 * Click event
	 */
	public void onClickNext(View selectedItem) {
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.FIREBASE_AO1000_ITEM_ID_03));
		// On a mismatch the dialog is shown and both entries are left in place.
		if (isPinMatched()) {
			launchConfirmation();
		} else {
			showErrorDialog(getString(R.string.AO_DIALOG_PIN_ERROR1_MSG));
		}
	}

	/**
	 * Back button
	 * Click
	 * @param selectedItem View
	 */
	public void onClickBack(View selectedItem) {
		DebugLog.logEnter();
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.FIREBASE_AO1000_ITEM_ID_04));
		// Also reached from onKeyDown with a null view, which is not used.
		goBack();
	}

	/**
	 * Cancel button
	 * Click
	 * @param selectedItem View
	 */
	public void onClickClose(View selectedItem) {
		DebugLog.logEnter();
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.FIREBASE_AO1000_ITEM_ID_05));
		showCancelDialog();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen view is logged only when the flag is pending, so returns from most
		// sub-screens are not logged again.
		if (screenLogPending) {
			// GA (Screen code: Ao1000)
			AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1000));
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		boolean ret = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back goes through the same path as the on-screen button; both back and search
				// are reported as handled by returning true.
				onClickBack(null);
				break;
			case KeyEvent.KEYCODE_SEARCH:
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
