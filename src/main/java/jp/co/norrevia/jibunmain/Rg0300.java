/*
 * Runs a registration screen that collects six inputs in order: a dashed ten-digit number, a
 * four-character EditText02 value, a birth date from a spinner picker, a 6 to 16 character
 * password, and a four-character PIN typed twice. Each field's listeners report its state to
 * setFieldValid, which enables the register button only while all six flags are true. On register,
 * the values are stored in pendingValues and sent to CommActivity as request 11. When the
 * biometrics switch is on, Rg0320 runs first as request 105. Result 0 of request 11 clears local
 * stores, saves registration data and opens Rg0400, while other results show alerts that
 * handleAlertResult resolves. Dialogs of form 102 are built and answered here, and every other
 * form is passed to BaseActivity.
 */
package jp.co.norrevia.jibunmain;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FeatureFlags;
import jp.co.norrevia.jibunmain.model.KeyValueHolder;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.storage.SecureStorage;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.SpinnerDatePickerDialog;
import device.binding.BindingException;
import app.securestore.StorageException;

public class Rg0300
        extends BaseActivity
{

    /**
     * Caret position saved by the number formatter before its own setText and restored on the
     * nested afterTextChanged pass that the setText causes; it is static, so every instance of the
     * class shares it.
     */
    private static int cursorPosition;
    /**
     * Set in beforeTextChanged when one character is typed into text that already holds at least
     * four digits; the next afterTextChanged consumes it and puts the dash back after the fifth
     * digit.
     */
    private boolean insertDashPending = false;
    /**
     * Set when text with five or more digits is about to lose characters with nothing inserted;
     * the next afterTextChanged rebuilds the dash layout from the remaining digits.
     */
    private boolean removeDashPending = false;
    /**
     * True only between the formatter's setText and the nested afterTextChanged it triggers, so
     * that nested pass just restores the caret instead of reformatting again.
     */
    private boolean formatting = false;
    /**
     * Cleared each time the picker is opened and set only when a date is chosen, so
     * onDialogDestroyed can tell a real selection from a cancel.
     */
    private boolean birthDayPicked = false;
    /**
     * Fragment created by onClickBirthDay for form 102, dialog 2; buildDialog supplies its picker.
     */
    private NoticeDialogFragment birthDayFragment = null;
    /**
     * Blocks a second picker from opening while one is already shown. It is cleared on cancel and
     * when a date is set.
     */
    private boolean birthDayDialogShowing = false;
    /**
     * Cached in onCreate. Most listeners fetch their view again with findViewById, but the
     * keyboard calls and onDialogDestroyed use these references.
     */
    private EditText editText01;
    private EditText editText02;
    private EditText editText03;
    private EditText editText04;
    private EditText editText05;

    /**
     * One flag per required input, written only through setFieldValid. The birth date has a single
     * year flag because the picker fills year, month and day together.
     */
    private boolean editText01Valid = false;

    private boolean editText02Valid = false;
    private boolean editTextYearValid = false;

    private boolean editText03Valid = false;

    private boolean editText04Valid = false;
    private boolean editText05Valid = false;

    /**
     * Assigned in onCreate before any listener that uses it can fire; it shows the keyboard on the
     * password field and hides it after the PIN fields.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Null until the first register click that passes the PIN check; startCommunication and the
     * result-0 branch of onActivityResult both read it later.
     */
    private HashMap<String,String> pendingValues;

    /**
     * Seeds an already built picker with the date shown in the three fields, falling back to 1
     * January 1980 when they cannot be used.
     */
    private void setBirthDateFields(final Dialog callerDialog)
    {
        DebugLog.logEnter();
        EditText text1 = (EditText) findViewById(R.id.EDITTEXT_YEAR);
        EditText text2 = (EditText) findViewById(R.id.EDITTEXT_MONTH);
        EditText text3 = (EditText) findViewById(R.id.EDITTEXT_DAY);
        int year = 1980;
        int month = 1;
        int day = 1;
        if(!text1.toString().equals("")) {
            try {
                int parsedYear = Integer.valueOf(text1.getText().toString());
                month = Integer.valueOf(text2.getText().toString());
                day = Integer.valueOf(text3.getText().toString());
                // Year is assigned only after month and day parse, so any parse failure keeps 1980
                // and the catch resets month and day to 1.
                year = parsedYear;
            }
            catch (Exception ignore) {
                month = 1;
                day = 1;
            }
        }
        ((DatePickerDialog)callerDialog).updateDate(year, month-1, day);
    }

    /**
     * Shows a cancellable alert whose OK button and cancel both pass the same resultCode to
     * handleAlertResult. For any code except -1 the message sits in the alert_link layout, whose
     * button opens the URL from getUrl(227, 0); for -1 the message is shown plainly. Example:
     * showAlert(title, msg, 1) shows the link layout, and OK then finishes and restarts the
     * package.
     */
    private void showAlert(String title, String msg, final int resultCode)
    {
        DebugLog.logEnter();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        if (resultCode != -1) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.alert_link, null);
            TextView textView = (TextView) contentView.findViewById(R.id.ALERT_TEXT);
            textView.setText(msg);

            View button = contentView.findViewById(R.id.ALERT_BUTTON);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = AppState.getLifecycleManager().getUrl(227, 0);
                    openExternalUrl(url);
                }
            });

            builder.setView(contentView);
        }
        else {
            builder.setMessage(msg);
        }

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                DebugLog.logEnter();
                handleAlertResult(dialog, resultCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                DebugLog.logEnter();
                handleAlertResult(dialog, resultCode);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                DebugLog.logEnter();
                // Consumes the search key so it has no effect on the dialog; every other key is
                // left to default handling.
                if(KeyEvent.KEYCODE_SEARCH==keyCode) {
                    return true;
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Decides what follows a dismissed alert. -3 only dismisses and keeps this screen; 1 finishes
     * and asks ActivityManager to restart this package; any other code, such as -1 or -2, returns
     * result 100 and finishes.
     */
    private void handleAlertResult(DialogInterface dialog, int resultCode)
    {
        DebugLog.logEnter();
        switch (resultCode) {
            case -3:
            case 1:
                dialog.dismiss();
                if(1==resultCode) {
                    finish();
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    am.restartPackage(getPackageName());
                }
            break;
            default:
                dialog.dismiss();
                this.setResult(100);
                finish();
                break;
        }
    }

    /**
     * Builds the picker for form 102, dialog 2, starting at 1980, month 0 (January in
     * DatePickerDialog's numbering), day 1. Its date-set callback fills the three read-only
     * fields, marks the date valid and clears the showing flag so onClickBirthDay can open a
     * picker again.
     */
    private DatePickerDialog createBirthDatePicker()
    {
        DebugLog.logEnter();

        DatePickerDialog.OnDateSetListener calldb = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                EditText text1 = (EditText) findViewById(R.id.EDITTEXT_YEAR);
                EditText text2 = (EditText) findViewById(R.id.EDITTEXT_MONTH);
                EditText text3 = (EditText)findViewById(R.id.EDITTEXT_DAY);
                // Values come from the DatePicker view rather than the callback arguments;
                // getMonth is 0-based, so the +1 stores March as 3.
                text1.setText(String.valueOf(view.getYear()));
                text2.setText(String.valueOf(view.getMonth()+1));
                text3.setText(String.valueOf(view.getDayOfMonth()));
                // The year flag stands for the whole date in setFieldValid, so this one call
                // covers month and day too.
                setFieldValid(R.id.EDITTEXT_YEAR, true);
                birthDayPicked = true;
                birthDayDialogShowing = false;
            }
        };

        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                DebugLog.logEnter();
                if(KeyEvent.KEYCODE_SEARCH==keyCode) {
                    return true;
                }
                return false;
            }
        };
        DatePickerDialog datePick = (DatePickerDialog) new SpinnerDatePickerDialog(this,
                                               calldb, 1980, 0, 1);
        datePick.onCreatePanelView(1980);
        datePick.onCreatePanelView(1);
        datePick.onCreatePanelView(1);
        datePick.setOnKeyListener(keylistener);
        datePick.setCancelable(true);
        // Outside touches do not close the picker, but setCancelable(true) lets the back key
        // cancel it, which reaches onDialogCancelled.
        datePick.setCanceledOnTouchOutside(false);
        return datePick;
    }
    /**
     * Builds form 102, dialog 1: an error alert with the Rg0210_MSG01 text, and an OK handler that
     * does nothing beyond the dialog's own dismissal.
     */
    private AlertDialog createErrorDialog()
    {
        DebugLog.logEnter();
        String title = getString(R.string.ERROR);
        String msg = getString(R.string.Rg0210_MSG01);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                DebugLog.logEnter();
                return;
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                DebugLog.logEnter();
                if(KeyEvent.KEYCODE_SEARCH==keyCode) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * When AndroidUtil reports no fingerprint support, hides the biometrics row and forces its
     * switch off, so onRegisterClicked skips Rg0320 and the result-0 branch stores false.
     */
    private void updateBiometricsArea() {
        boolean hasFingerprint = AndroidUtil.hasFingerprintSupport();
        View area = findViewById(R.id.RG0300_BIOMETRICS_AREA);
        area.setVisibility(hasFingerprint ? View.VISIBLE : View.GONE);
        if (!hasFingerprint) {
            ToggleButton switchButton = (ToggleButton) findViewById(R.id.RG0300_BIOMETRICS_SWITCH);
            switchButton.setChecked(false);
        }
    }

    /**
     * Result 101 is what this screen returns when the user backs out, through either the back view
     * or the hardware back key.
     */
    private void cancelAndFinish() {
        DebugLog.logEnter();
        this.setResult(101);
        finish();
    }

    /**
     * Reads every field, strips dashes from the number and formats the date as year/MM/DD; for
     * example, year 1985, month 3 and day 7 become 1985/03/07. It continues only when the PIN has
     * exactly four characters and equals the confirmation, and otherwise shows an error with
     * RG0010_DIALOG_INFO_4. Even with matching PINs nothing happens unless
     * RequestStatus.getStatus() returns -1.
     */
    private void onRegisterClicked() {
        DebugLog.logEnter();

        EditText editText = (EditText) findViewById(R.id.EditText01);
        String crn = editText.getText().toString().replace("-", "");
        editText = (EditText) findViewById(R.id.EditText02);
        String accountPin = editText.getText().toString();
        EditText editTextyear =(EditText) findViewById(R.id.EDITTEXT_YEAR);
        EditText editTextmonth = (EditText) findViewById(R.id.EDITTEXT_MONTH);
        EditText editTextday = (EditText) findViewById(R.id.EDITTEXT_DAY);

        String strdate = "";
        // An empty year leaves the date as an empty string; otherwise month and day are parsed,
        // and the picker callback fills all three fields together.
        if (!editTextyear.getText().toString().equals(""))
        {
            strdate = editTextyear.getText().toString()
                    + "/" + String.format("%02d", Integer.parseInt(editTextmonth.getText().toString()))
                    + "/" + String.format("%02d", Integer.parseInt(editTextday.getText().toString()));
        }
        editText = (EditText) findViewById(R.id.EditText03);
        String ibPassword = editText.getText().toString();
        editText = (EditText) findViewById(R.id.EditText04);
        String pin = editText.getText().toString();
        EditText confirmPin = (EditText) findViewById(R.id.EditText05);
        String confirmPinText = confirmPin.getText().toString();

        if(pin.length() == 4 && pin.equals(confirmPinText))
        {
            if (RequestStatus.getStatus() == -1)
            {
                // The values are held in a map rather than sent at once because the biometrics
                // path must wait for Rg0320's result before startCommunication can read them.
                pendingValues = new HashMap<>();
                pendingValues.put("KEY_CRN", crn);
                pendingValues.put("KEY_ACCOUNTPIN", accountPin);
                pendingValues.put("KEY_IB_PASSWORD", ibPassword);
                pendingValues.put("KEY_DOB", strdate);
                pendingValues.put("KEY_PIN", pin);

                ToggleButton switchButton = (ToggleButton) findViewById(R.id.RG0300_BIOMETRICS_SWITCH);
                // With the switch on, communication starts only after request 105 comes back with
                // result 10.
                if (switchButton.isChecked()) {
                    // Start user verification; its result will be sent back to the onActivityResult()
                    Intent intent = new Intent(getApplicationContext(), Rg0320.class);
                    startActivityForResult(intent, 105);
                }
                else {
                    startCommunication();
                }
            }
        }
        else
        {
            String title = getString(R.string.ERROR);

            String textFormat = "";
            AlertDialog.Builder builder = null;

            textFormat = getString(R.string.RG0010_DIALOG_INFO_4);
            String msg = textFormat;

            builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    return;
                }
            });

            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    DebugLog.logEnter();
                    if(KeyEvent.KEYCODE_SEARCH==keyCode) {
                        return true;
                    }
                    return false;
                }
            });
            builder.setCancelable(true);

            builder.show();
        }
    }

    /**
     * Requires pendingValues to have been filled by onRegisterClicked. It forwards the five values
     * under their same keys with IF_ID 11, and CommActivity's answer comes back as request 11.
     */
    private void startCommunication() {
        // 会員登録の通信処理を開始する
        Intent intent;
        intent = new Intent(getApplicationContext(), CommActivity.class);
        intent.putExtra("IF_ID", 11);
        intent.putExtra("KEY_CRN", pendingValues.get("KEY_CRN"));
        intent.putExtra("KEY_ACCOUNTPIN", pendingValues.get("KEY_ACCOUNTPIN"));
        intent.putExtra("KEY_IB_PASSWORD", pendingValues.get("KEY_IB_PASSWORD"));
        intent.putExtra("KEY_DOB", pendingValues.get("KEY_DOB"));
        intent.putExtra("KEY_PIN", pendingValues.get("KEY_PIN"));
        startActivityForResult(intent, 11);
    }

    /**
     * Creates the dialog for a NoticeDialogFragment. For form 102, dialog 1 gives the error alert
     * and dialog 2 gives the birth date picker moved to the entered date. Any other dialog id
     * under form 102 returns null, and other forms are handled by BaseActivity.
     */
    @Override
    public Dialog buildDialog(DialogFragment dialogFragment, AlertDialog.Builder builder) {
        NoticeDialogFragment frag = (NoticeDialogFragment)dialogFragment;
        int id_form = frag.getFormId();
        int id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if(102!=id_form) {
            return super.buildDialog(dialogFragment, builder);
        }

        Dialog result = null;
        switch (id_diag) {
            case 1:
                result = this.createErrorDialog();
                break;
            case 2:
                DatePickerDialog callerDialog = this.createBirthDatePicker();
                // The picker is created at 1980-01-01 and then moved to the fields' date, so
                // reopening it shows the previous choice.
                this.setBirthDateFields(callerDialog);
                result = callerDialog;
                break;
        }

        return result;
    }

    /**
     * Stores one field's state by view id and then recomputes the register button, which is
     * enabled only while all six flags are true. An unknown id changes no flag but still refreshes
     * the button. Example: a three-digit confirmation calls this with EditText05 and false, which
     * disables the button even when every other field is valid.
     */
    public void setFieldValid(int resid, boolean state)
    {
        DebugLog.logEnter();

        if (resid == R.id.EditText01)
        {
            editText01Valid = state;
        }
        else if (resid == R.id.EditText02)
        {
            editText02Valid = state;
        }
        else if (resid == R.id.EDITTEXT_YEAR)
        {
            editTextYearValid = state;
        }
        else if (resid == R.id.EditText03)
        {
            editText03Valid = state;
        }
        else if (resid == R.id.EditText04)
        {
            editText04Valid = state;
        }
        else if (resid == R.id.EditText05)
        {
            editText05Valid = state;
        }

        Button button = (Button) findViewById(R.id.RG0300_REGIST);
        if (editText01Valid && editText02Valid && editTextYearValid
                && editText03Valid && editText04Valid && editText05Valid)
        {
            button.setEnabled(true);
        }
        else {
            button.setEnabled(false);
        }

    }

    @Override
    public void onDialogDestroyed(DialogFragment dialogFragment) {
        // Runs only after the picker has set a date and the year flag is true, carrying the entry
        // order on to the password field.
        if (editTextYearValid == true && birthDayPicked == true) {
            editText03.requestFocus();
            if (editText03.getText().toString().length() > 0) {
                // Clearing fires the password watcher, which marks the field invalid until it is
                // typed again.
                editText03.setText("");
            }
            this.inputMethodManager.showSoftInput(editText03, 0);
        }
    }

    /**
     * Form 102 cancels are handled here and other forms go to BaseActivity; only the picker's
     * cancel needs handling.
     */
    @Override
    public void onDialogCancelled(DialogFragment dialogFragment) {
        NoticeDialogFragment frag = (NoticeDialogFragment)dialogFragment;
        int id_form = frag.getFormId();
        int id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if(102!=id_form) {
            super.onDialogCancelled(dialogFragment);
            return;
        }
        switch (id_diag) {
            case 2:
                // Cancellation clears the showing flag. The picker's own date-set path clears it
                // as well.
                birthDayDialogShowing = false;
                break;
        }
    }

    /**
     * Form 102 dialogs do nothing on the negative button; other forms are delegated.
     */
    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
        NoticeDialogFragment frag = (NoticeDialogFragment)dialogFragment;
        int id_form = frag.getFormId();
        int id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if(102!=id_form) {
            super.onNegativeClick(dialogFragment);
            return;
        }
    }

    /**
     * Form 102 dialogs do nothing on the positive button; other forms are delegated.
     */
    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
        NoticeDialogFragment frag = (NoticeDialogFragment)dialogFragment;
        int id_form = frag.getFormId();
        int id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if(102!=id_form) {
            super.onPositiveClick(dialogFragment);
            return;
        }
    }

    /**
     * Routes the results of screens started here: 11 from CommActivity, 103 from Rg0400 (sharing a
     * branch with 104) and 105 from Rg0320. Any other request goes to BaseActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logEnter();
        Intent intent;

        switch (requestCode) {
            case 11:
                String title = getString(R.string.ERROR);
                String message = getString(R.string.Cm0110_ERROR_MSG);

                switch (resultCode) {
                    // Result 0 first clears feature flags, the database, legacy files, the shared
                    // holder and data files, then writes the registration time, version,
                    // biometrics flag and secure data. The clearing must come before the writes,
                    // or the new data could be removed. A BindingException or StorageException at
                    // any step shows an alert with code 1, which ends and restarts the app.
                    case 0:
                        try {
                            FeatureFlags.clear();

                            AppState.getDbHandler().reset();

                            SecureStorage.deleteLegacyFiles(getApplicationContext());
                            if (AppState.getDialogs() != null) {
                                // Blanks the shared holder whose ten-character value onCreate uses
                                // to prefill the number field.
                                AppState.getDialogs().setKey("");
                                AppState.getDialogs().setValue("");
                            }

                            AppRegistrationStore.deleteDataFiles();

                            AppRegistrationStore.setRegisteredAt(this);

                            int versionCode = BaseActivity.getVersionCode();
                            AppRegistrationStore.setAppRegisteredTcaplVersion(this, versionCode);

                            ToggleButton switchButton = (ToggleButton) findViewById(R.id.RG0300_BIOMETRICS_SWITCH);
                            boolean biometricAuth = switchButton.isChecked();
                            AppRegistrationStore.setBiometricsFlag(biometricAuth);

                            String accountPin = pendingValues.get("KEY_PIN");
                            // The value saved is the one stored under KEY_PIN, which is the
                            // EditText04 input.
                            AppRegistrationStore.saveSecureData(accountPin);

                            intent = new Intent(getApplicationContext(), Rg0400.class);
                            // Rg0400's answer arrives as request 103.
                            startActivityForResult(intent, 103);
                        } catch (BindingException | StorageException se) {
                            message = getString(R.string.Cm0200_ERROR_MSG);
                            showAlert(getString(R.string.ERROR), message, 1);
                        }
                        break;
                    case 1:
                        // Result 1 writes a fixed message into the resource loader's subtitle
                        // before showing it, and code 1 makes OK restart the app.
                        AppState.getResourceLoader().setSubtitle("エラーが発生したため、アプリを終了します。");
                        message = AppState.getResourceLoader().getSubtitle();
                        showAlert(title, message, resultCode);
                        break;
                    // These codes show whatever subtitle the resource loader already holds. In
                    // handleAlertResult, -3 keeps this screen open while -2 and -1 return result
                    // 100; only -1 shows a plain message without the link. Any other result from
                    // request 11 is ignored.
                    case -3:
                    case -2:
                    case -1:
                        message = AppState.getResourceLoader().getSubtitle();
                        showAlert(title, message, resultCode);
                        break;
                }
                break;

            case 103:
            case 104:
                // Result 102 keeps this screen open; any other code is handed back to this
                // screen's caller and the screen finishes.
                if (resultCode == 102) {
                    return;
                }
                this.setResult(resultCode);
                this.finish();
                break;

            case 105:
                // Result of the user verification started from onRegisterClicked()
                if (resultCode == 10) {
                    startCommunication();
                } else if (resultCode != 9003) {
                    super.onActivityResult(10001, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    public void onClickBack(View v)
    {
        DebugLog.logEnter();
        cancelAndFinish();
    }

    /**
     * Opens the picker through a NoticeDialogFragment for form 102, dialog 2, so buildDialog
     * builds it. birthDayPicked is reset first so onDialogDestroyed moves focus only after a new
     * date is set. The showing flag stops repeated taps on the date fields from stacking pickers.
     */
    public void onClickBirthDay(View v)
    {
        DebugLog.logEnter();
        birthDayPicked = false;

        if (!birthDayDialogShowing)
        {
            birthDayDialogShowing = true;
            birthDayFragment = NoticeDialogFragment.newInstance(102, 2);
            birthDayFragment.show(this.getFragmentManager(), "RG0300");

        }
    }

    /**
     * Opens the external URL the lifecycle manager returns for id 58.
     */
    public void onClickPinUnlock(View v) {
        DebugLog.logEnter();
        String url = AppState.getLifecycleManager().getUrl(58, 0);
        openExternalUrl(url);
    }

    /**
     * Opens the external URL the lifecycle manager returns for id 57.
     */
    public void onClickPwChange(View v) {
        DebugLog.logEnter();
        String url = AppState.getLifecycleManager().getUrl(57, 0);
        openExternalUrl(url);
    }

    /**
     * Sends the user to the home screen and stops before any view setup when AppState is not
     * ready. Otherwise it inflates the layout, keeps the keyboard hidden at start and picks the
     * intro text. It then wires the fields in entry order, each watcher updating its flag and
     * moving focus on once the field is complete, and it runs updateBiometricsArea last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        this.setScreenId("RG0300");
        setContentView(R.layout.rg0300);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView textview = (TextView)findViewById(R.id.infoText);
        // A true flag selects Rg0300_MSG01_TXT01; false selects TXT02.
        boolean logout = AccountOpeningStore.isSkippedLiveness(this);
        textview.setText(getString(logout ? R.string.Rg0300_MSG01_TXT01 : R.string.Rg0300_MSG01_TXT02));


        this.editText01 = (EditText)findViewById(R.id.EditText01);
        this.editText01.addTextChangedListener(new TextWatcher()
        {
            // Keeps the number as five digits, a dash and the rest. The setText calls below
            // re-enter this method, and the formatting flag makes that nested pass only restore
            // the caret. Example: typing a fifth digit after 1234 gives 12345, which becomes
            // 12345-, and a caret at 5 moves to 6 past the dash.
            public void afterTextChanged(Editable s)
            {
                EditText editText = (EditText) findViewById(R.id.EditText01);
                if (insertDashPending)
                {
                    insertDashPending = false;
                    formatting = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append(editText.getText().toString().replace("-", ""));
                    if (sb.length() >= 5)
                    {
                        sb.insert(5, "-");
                    }
                    cursorPosition = editText.getSelectionStart();
                    if (cursorPosition == 5 || cursorPosition == 6)
                    {
                        cursorPosition += 1;
                    }
                    editText.setText(sb.toString());
                } else if (removeDashPending)
                {
                    removeDashPending = false;
                    formatting = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append(editText.getText().toString().replace("-", ""));
                    if (sb.length() > 5)
                    {
                        sb.insert(5, "-");
                    }
                    cursorPosition = editText.getSelectionStart();
                    // Example: deleting 6 from 12345-6 leaves five digits, so no dash is added and
                    // the text is 12345; the caret at 6 moves back to 5 to stay within the shorter
                    // text.
                    if (cursorPosition == 6)
                    {
                        cursorPosition -= 1;
                    }
                    editText.setText(sb.toString());
                } else if (formatting)
                {
                    editText.setSelection(cursorPosition);
                    formatting = false;
                }
                // Ten digits, not counting the dash, complete the field and move focus to
                // EditText02; anything else marks it invalid. This check also runs on the nested
                // pass.
                if (editText.getText().toString().replace("-", "").length() == 10)
                {
                    setFieldValid(R.id.EditText01, true);
                    EditText nextEdittext = (EditText)findViewById(R.id.EditText02);
                    nextEdittext.requestFocus();
                } else
                {
                    setFieldValid(R.id.EditText01, false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // after == 0 means characters are removed with none inserted, and after == 1 means
                // one character is typed. A whole-text replacement, as from setText, sets neither
                // flag.
                if (s.toString().replace("-", "").length() >= 5 && after == 0)
                {
                    removeDashPending = true;
                } else if (s.toString().replace("-", "").length() >= 4 && after == 1)
                {
                    insertDashPending = true;
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        this.editText01.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On release of key code 66, focus moves to EditText02 and the event is consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 66)
                {
                    EditText editText = (EditText)findViewById(R.id.EditText02);
                    editText.requestFocus();
                    return true;
                } else
                {
                    return false;
                }
            }
        });
        this.editText01.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    EditText editText = (EditText)findViewById(R.id.EditText01);
                    // When focus leaves, the dash is put back after the fifth digit; for example,
                    // 1234567890 becomes 12345-67890.
                    if (editText.getText().toString().replace("-", "").length() >= 5)
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(editText.getText().toString().replace("-", ""));
                        sb.insert(5, "-");
                        editText.setText(sb.toString());
                    }
                }
            }
        });

        KeyValueHolder map = AppState.getDialogs();
        if (map != null)
        {
            // Prefills the number only when the holder's value has exactly ten characters, so
            // 1234567890 shows as 12345-67890. The watcher then marks the field valid and moves
            // focus on.
            if (map.getValue().length() == 10)
            {
                String date = map.getValue().substring(0, 5) + "-" + map.getValue().substring(5, 10);
                this.editText01.setText(date);
            }
        }
        this.editText02 = (EditText)findViewById(R.id.EditText02);
        this.editText02.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean arg1)
            {
                EditText editText = (EditText) findViewById(R.id.EditText02);
                // Gaining focus or a click clears this field so it is always retyped in full; the
                // clear fires the watcher, which marks it invalid.
                if (arg1)
                {
                    if (editText.getText().toString().length() > 0)
                    {
                        editText.setText("");
                    }
                }
            }
        });
        this.editText02.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText editText = (EditText) findViewById(R.id.EditText02);
                if (editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        this.inputMethodManager = ((InputMethodManager) getSystemService("input_method"));
        this.editText02.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Key code 66 on release performs a click on the year field and hides the keyboard
                // from this field.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 66)
                {
                    EditText editText = (EditText) findViewById(R.id.EDITTEXT_YEAR);
                    editText.performClick();
                    inputMethodManager.hideSoftInputFromWindow(editText02.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        this.editText02.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editText = (EditText) findViewById(R.id.EditText02);
                // Four characters complete the field and perform a click on the year field to
                // continue the entry order.
                if (editText.getText().length() == 4)
                {
                    setFieldValid(R.id.EditText02, true);
                    editText = (EditText) findViewById(R.id.EDITTEXT_YEAR);
                    editText.performClick();
                } else
                {
                    setFieldValid(R.id.EditText02, false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        EditText editTextYear = (EditText)findViewById(R.id.EDITTEXT_YEAR);
        // The three date fields cannot take focus, so they are filled only by the picker; their
        // editor actions call onClickBirthDay instead.
        editTextYear.setFocusable(false);
        editTextYear.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                onClickBirthDay(v);
                return false;
            }
        });
        EditText editTextMonth = (EditText)findViewById(R.id.EDITTEXT_MONTH);
        editTextMonth.setFocusable(false);
        editTextMonth.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                onClickBirthDay(v);
                return false;
            }
        });
        EditText editTextDay = (EditText)findViewById(R.id.EDITTEXT_DAY);
        editTextDay.setFocusable(false);
        editTextDay.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                onClickBirthDay(v);
                return false;
            }
        });
        Button regButton = (Button)findViewById(R.id.RG0300_REGIST);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClicked();
            }
        });
        // The button starts disabled and is enabled only through setFieldValid.
        regButton.setEnabled(false);

        this.editText03 = (EditText)findViewById(R.id.EditText03);

        this.editText03.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText editText = (EditText)findViewById(R.id.EditText03);
                if (editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        InputFilter halfwidthByte = new InputFilter()
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Any inserted chunk that holds a character outside U+0020 to U+007E is rejected
                // whole, so pasted mixed text is dropped entirely rather than trimmed.
                return source.toString().matches("^[\\u0020-\\u007E]+$") ? source : "";
            }
        };
        this.editText03.setFilters(new InputFilter[] { halfwidthByte });
        this.editText03.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editText = (EditText)findViewById(R.id.EditText03);
                // Exactly 16 characters marks the field valid and moves to the PIN field, 6 to 15
                // is valid without moving focus, and fewer than 6 or more than 16 is invalid.
                if (editText.getText().toString().length() == 16)
                {
                    setFieldValid(R.id.EditText03, true);
                    EditText nextEdittext = (EditText)findViewById(R.id.EditText04);
                    nextEdittext.requestFocus();
                } else if ((editText.getText().toString().length() >= 6) && (editText.getText().toString().length() <= 16))
                {
                    setFieldValid(R.id.EditText03, true);
                } else
                {
                    setFieldValid(R.id.EditText03, false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        this.inputMethodManager = ((InputMethodManager) getSystemService("input_method"));

        this.editText03.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean arg1)
            {
                EditText editText = (EditText)findViewById(R.id.EditText03);
                if (arg1 && editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        this.editText03.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 66)
                {
                    EditText editText = (EditText)findViewById(R.id.EditText03);
                    // Key code 66 on release re-checks the 6 to 16 length rule and moves to the
                    // PIN field whether or not the password is valid.
                    if ((editText.getText().toString().length() >= 6) && (editText.getText().toString().length() <= 16))
                    {
                        setFieldValid(R.id.EditText03, true);
                    } else
                    {
                        setFieldValid(R.id.EditText03, false);
                    }
                    EditText nextEdittext = (EditText)findViewById(R.id.EditText04);
                    nextEdittext.requestFocus();

                    return true;
                }
                return false;
            }
        });
        this.editText04 = (EditText)findViewById(R.id.EditText04);
        this.editText04.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editText = (EditText)findViewById(R.id.EditText04);
                // Four characters complete the PIN and move focus to the confirmation; whether the
                // two PINs match is checked only in onRegisterClicked.
                if (editText.getText().toString().length() == 4)
                {
                    setFieldValid(R.id.EditText04, true);
                    EditText nextEditText = (EditText)findViewById(R.id.EditText05);
                    nextEditText.requestFocus();
                } else
                {
                    setFieldValid(R.id.EditText04, false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        this.editText04.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean arg1)
            {
                EditText editText = (EditText)findViewById(R.id.EditText04);
                // Gaining focus clears the PIN, and the cleared text marks it invalid through the
                // watcher.
                if (arg1 && editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        this.editText04.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 66)
                {
                    EditText nextEditText = (EditText)findViewById(R.id.EditText05);
                    nextEditText.requestFocus();

                    return true;
                }
                return false;
            }
        });
        this.editText05 = (EditText)findViewById(R.id.EditText05);

        this.editText05.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editText = (EditText)findViewById(R.id.EditText05);
                // Four characters mark the confirmation valid and hide the keyboard, because it is
                // the last typed field.
                if (editText.getText().toString().length() == 4)
                {
                    setFieldValid(R.id.EditText05, true);
                    inputMethodManager.hideSoftInputFromWindow(editText05.getWindowToken(), 0);
                } else
                {
                    setFieldValid(R.id.EditText05, false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        this.editText05.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean arg1)
            {
                EditText editText = (EditText)findViewById(R.id.EditText05);
                // Gaining focus or a click clears the confirmation so it must be entered again in
                // full.
                if (arg1 && editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        this.editText05.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditText editText = (EditText)findViewById(R.id.EditText05);
                if (editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });
        this.inputMethodManager = ((InputMethodManager) getSystemService("input_method"));

        this.editText05.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 66)
                {
                    // Key code 66 on release only hides the keyboard; it does not submit the form.
                    inputMethodManager.hideSoftInputFromWindow(editText05.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Runs last so the switch is already forced off on devices without fingerprint support
        // before any click can read it.
        updateBiometricsArea();
    }

    /**
     * The back key returns result 101 through cancelAndFinish, the search key is swallowed, and
     * all other keys go to BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        DebugLog.logEnter();
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelAndFinish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to analytics on every resume, not only on first creation.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_RG0300));
    }

    /**
     * Shows a help dialog with the text for whichever of the three help views was tapped; any
     * other view gives an empty message.
     */
    public void showRg0010(View v)
    {
        DebugLog.logEnter();
        int text = 0;
        String strHelpMessage = "";
        if (v.getId() == R.id.Rg0300_HELP01)
        {
            text = R.string.RG0010_DIALOG_INFO_1;
            strHelpMessage = getString(text);
        }
        else if (v.getId() == R.id.Rg0300_HELP02)
        {
            text = R.string.RG0010_DIALOG_INFO_2;
            strHelpMessage = getString(text);
        }
        else if (v.getId() == R.id.Rg0300_HELP03)
        {
            text = R.string.RG0010_DIALOG_INFO_3;
            strHelpMessage = getString(text);
        }

        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        dialog.getWindow().requestFeature(1);
        dialog.setContentView(R.layout.rg0010_3);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dialogWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is widened to the display's full pixel width, and its window background is
        // then replaced with a ColorDrawable of value 0.
        params.width = dialogWidth;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView textview = (TextView)dialog.findViewById(R.id.RG0010_TEXT_INFO);
        textview.setText(strHelpMessage);

        View okButtonControl = dialog.findViewById(R.id.RG0010_TEXT_BUTTON);
        okButtonControl.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
