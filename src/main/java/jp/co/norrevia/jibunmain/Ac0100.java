package jp.co.norrevia.jibunmain;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import device.binding.BindingException;
import app.securestore.StorageException;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

/**
 *      The class which describes behaviors of AC0100.
 */
public class Ac0100 extends BaseActivity {

    /**
     *      A private method which restart the application.
     *
     *      @param   dialog         The dialog instance.
     *      @param   id_diag        The identifier of dialog.
     *      @return  None
     */
    private void restartApp(DialogInterface dialog, int id_diag) {
        DebugLog.logEnter();

        // Result 2 is set before finish so the caller receives it.
        setResult(2);

        // Finish the activity.
        finish();

        // Restart the app.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // restartPackage is deprecated and on newer platforms may do no more than
        // killBackgroundProcesses.
        am.restartPackage(getPackageName());
    }

    @Override
    public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

        switch (id_form) {
            // Returning null leaves form 20 dialogs to NoticeDialogFragment's own defaults.
            case 20:
                return null;
            default:
                return super.buildDialog(dialog, builder);
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) dialog;
        int id_form = fragment.getFormId();
        int id_diag = fragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag), new Object[0]);

        switch (id_form) {
            case 20:
                // Dismissing failure dialog 155 restarts the app, the same as its positive button
                // does.
                if (155 == id_diag) {
                    restartApp(dialog.getDialog(),id_diag);
                }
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
            // The negative button of form 20 is deliberately swallowed.
            case 20:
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
            case 20:
                if (155 == id_diag) {
                    restartApp(dialog.getDialog(),id_diag);
                }
                break;
            default:
                super.onPositiveClick(dialog);
                break;
        }
    }

    public void cancelConfirm() {
        DebugLog.logEnter();
    }

    public void proceedToNext() {
        DebugLog.logEnter();
        boolean isSuccess = false;

        try {
            // A storage or binding failure shows dialog 155; any other exception propagates.
            initializeModules();
            isSuccess = true;
        } catch (StorageException e) {
            isSuccess = false;
        } catch (BindingException e) {
            isSuccess = false;
        }

        if (isSuccess) {
            Intent intent = new Intent(getApplicationContext(), Ac0200.class);
            startActivityForResultWithPageTran(intent, 21, 2);
        } else {
            NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(20, 155);
            dialog.show(getFragmentManager(), "AC0100");
        }

        return;
    }

    /**
     *      The method which is automatically called after this activity is closed.
     *
     *      @param  requestCode     A identifier of the caller
     *      @param  resultCode      A result of the called activity
     *      @param  intent          The returned intent object
     *      @return None
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();

        switch (requestCode) {
            case 21:
                switch(resultCode) {
                    // Result 20 keeps this screen open; every other result is passed on and this
                    // screen closes.
                    case 20:
                        break;
                    default:
                        setResult(resultCode);
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     *      The method which is called when the button [BACK] is clicked.
     *
     *      @param   view   None
     *      @return  None
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();

        setResult(80);
        finish();
    }

    /**
     *      The method which is called when the OK button is clicked.
     *
     *      @param   view   None
     *      @return  None
     */
    public void onClickOk(View view) {
        DebugLog.logEnter();

        final String title = getString(R.string.CONFIRM);
        final String message = getString(R.string.AC0110_MSG01);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();

                proceedToNext();
                return;
            }
        };

        // The positive button is labelled CANCEL and the negative one OK; the listeners follow
        // those labels, so OK proceeds and CANCEL does nothing.
        dialog.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();

                cancelConfirm();
                return;
            }
        });
        dialog.setNegativeButton(R.string.OK, listenerOK);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();

                cancelConfirm();
                return;
            }
        });


        dialog.setCancelable(true);
        // Search-key presses are blocked while the confirmation is shown.
        dialog.setOnKeyListener(new SearchKeyBlocker());
        dialog.show();

    }

    /**
     *      Called when the activity is first created.
     *
     *      @param  savedInstanceState  The data most recently supplied
     *      @return None
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // Leave this screen if the app state is not ready.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("AC0100");
        setContentView(R.layout.ac0100);
    }

    /**
     *      This method is called when a new hardware key event occurs.
     *
     *      @param      keyCode            [in]  The value in <code>event.getKeyCode()</code>.
     *      @param      event              [in]  A android.view.KeyEvent object
     *                                           that describes the event.
     *      @return     true                      The event is processed.
     *      @return     false                     The event isn't processed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Process Back Key
                onClickBack(null);
                result = true;
                break;

            case KeyEvent.KEYCODE_SEARCH:
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     *      The method which is called when this activity turns into the subject.
     *
     *      @param  none
     *      @return none
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AC0100));
    }
}
