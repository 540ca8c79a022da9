/*
 * Shows one tutorial page in a fragment built from intent extras, at most once per tutorial id as
 * recorded in TutorialStore, then decides where to go next. The fragment's TextHolder event
 * arrives through EventBus at onEvent. handleEventId then either finishes or opens
 * foreign-currency settings through CommActivity. For "SA0100" it also starts a batch through
 * BatchCommActivity; onActivityResult checks the per-interface codes and shows an error dialog
 * that finishes with 9501 or 80. onPause stamps the shared SessionTimer and onResume tests it to
 * go to St0100, launch the pending intent, or ask through notice dialog 2004/113.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.TextHolder;
import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.fragments.SimpleTutorialFragment;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.SessionTimer;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

public class SimpleTutorialActivity extends FragmentActivity implements NoticeDialogFragment.NoticeDialogListener
{
    /**
     * Last width reported by the fragment's SizeListener, 0 until it fires; any nonzero value
     * makes "AI_GAIKA" finish at once instead of opening settings.
     */
    private int width;
    /**
     * Last height from the same listener; a value of 1 selects preset "ALL,1", anything else
     * "ALL,0".
     */
    private int height;

    /**
     * The extras are read back in showTutorial under the same keys; a missing image reads as -1.
     */
    public static void startTutorial(Activity activity, int requestCode, String tutorialId, String title, String desc1, String desc2, int imageRes, String buttonTxt)
    {
        Intent intent = new Intent(activity.getApplicationContext(), SimpleTutorialActivity.class);
        intent.putExtra("tutorial_id", tutorialId);
        intent.putExtra("title", title);
        intent.putExtra("desc1", desc1);
        intent.putExtra("desc2", desc2);
        intent.putExtra("image", imageRes);
        intent.putExtra("button", buttonTxt);

        activity.startActivityForResult(intent, requestCode);
    }

    // 通信成功時と失敗時の両方
    private void finishWithResult(DialogInterface dialog, int requestCode, int result, Intent data)
    {
        DebugLog.logEnter();
        // Resets the shared inactivity timer so the next onResume does not treat this dialog time
        // as a break.
        AppState.getUiState().reset();
        dialog.dismiss();

        // 1301または17の通信が失敗した場合は、エラーとして結果を返す
        if (
                (requestCode == 1301 || requestCode == 17) &&
                result != Activity.RESULT_OK
        )
        {
            setResult(9501, data);
        }
        else
        {
            setResult(80, data);
        }
        finish();
    }

    private void handleEventId(String tutId)
    {
        switch (tutId)
        {
            case "AI_GAIKA":
                // The width is still 0 if the fragment has not reported a size, so the settings
                // branch is taken.
                if (this.width != 0)
                {
                    finish();
                }
                else
                {
                    // 外貨設定画面を起動
                    String presets = "ALL," + ((this.height == 1) ? "1" : "0");

                    Intent intent = new Intent(getApplicationContext(), CommActivity.class);
                    intent.putExtra("IF_ID", 2003);
                    intent.putExtra("KEY_AI_FOREIGN_CURRENCY", presets);
                    // The 2003 result is handled in onActivityResult, which always finishes and
                    // marks the tutorial shown only on RESULT_CANCELED.
                    this.startActivityForResult(intent, 2003);
                }
                break;

            default:
                finish();
                break;
        }
    }

    private void showTutorial()
    {
        Intent i = getIntent();
        String tutId = i.getStringExtra("tutorial_id");
        String title = i.getStringExtra("title");
        String desc1 = i.getStringExtra("desc1");
        String desc2 = i.getStringExtra("desc2");
        int img = i.getIntExtra("image", -1);
        String tfBtn = i.getStringExtra("button");

        // For a tutorial already shown, this returns with no fragment attached and does not finish
        // the activity.
        if (TutorialStore.isShown(this, tutId))
        {
            return;
        }

        if (tutId.equals("SA0100"))
        {
            // The batch starts before the fragment is attached; its outcome returns under request
            // 900.
            runStartupComms();
        }

        SimpleTutorialFragment sf = SimpleTutorialFragment.newInstance(tutId, title, desc1, desc2, img, tfBtn);
        // The listener only stores the size; it is read later, when the event reaches
        // handleEventId.
        sf.setListener(new SizeListener()
        {
            @Override
            public void onSizeChanged(int width, int height)
            {
                SimpleTutorialActivity.this.width = width;
                SimpleTutorialActivity.this.height = height;
            }
        });
        FragmentTransaction trxn = getSupportFragmentManager().beginTransaction();
        trxn.replace(R.id.simple_tutorial_activity_container, sf);
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        trxn.commitAllowingStateLoss();
    }

    private void runStartupComms()
    {
        // 1301 is always requested. 17 is added only after the terms are accepted, and 14 only
        // then and when a refresh is pending. Example: accepted and pending gives [1301, 17, 14]
        // and clears the pending flag, so 14 is sent once.
        List<Integer> startupComms = new ArrayList<Integer>();
        startupComms.add(1301);

        boolean tosAccept = UserConfirmPrefs.isTosAccepted(getApplicationContext());
        if (tosAccept)
        {
            startupComms.add(17);

            if (FragmentUtils.isRefreshPending())
            {
                startupComms.add(14);
                FragmentUtils.setRefreshPending(false);
            }
        }
        // No extra bundle is sent, and false is passed on as ON_ERROR_RESUME.
        startBatchComm(startupComms, null, false);
    }

    @Override
    public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder)
    {
        // Returns null for every form id; a form id other than 2004 is only logged.
        NoticeDialogFragment ndf = (NoticeDialogFragment) fragment;
        int id_form = ndf.getFormId();
        int id_diag = ndf.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2004 != id_form)
        {
            DebugLog.logEnterFormat("invalid form id");
        }
        return null;
    }

    protected void showResultError(final int requestCode, final int result, final Intent data)
    {
        DebugLog.logEnter();

        // Results -1 to -3 show the login subtitle instead of the generic message; -1 is also
        // Activity.RESULT_OK.
        boolean authError = (result == -3 || result == -2 || result == -1);

        String title = getString(R.string.ERROR);

        String message = getString(R.string.Cm0110_ERROR_MSG);

        // 結果コードが-1～-3の場合はログイン情報のメッセージを表示する
        if (authError)
        {
            message = AppState.getResourceLoader().getSubtitle();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The OK button and cancel both go to finishWithResult, so the result is the same either
        // way.
        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int id)
            {
                DebugLog.logEnter();
                finishWithResult(d, requestCode, result, data);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                DebugLog.logEnter();
                finishWithResult(d, requestCode, result, data);
            }
        });
        dialog.setCancelable(true);
        // Uses BaseActivity's key listener so the search key cannot act on the dialog.
        dialog.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        dialog.show();
    }

    @Override
    public void onDialogDestroyed(DialogFragment fragment)
    {
    }

    // 一括通信を行う
    protected void startBatchComm(List<Integer> list, Bundle extras, boolean ignorePressed)
    {
        DebugLog.logEnter();

        // A null or empty list starts nothing and sets no result.
        if (null != list && list.size() > 0)
        {
            int buttonStatus = RequestStatus.getStatus();
            // The list is copied into an int array because the IF_ID extra is sent as int[].
            int[] ifId = new int[list.size()];
            for (int i = 0; i < list.size(); i++)
            {
                ifId[i] = list.get(i);
            }
            // The batch starts only when RequestStatus reports -1; any other status drops it with
            // nothing logged.
            if (-1 == buttonStatus)
            {
                Intent intent = new Intent(getApplicationContext(), BatchCommActivity.class);
                if (null != extras)
                {
                    intent.putExtras(extras);
                }
                intent.putExtra("IF_ID", ifId);
                intent.putExtra("ON_ERROR_RESUME", ignorePressed);
                this.startActivityForResult(intent, 900);
            }
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment fragment)
    {
        NoticeDialogFragment ndf = (NoticeDialogFragment) fragment;
        int id_form = ndf.getFormId();
        int id_diag = ndf.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2004 == id_form)
        {
            if (113 == id_diag)
            {
                // Cancel and the negative button both just reset the launch state and dismiss;
                // other dialog ids under 2004 do nothing.
                St0100.resetLaunchState();
                fragment.dismiss();
            }
        }
        else
        {
            DebugLog.logEnterFormat("invalid form id");
        }
    }

    @Override
    public void onNegativeClick(DialogFragment fragment)
    {
        NoticeDialogFragment ndf = (NoticeDialogFragment) fragment;
        int id_form = ndf.getFormId();
        int id_diag = ndf.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2004 == id_form)
        {
            if (113 == id_diag)
            {
                St0100.resetLaunchState();
                fragment.dismiss();
            }
        }
        else
        {
            DebugLog.logEnterFormat("invalid form id");
        }
    }

    protected void launchPendingIntent(Intent intent)
    {
        DebugLog.logEnter();
        // Resets the launch state before starting the intent, then closes this screen with result
        // 2.
        St0100.resetLaunchState();
        startActivity(intent);

        setResult(2);
        finish();
    }

    @Override
    public void onPositiveClick(DialogFragment fragment)
    {
        NoticeDialogFragment ndf = (NoticeDialogFragment) fragment;
        int id_form = ndf.getFormId();
        int id_diag = ndf.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (2004 == id_form)
        {
            if (113 == id_diag)
            {
                // The positive button launches the intent stored in AppState, the same one
                // onResume checks.
                Intent intent = AppState.getPendingIntent();
                launchPendingIntent(intent);
            }
        }
        else
        {
            DebugLog.logEnterFormat("invalid form id");
        }
    }

    protected void resolveNextScreen()
    {
        DebugLog.logEnter();

        Intent intent = new Intent(getApplicationContext(), St0100.class);
        // With CLEAR_TOP, an St0100 already in the task is reused and the activities above it are
        // closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        setResult(2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logEnter();

        switch (requestCode)
        {
            case 900:
                switch (resultCode)
                {
                    // -4 is passed up and closes the screen; RESULT_CANCELED sets the same result
                    // but leaves the screen open.
                    case -4:
                        setResult(resultCode, data);
                        finish();
                        break;

                    case Activity.RESULT_CANCELED:
                        setResult(resultCode, data);
                        break;

                    default:
                        // Checks the codes in order 1301, 17, 14, and the first nonzero one is
                        // reported; a missing extra reads as MIN_VALUE and counts as 0. Example:
                        // 1301=0, 17=0, 14=5 shows the error for 14 with 5. When all are 0, the
                        // dialog is still shown, with request 1412 and result -1.
                        int res = 1301;

                        int ip = data.getIntExtra(String.valueOf(1301), Integer.MIN_VALUE);
                        int ai = data.getIntExtra(String.valueOf(17), Integer.MIN_VALUE);
                        int bi = data.getIntExtra(String.valueOf(14), Integer.MIN_VALUE);
                        int resultSum = ip;
                        if (ip == 0 || ip == Integer.MIN_VALUE)
                        {
                            if (ai != 0 && ai != Integer.MIN_VALUE)
                            {
                                showResultError(17, ai, data);
                                // This break leaves the inner switch, so the final showResultError
                                // call is skipped.
                                break;
                            }
                            if (bi != 0 && bi != Integer.MIN_VALUE)
                            {
                                showResultError(14, bi, data);
                                break;
                            }
                            res = 1412;
                            resultSum = -1;
                        }

                        showResultError(res, resultSum, data);
                        break;
                }
                break;
            case 2003:
                // 外貨設定から
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    // 表示済みフラグを保存
                    TutorialStore.markShown(this, "AI_GAIKA");
                }
                // Finishes whatever the settings screen returned.
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_tutorial_activity);

        AnalyticsTracker.installExceptionReporter(this);
        // Registers here and unregisters in onDestroy, so TextHolder events reach onEvent only
        // while the activity exists.
        EventBus.getDefault().register(this);
        showTutorial();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(TextHolder t)
    {
        // 通信を行わないチュートリアルは表示済みにする
        if (t != null && !t._text.equals("SA0100") && !t._text.equals("AI_GAIKA"))
        {
            // "AI_GAIKA" is marked only after settings return RESULT_CANCELED; this method never
            // marks "SA0100".
            TutorialStore.markShown(this, t._text);
        }

        // t._text is read here even when t is null, so a null event throws.
        handleEventId(t._text);
    }

    @Override
    public void onPause()
    {
        DebugLog.logEnter();
        super.onPause();

        if (AppState.isNotReady())
        {
            // Skipped when the app is not ready, so the timer keeps its previous stamp.
            return;
        }

        // Stamps the pause time that onResume tests with isIntervalElapsed.
        AppState.getUiState().markNow();
    }

    @Override
    public void onResume()
    {
        DebugLog.logEnter();
        super.onResume();

        if (AppState.isNotReady())
        {
            // アプリの状態が準備できていない場合は次の画面へ
            resolveNextScreen();
            return;
        }

        SessionTimer lockStart = AppState.getUiState();
        // Read before the reset, which then makes the next check measure from this resume.
        boolean inActivityBreak = lockStart.isIntervalElapsed();
        lockStart.reset();
        Intent intentLaunch = AppState.getPendingIntent();
        // With no pending launch, an elapsed interval goes to St0100; otherwise the tutorial stays
        // on screen.
        if (St0100.hasNoLaunchFlags(intentLaunch))
        {
            if (inActivityBreak)
            {
                resolveNextScreen();
            }
        }
        else
        {
            if (inActivityBreak)
            {
                launchPendingIntent(intentLaunch);
            }
            else
            {
                // A pending launch within the interval asks first: the positive button launches
                // it, while negative or cancel resets the launch state.
                NoticeDialogFragment.newInstance(2004, 113).show(getFragmentManager(), "BASE_FA");
            }
        }
    }
}
