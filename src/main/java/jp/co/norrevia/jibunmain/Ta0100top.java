/*
 * Shows inquiry details from the file cache's primary record and runs three communication
 * requests: 1401 to load, 1501 from the approval button and 1601 from the cancel button.
 * confirmExit either renders the inquiry rows or routes onward. routeAfterResult uses the cached
 * label to finish with a code or open Ta0500, Ta0600 or Ta0100none under request 10001. The
 * inquiryEnabled and screenLoaded flags carry state between these paths. Results that come back
 * through 10001 are either normalised and handed to the base class or passed up.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormState;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.PersonalInfo;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ta0100top extends TaBaseActivity {
    /**
     * Opens this screen with transition type 0, while Ta0100 and Ta0100none default to 2.
     */
    public static void launchForResult(Activity ctx, int requestCode) {
        final int activateType = 0;
        launchForResultWithType(ctx, requestCode, activateType);
    }

    public static void launchForResultWithType(Activity ctx, int requestCode, int activateType) {
        final Intent intent = new Intent(ctx.getApplicationContext(), Ta0100top.class);
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else if (ctx instanceof BaseCommActivity) {
            ((BaseCommActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else {
            ctx.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each row lists a container LinearLayout id first and then the TextView ids to fill. Every
     * container is made visible, and each TextView gets a field of the primary record read once at
     * the start. Rows holding only a container id get padding and visibility but no text. A later
     * setPadding on the same row replaces an earlier one.
     */
    private void bindInquiryRows(int[][] layouts) {
        LinearLayout inquiryRow;
        TextView infoText;
        int k, length;
        PersonalInfo rec;
        String text;

        rec = AppState.getFileCache().getPrimaryInfo();
        length = layouts.length;
        for (k = 0; k < length; k++) {
            inquiryRow = (LinearLayout) findViewById(layouts[k][0]);
            // Rows start with 15 bottom padding, and the transferred row drops it to 0. The switch
            // below can override this for the row being filled.
            inquiryRow.setPadding(0, 0, 0, 15);
            if (inquiryRow.getId() == R.id.inquirylist03_transferred) {
                inquiryRow.setPadding(0, 0, 0, 0);
            }
            inquiryRow.setVisibility(View.VISIBLE);
            int z, width;
            width = layouts[k].length;
            for (z = 1; z < width; z++) {
                infoText = (TextView) findViewById(layouts[k][z]);
                switch (layouts[k][z]) {
                    case R.id.inquiryinfo_type:
                        inquiryRow.setPadding(0, 15, 0, 22);
                        // The arrays are compared by reference, so only the fullRows or
                        // partialRows objects themselves pick label 01 or 02, and any other array
                        // gets 03.
                        if (layouts == fullRows) {
                            infoText.setText(R.string.TA0100_TOP_TXT_DEALTYPE01);
                        } else if (layouts == partialRows) {
                            infoText.setText(R.string.TA0100_TOP_TXT_DEALTYPE02);
                        } else {
                            infoText.setText(R.string.TA0100_TOP_TXT_DEALTYPE03);
                        }
                        // The type label is set from a resource here, so continue skips the shared
                        // setText(text) at the end of the loop.
                        continue;
                    case R.id.inquiryinfo_valuedate:
                        text = rec.getFormattedNumber();
                        break;
                    case R.id.inquiryinfo_benename:
                        // In fullRows the beneficiary text is the last name with no row padding.
                        // In partialRows it is the memo and the row keeps its 15 bottom padding.
                        if (layouts == fullRows) {
                            inquiryRow.setPadding(0, 0, 0, 0);
                            text = rec.getLastName();
                        } else {
                            text = rec.getMemo();
                        }
                        break;
                    case R.id.inquiryinfo_benebnk:
                        inquiryRow.setPadding(0, 0, 0, 0);
                        text = rec.getFirstName();
                        break;
                    case R.id.inquiryinfo_benebrn:
                        inquiryRow.setPadding(0, 0, 0, 0);
                        text = rec.getMiddleName();
                        break;
                    case R.id.inquiryinfo_beneacctdesc:
                        // The nickname and serial are joined by U+3000, the full-width ideographic
                        // space.
                        text = rec.getNickname() + "\u3000" + rec.getSerial();
                        break;
                    case R.id.inquiryinfo_transferamt:
                        text = rec.getFormattedCode();
                        break;
                    case R.id.inquiryinfo_remitter:
                        text = rec.getCheckDigits();
                        break;
                    case R.id.inquiryinfo_mobileno:
                        text = rec.getFallback();
                        break;
                    // An id with no case here leaves its TextView untouched.
                    default:
                        continue;
                }
                infoText.setText(text);
            }
        }
    }

    /**
     * The request code picks the branch and the cached label picks the outcome. For example,
     * request 1501 with label "BR0100" finishes with 9401, and any other label opens Ta0500 and
     * keeps this screen open. Any request other than 1501 or 1401 is handled like 1601, using
     * Ta0600.
     */
    private void routeAfterResult(int request) {
        String result = AppState.getFileCache().getLabel();
        if (request == 1501) {
            if (result.equals("BR0100")) {
                setResult(9401);
            } else {
                Ta0500.start(this, 10001);
                return;
            }
        } else if (request == 1401) {
            // screenLoaded is false only during the first confirmExit called from onCreate. After
            // that, a 1401 route always opens Ta0100none. Tracing onCreate with the flag off and
            // label "LO0100": the route sets Lo0110 agreed when St0100's launch source is
            // non-zero, then finishes with 9001.
            if (result.equals("LO0100") && !screenLoaded) {
                if (St0100.getLaunchFrom() != 0) {
                    Lo0110.setAgreed(true);
                }
                setResult(9001);
            } else {
                Ta0100none.launchForResult(this, 10001);
                return;
            }
        } else {
            if (result.equals("BR0100")) {
                setResult(9401);
            } else {
                Ta0600.start(this, 10001);
                return;
            }
        }
        finish();
    }

    /**
     * Resets the cache count and re-enables the inquiry view before checking the primary record's
     * flag. With the flag yes, the layout is loaded and filled, and screenLoaded is set. Otherwise
     * no layout is loaded here and the screen routes as request 1401.
     */
    private void confirmExit() {
        AppState.getFileCache().setCount(0);
        inquiryEnabled = true;
        if (FormState.isYes(AppState.getFileCache().getPrimaryInfo().getFlag())) {
            setScreenId(SCREEN_ID);
            setContentView(R.layout.ta0100top);
            showInquiryView();
            screenLoaded = true;
        } else {
            routeAfterResult(1401);
        }
    }

    /**
     * Hides the inquiry block when a button has turned inquiryEnabled off. Otherwise it fills rows
     * by the record's kind: "1" uses fullRows, "2" uses partialRows, and anything else uses
     * minimalRows. Needs the ta0100top layout to be loaded first.
     */
    private void showInquiryView() {
        LinearLayout base;

        base = (LinearLayout) findViewById(R.id.TA0100_TOP_INQUIRY);
        if (!inquiryEnabled) {
            base.setVisibility(View.INVISIBLE);
            return;
        }
        String productType = AppState.getFileCache().getPrimaryInfo().getKind();
        if (productType.equals("1")) {
            bindInquiryRows(fullRows);
        } else if (productType.equals("2")) {
            bindInquiryRows(partialRows);
        } else {
            bindInquiryRows(minimalRows);
        }
    }

    /**
     * Returns null for form 506 and lets the base class build all other forms. The callbacks below
     * skip 506 in the same way.
     */
    @Override
    public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
        Dialog result = null;
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case 506:
                // no dialog handling for this form
                break;
            default:
                result = super.buildDialog(dialog, builder);
                break;
        }
        return result;
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case 506:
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
            case 506:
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
            case 506:
                // no dialog handling for this form
                break;
            default:
                super.onPositiveClick(dialog);
                break;
        }
    }

    /**
     * Requests 1501 and 1601 come from the buttons, and 1401 is the load request re-sent after -4.
     * Request 10001 covers the screens that routeAfterResult opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
        switch (requestCode) {
            case 1501:
            case 1601:
                switch (resultCode) {
                    case -4:
                        // The click handler has already set inquiryEnabled false, so this hides
                        // the inquiry block before the load request 1401 is sent again.
                        showInquiryView();
                        startCommActivity(1401, null);
                        break;
                    case -1002:
                        // Form 506 has no handling in this class's dialog callbacks.
                        DialogFragment dialog = NoticeDialogFragment.newInstance(506, 155);
                        dialog.show(getFragmentManager(), SCREEN_ID);
                        break;
                    case 0:
                        // Success passes the original request code, 1501 or 1601, so
                        // routeAfterResult can choose its branch.
                        routeAfterResult(requestCode);
                        break;
                    default:
                        showErrorDialog(requestCode, resultCode);
                        break;
                }
                break;
            case 10001:
                // Code 9001 is rewritten as 0x50 before the base class sees it, so both reach it
                // as 0x50 under 10001.
                if (resultCode == 0x50 ||
                    resultCode == 9001) {
                    super.onActivityResult(10001, 0x50, data);
                } else if (resultCode == 9501) {
                    setResult(resultCode);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1401:
                switch (resultCode) {
                    case -4:
                        // Code -4 on the load request ends the screen with result 5.
                        setResult(5);
                        finish();
                        break;
                    case -1002:
                        DialogFragment dialog = NoticeDialogFragment.newInstance(506, 155);
                        dialog.show(getFragmentManager(), SCREEN_ID);
                        break;
                    case 0:
                        // A successful reload runs confirmExit again, and screenLoaded is already
                        // true at this point.
                        confirmExit();
                        break;
                    default:
                        showErrorDialog(requestCode, resultCode);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClickApproval(View view) {
        DebugLog.logEnter();
        // The account and session record are cleared only on the approval path, not on cancel.
        AppState.getDbHandler().setAccount(null);
        AppState.getDbHandler().setSessionRecord(null);
        inquiryEnabled = false;
        startCommActivity(1501, null);
    }

    public void onClickCancel(View view) {
        DebugLog.logEnter();
        inquiryEnabled = false;
        startCommActivity(1601, null);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // The page transition is set before the readiness check, so it applies on the go-home path
        // too.
        setPageTran(2);
        if (AppState.isNotReady()) {
            openHomeScreen();
        } else {
            confirmExit();
            // Set after confirmExit returns, so that the first routing pass still sees false.
            screenLoaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0100_TOP));
    }

    protected final static int ID_REQUEST = 506;
    static final public String SCREEN_ID = "TA0100_TOP";

    /**
     * Row tables for bindInquiryRows. Element 0 of each row is a container id, and the rest are
     * TextView ids. They must be passed as these objects, because bindInquiryRows tells them apart
     * by reference.
     */
    private static final int[][] fullRows = {
        {R.id.inquirylist01_type, R.id.inquiryinfo_type},
        {R.id.inquirylist02_valuedate, R.id.inquiryinfo_valuedate},
        {R.id.inquirylist03_transferred},
        {R.id.inquirylist04_benename, R.id.inquiryinfo_benename},
        {R.id.inquirylist05_benebnk, R.id.inquiryinfo_benebnk},
        {R.id.inquirylist06_benebrn, R.id.inquiryinfo_benebrn},
        {R.id.inquirylist07_beneacct, R.id.inquiryinfo_beneacctdesc},
        {R.id.inquirylist10_transferamt, R.id.inquiryinfo_transferamt},
        {R.id.inquirylist11_remitter, R.id.inquiryinfo_remitter},
    };
    private static final int[][] partialRows = {
        {R.id.inquirylist01_type, R.id.inquiryinfo_type},
        {R.id.inquirylist03_transferred},
        {R.id.inquirylist04_benename, R.id.inquiryinfo_benename},
        {R.id.inquirylist09_mobileno, R.id.inquiryinfo_mobileno},
        {R.id.inquirylist10_transferamt, R.id.inquiryinfo_transferamt},
    };
    private static final int[][] minimalRows = {
        {R.id.inquirylist01_type, R.id.inquiryinfo_type},
        {R.id.inquirylist08_chgmobileno},
        {R.id.inquirylist09_mobileno, R.id.inquiryinfo_mobileno},
    };
    /**
     * Turned off by the buttons to hide the inquiry block, and turned back on by confirmExit.
     */
    private boolean inquiryEnabled = true;
    /**
     * Stays false until the first layout is shown or onCreate ends, and lets routeAfterResult tell
     * the first pass from later ones.
     */
    private boolean screenLoaded = false;
}
