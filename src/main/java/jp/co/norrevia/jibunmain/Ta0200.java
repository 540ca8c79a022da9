/*
 * Asks for a four-digit password and sends it in one batch of two communication requests, 1101
 * then 1201. It then handles the combined result on request 900. On success it opens Ta0300 under
 * 505 and passes that result up. On failure it maps each request's own code and shows either an
 * error dialog or a notice dialog. The error dialog's OK and cancel actions both finish the screen
 * with 0x50 or 9501, but only for result codes -1 or -2. Notice dialogs with form 502 get no
 * handling in this class's callbacks.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.securestore.StorageException;
import device.binding.BindingException;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FeatureFlags;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ta0200 extends TaBaseActivity {
    /**
     * Accepts exactly four characters that Integer.parseInt can read. "0123" passes, and "12a4"
     * fails the parse. A leading sign counts toward the length, so "-123" also passes.
     */
    private boolean isValidPassword(String aPassword) {
        DebugLog.logEnter();
        boolean result = false;
        if (aPassword.length() == 4) {
            try {
                Integer.parseInt(aPassword);
                result = true;
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        return (result);
    }

    /**
     * Maps code 0 to 0 and -1002 to 1. Every other code, including the -1 default for a missing
     * extra, maps to 3.
     */
    private int mapApprovalResult(int resultCode) {
        final int SUCCEED=0, NOT_YET=1, ERROR=3;
        int convCode;

        DebugLog.logEnter();
        switch (resultCode) {
            case 0x0000:    // success
                convCode = SUCCEED;
                break;
            case -1002:
                convCode = NOT_YET;
                break;
            default:
                convCode = ERROR;
                break;
        }
        DebugLog.logExit();
        return (convCode);
    }

    /**
     * Maps -1003 to 2 and -1002 to 1, and everything else to 3. It never returns 0, so a success
     * code for request 1201 also maps to 3.
     */
    private int mapSecondResult(int resultCode) {
        final int NOT_YET=1, WRONG_MOBILEPASS=2, ERROR=3;
        int convCode;

        DebugLog.logEnter();
        switch (resultCode) {
            case -1003:
                convCode = WRONG_MOBILEPASS;
                break;
            case -1002:
                convCode = NOT_YET;
                break;
            default:
                convCode = ERROR;
                break;
        }
        DebugLog.logExit();
        return (convCode);
    }

    /**
     * Returns the current text of the password field. getText().toString() gives an empty string,
     * not null, when the field is empty.
     */
    private String confirmExit() {
        EditText editText;

        DebugLog.logEnter();
        editText = (EditText) findViewById(R.id.EditTaText01);
        return editText.getText().toString();
    }

    /**
     * Returns null for form 502 and lets the base class build all other forms. The callbacks below
     * skip 502 in the same way.
     */
    @Override
    public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
        Dialog result = null;
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case ID_FORM:
                // no dialog handling for this form
                break;
            default:
                result = super.buildDialog(dialog, builder);
                break;
        }
        return result;
    }

    @Override
    protected void onDialogButton(DialogInterface dialog, int requestCode, int resultCode) {
        DebugLog.logEnter();
        switch (resultCode) {
            case -1:
                setResult(0x0050);
                finish();
                break;
            case -2:
                setResult(9501);
                finish();
                break;
        }
    }

    @Override
    protected void showErrorDialog(final int requestCode, final int resultCode) {
        DebugLog.logEnter();
        AlertDialog.Builder builder;
        String alertTitle, alertMessage;

        alertTitle = getString(R.string.ERROR);
        alertMessage = getString(R.string.Cm0110_ERROR_MSG);
        switch (resultCode) {
            case -3:
            case -2:
            case -1:
                alertMessage = AppState.getResourceLoader().getSubtitle();
                break;
            default:
                break;
        }

        builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        // OK and cancel both call onDialogButton with the same codes, so dismissing the dialog has
        // the same effect as confirming it.
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DebugLog.logEnter();
                onDialogButton(dialog, requestCode, resultCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                onDialogButton(dialog, requestCode, resultCode);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case ID_FORM:
                // no dialog handling for this form
                break;
            default:
                super.onDialogCancelled(dialog);
                break;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case ID_FORM:
                // no dialog handling for this form
                break;
            default:
                super.onNegativeClick(dialog);
                break;
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case ID_FORM:
                // no dialog handling for this form
                break;
            default:
                super.onPositiveClick(dialog);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
        switch (requestCode) {
            case 505:
                setResult(resultCode);
                finish();
                break;
            case ID_REQUEST:
                int result01, result02;
                DialogFragment errDialog;
                // Each request's code is stored under its request number as a decimal string,
                // "1101" or "1201". A missing extra reads as -1.
                result01 = data.getIntExtra(String.valueOf(ID_APPROVAL), -1);
                result02 = data.getIntExtra(String.valueOf(ID_SECOND), -1);
                switch (resultCode) {
                    case -4:
                        try {
                            // Code -4 only runs FeatureFlags.verify, and a notice is shown only if
                            // verify throws.
                            FeatureFlags.verify();
                        } catch (StorageException | BindingException e) {
                            errDialog = NoticeDialogFragment.newInstance(Ta0200.ID_FORM, 155);
                            errDialog.show(getFragmentManager(), SCREEN_ID);
                        }
                        break;
                    case 0:
                        Ta0300.start(this, 505);
                        break;
                    default:
                        // Checks in this order: an approval error, then an error on the second
                        // request, then a wrong mobile password (notice 504), and finally the
                        // generic notice 155. For example, 0 and -1003 give 0 and 2, so notice 504
                        // is shown. Codes -1002 and -1002 give 1 and 1, so notice 155 is shown.
                        int APPROVAL_STATUS = mapApprovalResult(result01);
                        int SECOND_STATUS = mapSecondResult(result02);
                        try {
                            // If verify throws, that notice is shown and none of the status checks
                            // below run.
                            FeatureFlags.verify();
                        } catch (StorageException | BindingException e) {
                            errDialog = NoticeDialogFragment.newInstance(Ta0200.ID_FORM, 155);
                            errDialog.show(getFragmentManager(), SCREEN_ID);
                            break;
                        }
                        if (APPROVAL_STATUS == 3) {
                            showErrorDialog(ID_APPROVAL, result01);
                            break;
                        } else if (SECOND_STATUS == 3) {
                            showErrorDialog(ID_SECOND, result02);
                            break;
                        } else if (SECOND_STATUS == 2) {
                            errDialog = NoticeDialogFragment.newInstance(Ta0200.ID_FORM, TXT_ERROR_MSG);
                            errDialog.show(getFragmentManager(), SCREEN_ID);
                            break;
                        }
                        errDialog = NoticeDialogFragment.newInstance(Ta0200.ID_FORM, 155);
                        errDialog.show(getFragmentManager(), SCREEN_ID);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClickPassEdit(View view) {
        EditText editText;

        editText = (EditText) findViewById(R.id.EditTaText01);
        // Clears the password field in place.
        editText.getEditableText().clear();
    }

    /**
     * A password that fails isValidPassword shows notice 503 and sends nothing.
     */
    public void onClickTaSetting(View view) {
        boolean result;
        Bundle ebParam;
        List<Integer> requestCodes;
        String password;
        DialogFragment errDialog;

        DebugLog.logEnter();
        password = confirmExit();
        result = isValidPassword(password);
        if (result) {
            // building internal structure for param
            ebParam = new Bundle();
            ebParam.putString("KEY_ACTIVATION_PASSWORD", password);
            // building internal structure for requestCodes
            requestCodes = new ArrayList<Integer>();
            // Requests 1101 and 1201 are added in this order, and onActivityResult reads their
            // codes back from extras under those numbers. The reserve flag passed to
            // startBatchComm is false.
            requestCodes.add(Integer.valueOf(Ta0200.ID_APPROVAL));
            requestCodes.add(Integer.valueOf(Ta0200.ID_SECOND));
            // start request
            final boolean reserveFlag = false;
            startBatchComm(requestCodes, ebParam, reserveFlag);
        } else {
            errDialog = NoticeDialogFragment.newInstance(Ta0200.ID_FORM, Ta0200.TXT_INVALID_APPPASS);
            errDialog.show(getFragmentManager(), Ta0200.SCREEN_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EditText editText;

        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        if (AppState.isNotReady()) {
            openHomeScreen();
        } else {
            setScreenId(SCREEN_ID);
            // Keeps the soft keyboard hidden when the screen opens. The key listener below hides
            // it again when Enter is pressed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.ta0200);
            editText = (EditText) findViewById(R.id.EditTaText01);
            editText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Consuming Enter stops the key from reaching the field; every other key
                        // returns false and goes through normally.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0200));
    }

    /**
     * Batch result code that onActivityResult checks to handle the combined outcome of requests
     * 1101 and 1201.
     */
    protected final static int ID_REQUEST = 900;
    static final public String SCREEN_ID = "TA0200";
    /**
     * Form id used for every notice dialog on this screen, and skipped by this class's dialog
     * callbacks.
     */
    private final static int ID_FORM = 502;
    private final static int TXT_ERROR_MSG = 504;
    private final static int TXT_INVALID_APPPASS = 503;
    private static final int ID_APPROVAL = 1101;
    private static final int ID_SECOND = 1201;
}
