package jp.co.norrevia.jibunmain.fragments;

import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * The timeline tab set (assets Tl0100, timeline Tl0200, charts Tl0300). It also keeps the static
 * flags that tell the other screens whether the account data must be fetched again.
 */
public class FragmentUtils extends BaseTabFragment {

    /** Set when the balances and history on the timeline tabs are out of date. */
    private static boolean reloadRequired = false;
    /** Set when the balance (IF 14) must be fetched again by the next screen that shows it. */
    private static boolean refreshNeeded = false;

    /**
     * Becomes true when a reload starts and false again on any result for request code 900,
     * success or not.
     */
    private boolean loading = false;
    /**
     * Stays false until markRequested, and refreshView posts nothing before then.
     */
    private boolean requested = false;

    /**
     * needsReload, isReloadRequired and isEnabled all read the one static flag, which every
     * instance shares.
     */
    public static boolean needsReload() {
        return reloadRequired;
    }

    public static boolean isReloadRequired() {
        return reloadRequired;
    }

    public static boolean isEnabled() {
        return reloadRequired;
    }

    public static void prepareReload() {
        reloadRequired = true;
    }

    /**
     * Same as prepareReload.
     */
    public static void k() {
        prepareReload();
    }

    /**
     * Called by the login. Nothing of the new session's timeline (IF 1801) is loaded yet, so the
     * timeline may ask for it on its next load (Tl0200 reads the flag at each reset).
     */
    public static void resetState() {
        reloadRequired = false;
        AppFlags.setEnabled(true);
    }

    public static boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public static boolean needsRefresh() {
        return refreshNeeded;
    }

    public static boolean isRefreshPending() {
        return refreshNeeded;
    }

    /**
     * Every refresh setter below writes the one static flag, and resetFlags is the same as
     * setNeedsRefresh(false).
     */
    public static void markRefreshNeeded() {
        refreshNeeded = true;
    }

    public static void setNeedsRefresh(boolean needed) {
        refreshNeeded = needed;
    }

    public static void setRefreshPending(boolean pending) {
        refreshNeeded = pending;
    }

    public static void resetFlags() {
        refreshNeeded = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Fetches the balances (IF 14) and the history (IF 15) again; the pages redraw when the batch
     * returns. The stored statements start anew, as the app's other reloads from the start do (IF 15
     * adds its rows to them; Ib0200 and Ta0100top drop them first), and so does their unfiltered copy.
     * The paging starts anew, as on the first display after the login: no timeline (IF 1801) is held,
     * so Tl0200 stops at no start date of an earlier pull, and the next pull asks for it again.
     */
    public void reload(boolean showProgress) {
        // These resets come before the batch starts, so the replies are not merged into the rows
        // of the earlier session.
        AppState.getDbHandler().setSessionRecord(null);
        AppState.getDbHandler().getBackupRecord().clear();
        AppState.setAppConfig(null);
        AppFlags.setEnabled(true);
        List<Integer> requests = new ArrayList<>();
        // Balances (IF 14) and history (IF 15) go out in one batch, and onActivityResult treats
        // request code 900 as its end.
        requests.add(14);
        requests.add(15);
        // Set before the batch starts; only a result for request code 900 clears it.
        loading = true;
        startBatchCommActivity(requests, null, false, showProgress, false);
    }

    public void a(boolean showProgress) {
        reload(showProgress);
    }

    /**
     * Asks every timeline page to redraw from the stored data, once their first draw has been asked
     * for: Tl0200's lists are built after the tabs resume, and its second list (TimelineFragment of
     * type 2) asks for that first draw once its view exists.
     */
    public void refreshView() {
        if (requested) {
            EventBus.getDefault().post(new AppFlags());
        }
    }

    public boolean hasRequested() {
        return requested;
    }

    public void markRequested() {
        requested = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The loading flag clears on any result, but the reload flag and the redraw change only on
        // result 0, so after a failure needsReload() still reports true.
        if (requestCode == 900) {
            loading = false;
            if (resultCode == 0) {
                reloadRequired = false;
                refreshView();
            }
        }
        // The base class still gets every result, 900 included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fm) {
        // Titles, classes, tags and screen names go by position, so the four arrays must list the
        // tabs in the same order.
        return new TabTableAdapter(fm,
                new int[] {R.string.MENU_TL0100, R.string.MENU_TL0200, R.string.MENU_TL0300},
                new Class[] {Tl0100.class, Tl0200.class, Tl0300.class},
                new String[] {"TL0100", "TL0200", "TL0300"},
                new int[] {R.string.GA_SCREEN_NAME_TL0100, R.string.GA_SCREEN_NAME_TL0200, R.string.GA_SCREEN_NAME_TL0300});
    }
}
