/*
 * Shows the deposit summary screen: the total balance, the report date, the branch name and
 * number, and one row per account entry, all read from the account and user info held by
 * AppState's DB handler. Reloading clears the cached account and calls openTimelineCategory(14).
 * The reply comes back through onActivityResult under request code 14, which redraws on result 0
 * and releases the reloading lock for every result. onCreate draws cached data first and sets
 * reloadPending, so the next onResume starts one reload unless the handler reports reloads
 * suppressed. Clickable foreign-currency rows open Ab0200 under request code 10001, and a result
 * of 5 from it closes this screen with that same result.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.view.TextFitter;

/**
 * The class which describes behaviors of AB0100.
 */
public class Ab0100 extends BaseActivity {

    // Whether a reload is in progress
    private boolean reloading = false;

    // Whether a reload is due on the next resume
    private boolean reloadPending = false;

    /**
     * About launch.
     * To launch this activity, this static method must be called.
     *
     * @param activity      The calling activity
     * @param requestCode   The request code as a sender identifier
     * @return  None
     */
    public static void start(Activity activity, int requestCode) {
        // Passes 2 as tranSrc when the caller gives none.
        start(activity, requestCode, 2);
    }

    /**
     * BaseActivity and BaseCommActivity callers go through their own page-transition wrapper with
     * tranSrc; any other Activity falls back to a plain startActivityForResult, where tranSrc is
     * not used.
     */
    public static void start(Activity activity, int requestCode, int tranSrc) {
        Intent intent = new Intent(activity.getApplicationContext(), Ab0100.class);

        // NOTE: Base activity groups have own wrapper method to start a new activity
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, tranSrc);
        } else if (activity instanceof BaseCommActivity) {
            ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, tranSrc);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Inner private method which format money string
     *
     * @param input input value
     * @return input money string that style added comma separated
     */
    private String formatAmount(String input) {
        // Returns the rate-NG string for "*" and passes "-" through unchanged; every other input
        // is parsed and grouped, so "1234567" becomes "1,234,567" and "-1234" becomes "-1,234",
        // using the separator of the default locale.
        DebugLog.logEnter();

        // account rate
        if (Character.toString('*').equals(input)) {
            return getString(R.string.AB0100_ACCOUNT_RATE_NG);
        }
        // placeholder is returned as is
        if (Character.toString('-').equals(input)) {
            return input;
        }
        // Any other non-numeric text, including null or empty, makes Long.valueOf throw
        // NumberFormatException, which is not caught here. A zero value returns the input text
        // itself, so "000" stays "000" rather than becoming "0".
        long amount = Long.valueOf(input);
        // Zero is returned as is
        if (0 == amount) return input;

        // The pattern groups digits by three and shows no decimals.
        String ret = new DecimalFormat("###,###").format(amount);
        return ret;
    }

    /**
     * Inner private method which update the view
     */
    private void updateView() {
        DebugLog.logEnter();

        // These stay null when no account is cached, which later selects the blank date string and
        // leaves the detail list empty.
        ArrayList<AccountEntry> accSubList = null;
        String reportDate = null;
        String amount = null;
        final String branchName;
        final String branchCode;

        if (AppState.getDbHandler().getAccount() != null) {
            amount = formatAmount(AppState.getDbHandler().getAccount().getTotalAmount());
            reportDate = AppState.getDbHandler().getAccount().getReportDate();
            accSubList = AppState.getDbHandler().getAccount().getAccountList();
        } else {
            amount = getString(R.string.AB0100_DEPOSIT_BLANK_AMOUNT);
        }

        // The branch name and number are read from user info on every call, whether or not an
        // account is cached.
        branchName = AppState.getDbHandler().getUserInfo().getBranchInfo().getBranch().getName();
        branchCode = AppState.getDbHandler().getUserInfo().getAccount().getBranchNo();

        final TextView TvTotalMoney = (TextView) findViewById(R.id.AB0100_TOTAL_MONEY);
        final TextView TvMoneyDate = (TextView) findViewById(R.id.AB0100_MONEY_DATE);
        final TextView TvBranchName = (TextView) findViewById(R.id.AB0100_branch_name);
        final TextView TvBranchNo = (TextView) findViewById(R.id.AB0100_branch_no);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.AB0100_MONEY_DETAIL);
        // Clearing the container first keeps repeated calls, such as the redraw after a reload,
        // from appending a second copy of every row.
        linearLayout.removeAllViews();

        // inflater for a dynamic view.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (accSubList != null) {
            for (AccountEntry data : accSubList) {
                // A null entry is logged and skipped, and the remaining rows are still drawn.
                if (null == data) {
                    DebugLog.logError("ERROR : data is null.");
                    continue;
                }
                // Each entry gets a fresh row inflated from ab0100_detail with no parent, and the
                // row is appended to the detail container at the end of the loop.
                LinearLayout accountLayout =
                    (LinearLayout) inflater.inflate(R.layout.ab0100_detail, null);
                ViewGroup viewListView = (ViewGroup) accountLayout.findViewById(R.id.AB0100_LISTVIEW);
                TextView tvdetailName = (TextView) accountLayout.findViewById(R.id.AB0100_LISTVIEW_NAME);
                TextView tvdetailMoney = (TextView) accountLayout.findViewById(R.id.AB0100_LISTVIEW_MONEY);
                View lmNext = accountLayout.findViewById(R.id.AB0100_LISTVIEW_NEXT);

                tvdetailName.setText(data.getValue());
                // The balance comes from getSeparator and goes through formatAmount, so "*" shows
                // the rate-NG text and "-" appears as is inside the detail balance string.
                tvdetailMoney.setText(getString(R.string.AB0100_DETAIL_BALANCE,
                        formatAmount(data.getSeparator())));

                String subProductCode = data.getKey();
                final String tranAccountCode = data.getLabel();
                // A row becomes clickable and shows the next indicator only when its label is
                // "FCY" and its key is CH, TD or SD, ignoring case. The key is stored as the view
                // tag so that onClickFCBalance can pass it to Ab0200.
                if ("FCY".equals(tranAccountCode)) {
                    if ("CH".equalsIgnoreCase(subProductCode)
                            || "TD".equalsIgnoreCase(subProductCode)
                            || "SD".equalsIgnoreCase(subProductCode)) {
                        viewListView.setTag(subProductCode);
                        viewListView.setClickable(true);
                        lmNext.setVisibility(View.VISIBLE);
                        viewListView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickFCBalance(v);
                            }
                        });
                    }
                }

                linearLayout.addView(accountLayout);
            }
        }
        // The total, whether it is the formatted amount or the blank placeholder, is fitted into
        // the total-money view by TextFitter instead of being set directly.
        TextFitter.fitText(getApplicationContext(),
                TvTotalMoney,
                amount,
                44, 45, 12, false);

        // When no account is cached, the blank-date string is put into the date template in place
        // of a report date.
        String tempReportDate =
                (null != reportDate) ? reportDate : getString(R.string.AB0100_BALANCE_BLANK_DATE);
        String tempTvLastTransactionMonth = getString(R.string.AB0100_MONEY_DATE_TXT, tempReportDate);
        TvMoneyDate.setText(tempTvLastTransactionMonth);
        TvBranchName.setText(branchName);

        TvBranchNo.setText(getString(R.string.AB0100_BRANCH_NO) + branchCode);

    }

    /**
     * @see android.app.Activity # onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
        switch (requestCode) {
            case 14:
                switch (resultCode) {
                    // A result of -4 leaves the screen as it is, and 0 redraws from the account
                    // now held by the DB handler. Any other result opens an error dialog keyed on
                    // that code.
                    case -4:
                        // nothing to do
                        break;
                    case 0:
                        updateView();    // update view
                        break;
                    default:
                        showErrorDialog(resultCode);
                        break;
                }
                // Clearing the lock for every result code lets onClickReload and onResume start
                // another reload.
                this.reloading = false; // unlock reloadButton
                break;
            case 10001:
                // A result of 5 from Ab0200 is passed upward and this screen closes; other results
                // go to the base class.
                if (resultCode == 5) {
                    setResult(resultCode);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * It is a call back process of {Back} button.
     *
     * @param view
     * @return None
     */
    public void onClickBack(final View view) {
        DebugLog.logEnter();
        // The Back button and the hardware Back key both end here with result 9701.
        setResult(9701);
        finish();
    }

    /**
     * Callback of a foreign currency balance row
     *
     * @param view
     */
    public void onClickFCBalance(final View view) {
        DebugLog.logEnter();
        // The tag is the sub product code stored in updateView; only rows set up there have this
        // listener.
        Ab0200.launch(this, (String) view.getTag(), 10001);
    }

    /**
     * Callback of the reload button
     *
     * @param view
     */
    public void onClickReload(final View view) {
        DebugLog.logEnter();
        // While a reload is outstanding, a further tap only logs an error, so only one request 14
        // is in flight at a time.
        if (!this.reloading) {
            this.reloading = true;
            // The cached account is cleared before the request is made, so until it is filled
            // again updateView falls back to the blank amount and date.
            AppState.getDbHandler().setAccount((Holdings) null);
            openTimelineCategory(14);
        } else {
            DebugLog.logError("Button is locked now.");
        }
    }

    /**
     * @see BaseActivity#onCreate(Bundle)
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

        this.reloading = false;
        setScreenId("AB0100");
        setContentView(R.layout.ab0100);
        // Cached data is drawn immediately, and setting reloadPending afterwards makes the
        // following onResume request fresh data.
        updateView();
        this.reloadPending = true;
    }

    /**
     * @see android.app.Activity # onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean result = false;
        switch (keyCode) {
            // Back is routed through onClickBack, and Search is consumed and ignored.
            case KeyEvent.KEYCODE_BACK:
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
     * @see android.app.Activity # onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AB0100));
        // While reloads are suppressed, reloadPending is left as it is, so the pending reload runs
        // on a later resume. Otherwise the flag is consumed whether or not a reload starts, so
        // later resumes do not reload again.
        if (!AppState.getDbHandler().isReloadSuppressed()) {
            if (this.reloadPending && !this.reloading) {
                this.reloading = true;
                openTimelineCategory(14);
            }
            this.reloadPending = false;
        }
    }
}
