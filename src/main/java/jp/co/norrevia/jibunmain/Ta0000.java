/*
 * Starts one or two request codes for this flow and turns their outcomes into this activity's
 * result or a dialog. start() stores the caller's form id as the file cache label. onCreate then
 * starts only request 1401 through startCommActivity when that label is TA0100, or batches 1301
 * and 1401 through startBatchComm otherwise. onActivityResult decides per request code whether to
 * finish with a mapped result or stay open with an error or notice dialog. Dialogs with form id
 * 500 are kept out of the base class's dialog handling.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ta0000 extends TaBaseActivity {

    /**
     * The label must be stored before the launch, because onCreate reads it to choose the requests
     * and onActivityResult reads it on result -4.
     */
    public static void start(Activity activity, String formId, int reqCode) {
        AppState.getFileCache().setLabel(formId);
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), Ta0000.class), reqCode);
    }

    // 0 以外はエラー表示対象(2)とする
    private int routeResult(int resultCode) {
        DebugLog.logEnter();
        int retResultCode = resultCode != 0 ? 2 : 0;
        DebugLog.logExit();
        return retResultCode;
    }

    // -1002 以外はエラー表示対象(2)とする
    private int mapSecondResult(int resultCode) {
        DebugLog.logEnter();
        int retResultCode = resultCode != -1002 ? 2 : 1;
        DebugLog.logExit();
        return retResultCode;
    }

    @Override
    public Dialog buildDialog(DialogFragment dialogFragment, AlertDialog.Builder builder) {
        NoticeDialogFragment dlfrg = (NoticeDialogFragment)dialogFragment;
        final int formId = dlfrg.getFormId();
        final int diagId = dlfrg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        Dialog dialog = null;
        if(500 != formId){
            dialog = super.buildDialog(dialogFragment, builder);
        }

        return dialog;
    }

    @Override
    protected void onDialogButton(DialogInterface dialog, final int formId, final int diagId) {
        super.onDialogButton(dialog, formId, diagId);
    }

    @Override
    public void onDialogCancelled(DialogFragment dialogFragment) {
        NoticeDialogFragment dlfrg = (NoticeDialogFragment)dialogFragment;
        final int formId = dlfrg.getFormId();
        final int diagId = dlfrg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        if(500 != formId){
            super.onDialogCancelled(dialogFragment);
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
        NoticeDialogFragment dlfrg = (NoticeDialogFragment)dialogFragment;
        final int formId = dlfrg.getFormId();
        final int diagId = dlfrg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId));

        if(500 != formId){
            super.onNegativeClick(dialogFragment);
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
        NoticeDialogFragment dlfrg = (NoticeDialogFragment)dialogFragment;
        final int formId = dlfrg.getFormId();
        final int diagId = dlfrg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formId, diagId ));

        if(500 != formId){
            super.onPositiveClick(dialogFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        switch (requestCode) {
            case 511:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case 900:
                // Per-request results arrive as extras keyed by the strings 1301 and 1401,
                // defaulting to -1 when absent; data must be non-null.
                int resultCodeTA1301 = data.getIntExtra(String.valueOf(1301), -1);
                int resultCodeTA1401 = data.getIntExtra(String.valueOf(1401), -1);

                // -4 finishes with 121 when the label is LO0100, and with 9003 otherwise.
                if (resultCode == -4) {
                    setResult("LO0100".equals(AppState.getFileCache().getLabel()) ? 121 : 9003);
                } else if (resultCode != 0) {
                    int result1301 = routeResult(resultCodeTA1301);
                    int result1401 = mapSecondResult(resultCodeTA1401);
                    if (result1301 == 2) {
                        showErrorDialog(1301, resultCodeTA1301);
                        return;
                    }
                    if (result1401 == 2) {
                        showErrorDialog(1401, resultCodeTA1401);
                        return;
                    }
                    NoticeDialogFragment.newInstance(500, 155).show(getFragmentManager(), "TA0000");
                    return;
                } else if (AppState.getFileCache().getCount() == 511) {
                    NoticeDialogFragment.newInstance(500, 511).show(getFragmentManager(), "TA0000");
                    AppState.getFileCache().setCount(0);
                    return;
                } else {
                    setResult(9402);
                }

                // Reached only by the -4 and 9402 paths; every dialog path returns before this
                // point.
                this.finish();
                break;

            case 1301:
                // -1002 shows notice 500/155 and leaves the activity open; -4 finishes with 5, 0
                // finishes with 0, and any other code shows an error dialog.
                if (resultCode == -1002) {
                    NoticeDialogFragment.newInstance(500, 155).show(getFragmentManager(), "TA0000");
                } else if (resultCode == -4) {
                    setResult(5);
                    finish();
                } else if (resultCode == 0) {
                    setResult(0);
                    finish();
                } else {
                    showErrorDialog(requestCode, resultCode);
                }
                break;

            case 1401:
                // Same handling as 1301, except that success finishes with 9402.
                if (resultCode == -1002) {
                    NoticeDialogFragment.newInstance(500, 155).show(getFragmentManager(), "TA0000");
                } else if (resultCode == -4) {
                    setResult(5);
                    finish();
                } else if (resultCode == 0) {
                    setResult(9402);
                    finish();
                } else {
                    showErrorDialog(requestCode, resultCode);
                }
                break;

            default:
                // 9003 from any other request code is passed straight back to the caller.
                if (resultCode == 9003) {
                    setResult(resultCode);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // When app state is not ready, it goes to the home screen and returns before setScreenId
        // or any request starts.
        if(AppState.isNotReady()) {
            openHomeScreen();
            return ;
        }

        setScreenId("TA0000");

        // getLabel() must be non-null here, since equals is called on it.
        if(AppState.getFileCache().getLabel().equals("TA0100")){
            startCommActivity(1401, null);
        } else {
            final List<Integer> reqCodes = new ArrayList<>();
            reqCodes.add(1301);
            reqCodes.add(1401);
            startBatchComm(reqCodes, null, false);
        }

        DebugLog.logExit();
    }
}
