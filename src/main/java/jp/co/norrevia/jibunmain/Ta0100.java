/*
 * Decides whether to send the user straight on to Ta0100top or to show its own screen. On create
 * it reads two flags, and if both are on it forwards to Ta0100top at once. Otherwise it reveals
 * its layout, whose buttons open a cancellation page, a detail webview, the Ta0200 setup screen
 * and Ib0200. Every child is started for a result, and onActivityResult decides by request code
 * whether to pass that result to this screen's caller and finish, or leave it to the base class.
 * Notice dialogs with form 501 get no handling in the dialog callbacks here, and other forms go to
 * the base class.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.securestore.StorageException;
import device.binding.BindingException;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FeatureFlags;
import jp.co.norrevia.jibunmain.model.FormState;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ta0100 extends TaBaseActivity {
    /**
     * Opens this screen with page-transition type 2. Callers that need a different transition use
     * launchForResultWithType.
     */
    public static void launchForResult(Activity ctx, int requestCode) {
        final int activateType = 2;
        launchForResultWithType(ctx, requestCode, activateType);
    }

    /**
     * Either base activity type starts the screen with its transition-aware method. Any other
     * Activity falls back to plain startActivityForResult, and activateType is then not used.
     */
    public static void launchForResultWithType(Activity ctx, int requestCode, int activateType) {
        final Intent intent = new Intent(ctx.getApplicationContext(), Ta0100.class);
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else if (ctx instanceof BaseCommActivity) {
            ((BaseCommActivity) ctx).startActivityForResultWithPageTran(intent, requestCode, activateType);
        } else {
            ctx.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Must run after setContentView, because the second branch looks up mainLayout. If reading the
     * flags throws a storage or binding error, notice form 501 with diag 155 is shown, and this
     * class's dialog callbacks leave that form unhandled.
     */
    private void showApprovalOrBlock() {
        try {
            if (confirmExit()) {
                onClickTaApproval(null);
            } else {
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            }
        } catch (StorageException | BindingException e) {
            NoticeDialogFragment.newInstance(501, 155).
                                                        show(getFragmentManager(), "TA0100");
        }
    }

    /**
     * Returns null for form 501 and lets the base class build every other form. The three
     * callbacks below repeat the same 501 check.
     */
    @Override
    public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
        Dialog result = null;
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);
        switch (id_form) {
            case 501:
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
            case 501:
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
            case 501:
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
            case 501:
                // no dialog handling for this form
                break;
            default:
                super.onPositiveClick(dialog);
                break;
        }
    }

    /**
     * The result is either passed up with setResult and finish, or handed to the base class. Which
     * one happens depends on the request code and, for some codes, on the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
        switch (requestCode) {
            // ID_REQUEST is 500. Result 9402 opens Ta0100top. Any other result for 500 goes to the
            // base class under request 10001, so the base class treats it like the result of a
            // child started with 10001.
            case ID_REQUEST:
                if (resultCode == 9402) {
                    Ta0100top.launchForResult(this, Ta0100top.ID_REQUEST);
                } else {
                    super.onActivityResult(10001, resultCode, data);
                }
                break;
            // Whatever Ta0100top returns is passed unchanged to this screen's caller.
            case Ta0100top.ID_REQUEST:
                setResult(resultCode);
                finish();
                break;
            case 10001:
                // Codes 5 and 9003 go to the base class. Any other code is passed up and ends this
                // screen; for example, 0x50 or 9501 returned by Ta0200 is passed straight through.
                if (resultCode == 5 || resultCode == 9003) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
            case 10005:
                // Request 10005 comes from onClickTaRequest. Only 9003 reaches the base class.
                // Code 5 and every other code both finish with the code passed up.
                if (resultCode == 5) {
                    setResult(resultCode);
                    finish();
                } else if (resultCode == 9003) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The view argument is not read, which is why showApprovalOrBlock can call this with null.
     */
    public void onClickTaApproval(View view) {
        Ta0100top.launchForResult(this, Ta0100top.ID_REQUEST);
    }

    public void onClickTaCancellation(View view) {
        // The URL is message 109 from the lifecycle manager, and the page reports back under
        // request 10001.
        final String url = AppState.getLifecycleManager().getMessage(109);
        Ta0900.startWithUrl(Ta0100.this, url, 10001);
    }

    public void onClickTaDetail(View view) {
        final String url = AppState.getLifecycleManager().getMessage(112);
        Br0100.launch(this, getString(R.string.TA0100_WEBVIEW_TITLE), url, true, 10001);
    }

    public void onClickTaInit(View view) {
        final int activateType = 2;
        final Intent intent = new Intent(getApplicationContext(), Ta0200.class);
        // Ta0200 uses transition type 2, and its result comes back under request 10001.
        startActivityForResultWithPageTran(intent, 10001, activateType);
    }

    public void onClickTaRequest(View view) {
        // Ib0200 gets the filter string "ORG" and reports under 10005, which onActivityResult
        // handles apart from 10001.
        final String filterOrgCOId = "ORG";
        Ib0200.startForTxn(this, filterOrgCOId, 10005);
    }

    /**
     * Returns true only when the file cache's flag B passes FormState.isYes and
     * FeatureFlags.isEnabled is true. Both values are read before the test, so either read can
     * throw. For example, flag B yes with the feature off gives false, and the screen stays.
     */
    public static boolean confirmExit() throws StorageException, BindingException {
        boolean result = false, isApply, isValured;
        DebugLog.logEnter();
        isApply = FormState.isYes(AppState.getFileCache().getFlags().getFlagB());
        isValured = FeatureFlags.isEnabled();
        
        if (isApply && isValured) {
            result = true;
        }
        return(result);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // When AppState is not ready the screen goes home and skips the layout, the flag check and
        // the count reset.
        if (AppState.isNotReady()) {
            openHomeScreen();
        } else {
            setScreenId(SCREEN_ID);
            setContentView(R.layout.ta0100);
            showApprovalOrBlock();
            // The count is reset even when showApprovalOrBlock has just launched Ta0100top.
            AppState.getFileCache().setCount(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TA0100));
    }

    protected final static int ID_REQUEST = 500;
    static final public String SCREEN_ID = "TA0100";
}
