/*
 * Hosts three internal tabs built by its pager adapter and, on first resume, queues batch requests
 * 1811 and 1821 based on the reselect flag and on the AccountProfile and NotebookList held in
 * AppState. Results for request code 900 come back through onActivityResult. Any result except -4
 * and -10 may turn the notebook off from the 1821 extra, then posts an AppFlags event on the
 * EventBus. Result -10 opens an error dialog whose OK or cancel sets result 80 and finishes the
 * activity. Other request codes go to the base class.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.session.AppState;

public class InternalTabsFragment extends BaseTabFragment {


    /**
     * Show error dialog.
     * @param targetRequestCode targetRequestCode
     * @param resultCode resultCode
     */
    private void showErrorDialog(int targetRequestCode, int resultCode) {
        // The message is the generic Cm0110 text unless resultCode is -3, -2 or -1, when the
        // resource loader's subtitle replaces it. The call in onActivityResult passes -1, so it
        // gets the subtitle.
        DebugLog.logEnter();
        final int requestCode = targetRequestCode;
        String title = getString(R.string.ERROR);
        String msg = getString(R.string.Cm0110_ERROR_MSG);
        if (resultCode == -3 || resultCode == -2 || resultCode == -1) {
            msg = AppState.getResourceLoader().getSubtitle();
        }

        final int finalResultCode = resultCode;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                onErrorDialogResult(dialog, requestCode, finalResultCode);
            }
        });
        // Cancelling is routed to the same handler as OK, so closing the cancelable dialog with
        // back still finishes the activity for a -1 code.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                onErrorDialogResult(dialog, requestCode, finalResultCode);
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        alertDialogBuilder.show();
    }

    /**
     * Callback of error dialog result.
     * @param dialog dialog
     * @param requestCode requestCode
     * @param resultCode resultCode
     */
    private void onErrorDialogResult(DialogInterface dialog, int requestCode, int resultCode) {
        DebugLog.logEnter();
        // The dialog is dismissed explicitly before deciding whether to leave the screen.
        dialog.dismiss();

        // Only -1 ends the screen: the activity reports 80 to its caller and finishes. Any other
        // code just closes the dialog. Example: the -10 path calls showErrorDialog(900, -1), so OK
        // finishes with 80.
        if (resultCode == -1) {
            getActivity().setResult(80);
            getActivity().finish();
        }
    }

    @Override
    protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fm) {
        return new InternalTabPagerAdapter(fm);
    }

    @Override
    void onFirstResume(boolean reselected) {
        // Request numbers for one batch are collected here. The Bundle stays empty and is passed
        // along with the three true flags.
        List<Integer> requests = new ArrayList<>();
        Bundle params = new Bundle();

        AccountProfile callbacks = AppState.getCallbacks();
        NotebookList notebook = AppState.getNotebook();

        // 1811 is queued when the tab was reselected or AppState has no AccountProfile. Example:
        // reselected false with a non-null profile skips it.
        if (reselected || callbacks == null) {
            requests.add(1811);
        }

        // With no notebook the default stays true, so 1821 is always queued in that case.
        boolean show = true;
        if (notebook != null) {
            show = notebook.isEnabled();
        }
        // 1821 is skipped only when the tab was not reselected and an existing notebook is
        // disabled.
        if (reselected || notebook == null || show) {
            requests.add(1821);
        }

        // When neither request qualifies, no batch activity is started.
        if (!requests.isEmpty()) {
            startBatchCommActivity(requests, params, true, true, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        // -4 is ignored entirely and -10 leads to the error dialog. Every other result code takes
        // the success path below.
        if (requestCode == 900) {
            if (resultCode != -4 && resultCode != -10) {
                NotebookList notebook = AppState.getNotebook();

                if (notebook != null) {
                    // The result extra is keyed by the request number as a string; a value of 0
                    // turns the notebook off, so a later first resume skips 1821 unless reselected.
                    // A missing extra reads as -1 and leaves it on.
                    boolean show = data.getIntExtra(String.valueOf(1821), -1) == 0;
                    if (show) {
                        notebook.setEnabled(false);
                    }
                }

                // Posted for every result except -4 and -10, whether or not a notebook exists.
                EventBus.getDefault().post(new AppFlags());
            } else if (resultCode == -10) {
                showErrorDialog(900, -1);
            }

        } else {
            // Request codes other than 900 are left to BaseTabFragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Three tabs Adapter.
     */
    private class InternalTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
        implements TabTitleProvider {

        /**
         * Constructor.
         *
         * @param fm FragmentManager
         */
        public InternalTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must agree with the three cases in getPageTitle, getItem and getScreenName.
            // Positions outside 0 to 2 yield null there.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab order is IN0500, IN0400, IN0300. Titles, fragments and screen ids all use this
            // same position mapping.
            switch (position) {
                case 0:
                    return getString(R.string.MENU_IN0500);
                case 1:
                    return getString(R.string.MENU_IN0400);
                case 2:
                    return getString(R.string.MENU_IN0300);
                default:
                    return null;
            }
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new In0500();
                case 1:
                    return new In0400();
                case 2:
                    return new In0300();
                default:
                    return null;
            }
        }

        @Override
        public String getScreenName(int position) {
            // Every known position also reports a screen view to AnalyticsTracker as a side
            // effect, so each call logs one impression.
            switch (position) {
                case 0:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0500));
                    return "IN0500";
                case 1:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0400));
                    return "IN0400";
                case 2:
                    AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0300));
                    return "IN0300";
                default:
                    return null;
            }
        }
    }
}
