/*
 * Shows the list of push notices on one tab page and handles taps on them. An EventBus event
 * starts a load: loadMenu checks Google Play services, reads the push setting into pushValue and
 * starts a batch of numbered requests. onActivityResult passes the returned codes to
 * handleResponse and, on success, setupMenuView fills the RecyclerView from the notices the HTTP
 * client holds. menuLoaded blocks repeat loads until a result arrives, hasError records failures,
 * and buttonLocked stops row taps from running twice. A row tap opens the notice body in-app, in
 * an outside app, or through the menu dialog built in onViewCreated.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.ContentsTransitionActivity;
import jp.co.norrevia.jibunmain.Ib0200;
import jp.co.norrevia.jibunmain.Lo0150;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.analytics.SessionChecker;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.model.PushNotice;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

public class Mp0200
        extends BaseFragment
{
    // --------------------------------
    // Definitions
    // --------------------------------

    class MenuItemAdapter
            extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder>
    {
        class ViewHolder
                extends RecyclerView.ViewHolder
        {
            /**
             * ButterKnife.bind in the constructor fills these five fields through
             * Mp0200$MenuItemAdapter$ViewHolder_ViewBinding, so every id must exist in
             * mp0200_menu_item.
             */
            @BindView(R.id.MP0200_LIST)       View      mList;
            @BindView(R.id.MP0200_NEW_ICON)   ImageView mNewIcon;
            @BindView(R.id.MP0200_TEXT)       TextView  mTextView;
            @BindView(R.id.MP0200_DATE)       TextView  mDateView;
            @BindView(R.id.MP0200_LINK_ICON)  ImageView mLinkIcon;

            public ViewHolder(View v)
            {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        /**
         * Holds the caller's list by reference, so item count, ids and binding all read it at call
         * time.
         */
        private List<PushNotice> items;

        public MenuItemAdapter(List<PushNotice> items)
        {
            this.items = items;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public long getItemId(int position)
        {
            // Ids come from PushNotice.hashCode, so two notices with equal hash codes get the same
            // id.
            return items.get(position).hashCode();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mp0200_menu_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            // position comes from the RecyclerView and indexes items directly, so it must stay
            // below getItemCount.
            final PushNotice notice = items.get(position);

            // The new icon follows isRead(): it is visible when isRead() returns true and hidden
            // otherwise. The click handler hides it again after the read call.
            if (notice.isRead()) {
                holder.mNewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mNewIcon.setVisibility(View.GONE);
            }

            // Only pinned notices get the link icon and the link background, and the click handler
            // ignores unpinned notices.
            if (notice.isPinned()) {
                holder.mLinkIcon.setVisibility(View.VISIBLE);
                holder.mList.setBackgroundResource(R.drawable.button_aslink01);
            } else {
                holder.mLinkIcon.setVisibility(View.GONE);
            }

            // 配信日
            String notifyTime = notice.getDate();
            holder.mDateView.setText(notifyTime);
            // お知らせ内容
            String notifyText = notice.getTitle();
            holder.mTextView.setText(notifyText);

            // Each tap runs a fixed chain: lock check, view check, pinned check, URL build, read
            // marking, then a destination chosen by body prefix and priority.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // buttonLocked is a fragment field, so a tap in progress blocks taps on every
                    // row, not only this one. Each return below resets it before leaving.
                    if (buttonLocked) {
                        // --------- 2度押しガード -----------
                        DebugLog.logInfo("Button is locked now.");
                        DebugLog.logExit();
                        return;        // 2度押し
                    }

                    // ボタンにロックをかける
                    buttonLocked = true;

                    ImageView   newIcon       = holder.mNewIcon;

                    if (menuView == null) {
                        DebugLog.logError("ERROR : listView is null.");
                        buttonLocked = false;
                        DebugLog.logExit();
                        return;
                    }
                    // Unpinned notices stop here after the lock is released, so tapping them does
                    // nothing.
                    boolean showFlg = notice.isPinned();
                    if (!showFlg) {
                        DebugLog.logInfo("showFlg is false");
                        buttonLocked = false;
                        DebugLog.logExit();
                        return;
                    }

                    // pushIdとURIコードを取り出す
                    String      notifyId      = notice.getId();
                    String      notifyURL     = null;

                    // Uri.parse throws NullPointerException on a null body. notifyURL then stays
                    // null and, apart from the GWEB menu, which needs no URL, nothing opens after
                    // the read call.
                    try {
                        // "push" パラメータを URL に付加する
                        Uri.Builder buildObj = Uri.parse(notice.getBody()).buildUpon();
                        // appendQueryParameter adds an encoded push=<pushValue> after any existing
                        // query. For example, a body of "p?q=1" with pushValue "v" gives
                        // "p?q=1&push=v", and an empty pushValue gives "push=".
                        buildObj.appendQueryParameter("push", pushValue);

                        notifyURL = buildObj.toString();
                    } catch (NullPointerException e) {
                        // No call for Log here.
                    }

                    int         notifyType    = notice.getPriority();
                    // The read call runs only when isRead() is true. The NullPointerException
                    // catch also covers getActivity() returning null once the fragment is
                    // detached.
                    boolean     bCardTableFlg = notice.isRead();

                    // 既読処理
                    if (bCardTableFlg) {
                        try {
                            Context ctx = getActivity().getApplicationContext();
                            AppState.getHttpClient().markRead(ctx, notifyId);

                            if (newIcon != null && newIcon.getVisibility() == View.VISIBLE) {
                                newIcon.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {
                            DebugLog.logError("ERROR : NullPointerException occured.");
                        }
                    }

                    if (notifyURL == null && notifyType != DISPLAY_MODE_GWEB) {
                        buttonLocked = false;
                        DebugLog.logExit();
                        return;
                    }

                    // Bodies that start with the app's own scheme go to the timeline screen with
                    // request code 10006, whatever their priority.
                    if (AndroidUtil.startsWithPrefix("jibunmain://", notice.getBody())) {
                        ContentsTransitionActivity.startWithData(
                                getActivity(),
                                TimelineRootActivity.class.getSimpleName(),
                                notice.getBody(),
                                10006
                           );
                    } else if (notifyType != DISPLAY_MODE_AI) {
                        int state = SecureStore.checkStatus(getActivity().getApplicationContext());
                        // checkStatus values 1 and 2 count as registered. Any other value sends
                        // WEB and GWEB notices to an outside app through openUrlInAnyApp.
                        boolean registered = state == 1 || state == 2;

                        if (notifyType == DISPLAY_MODE_WEB) {
                            if (registered) {
                                // Registered WEB notices report the tap through sendNotification
                                // before notifyURL opens in the Br0100 screen with request code
                                // 10001.
                                NotifyUrlBuilder.sendNotification(getActivity(), NotifyUrlBuilder.buildMp0200Query(notifyId));
                                Br0100.launch(
                                        getActivity(),
                                        getString(R.string.MP0200_WEBVIEW_TITLE),
                                        notifyURL,
                                        true,
                                        10001
                                  );
                            } else {
                                getBaseActivity().openUrlInAnyApp(notifyURL);
                            }
                        } else if (notifyType == DISPLAY_MODE_GWEB) {
                            if (registered) {
                                // Registered users get the menu dialog instead of a page. Its two
                                // buttons lead to the "FCM" or "FTM" transaction.
                                menuDialog.show();
                            } else {
                                getBaseActivity().openUrlInAnyApp(notifyURL);
                            }
                        } else {
                            DebugLog.logError("ERROR : notifyType is wrong. notifyType = " + notifyType);
                        }
                    } else {
                        // This branch handles AI priority, so notifyURL is non-null here: the
                        // earlier check returned on a null URL unless the priority was GWEB.
                        Uri.Builder buildURI = Uri.parse(notifyURL).buildUpon();
                        // accountopen is 1 when Holdings reports an active position and 0
                        // otherwise. With pushValue "v", a body "p" becomes
                        // "p?push=v&accountopen=1".
                        if (Holdings.hasActivePosition()) {
                            buildURI.appendQueryParameter("accountopen", "1");
                        } else {
                            buildURI.appendQueryParameter("accountopen", "0");
                        }
                        AnalyticsTracker.trackEvent(
                                Mp0200.this.getActivity(),
                                Mp0200.this.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                                Mp0200.this.getString(R.string.GA_ACTION_TAP),
                                Mp0200.this.getString(R.string.GA_LABEL_SITE_MP0200_NOTIFY_01)
                            );
                        NotifyUrlBuilder.sendNotification(getActivity(), NotifyUrlBuilder.buildMp0200Query(notifyId));

                        // opensOutside looks at the full built URL and decides between another app
                        // and Br0100 with the AI title.
                        if (AppState.getHelper().opensOutside(buildURI.toString())) {
                            getBaseActivity().openUrlInAnyApp(buildURI.toString());
                        } else {
                            Br0100.launch(
                                    getActivity(),
                                    getString(R.string.MP0200_WEBVIEW_AI_TITLE),
                                    buildURI.toString(),
                                    true,
                                    10001
                              );
                        }
                    }

                    buttonLocked = false;        // 2度押しガード
                }
            });
        }
    }

    // --------------------------------
    // Constants
    // --------------------------------

    private static final int DISPLAY_MODE_WEB = 0;
    /**
     * These are notice priorities read by the row click handler. A notice with any other value, a
     * URL and no app-scheme body is only logged as an error there.
     */
    private static final int DISPLAY_MODE_GWEB = 1;
    private static final int DISPLAY_MODE_AI = 2;

    // --------------------------------
    // Members
    // --------------------------------

    @BindView(R.id.MP0200_NOTIFICATION_MESSAGE_AREA)
    TextView     mNotificationMessageArea;
    /**
     * The click handler's null check reads this field. showMenuDialog's local menuView shadows it
     * and refers to the dialog layout instead.
     */
    @BindView(R.id.MP0200_RECYCLER)
    RecyclerView menuView;

    /**
     * Set in onViewCreated. The dialog buttons reach this fragment through its getFragment().
     */
    private MenuHost    fragmentHost    = null;
    private MenuHistory dialogHost      = null;
    /**
     * Built in showMenuDialog each time the view is created, and shown from GWEB taps by
     * registered users.
     */
    private Dialog      menuDialog      = null;
    /**
     * Set by startFdrTransaction only when Play services report a user-recoverable error. When
     * present, showErrorDialog(-1000) shows it instead of its own text dialog.
     */
    private Dialog      playServicesDialog;

    protected boolean buttonLocked = false;          // 2度押し防止
    /**
     * The push setting without its first character, appended as the push query parameter to each
     * URL built on a tap. It is empty when the setting could not be read.
     */
    private String pushValue = "";
    private TimelineRootActivity activity;

    /**
     * Set by error paths and also by both successful result branches of onActivityResult. While it
     * is true, onEvent(CounterHolder) does not call loadMenu, and an empty list shows the error
     * text.
     */
    public boolean hasError = false;
    /**
     * Set once loadMenu starts its batch and cleared in onActivityResult, so only one load runs
     * until its result returns.
     */
    public boolean menuLoaded = false;

    // --------------------------------
    // Methods
    // --------------------------------

    protected void onAlertResult(
            DialogInterface di,
            int requestCode,
            int resultCode
       )
    {
        // Only resultCode -1 closes the host activity, with result 9301, and requestCode is not
        // read. For example, showErrorAlert(2001, -1) reaches this on OK or cancel and finishes
        // the activity.
        DebugLog.logEnter();

        if (resultCode == -1) {
            Activity activity = Mp0200.this.getActivity();
            activity.setResult(9301);
            activity.finish();
        }
    }

    /**
     * Reads the inner code of request 2001. 0 returns true. -4 finishes the activity with result 5
     * and returns false. Any other code sets hasError, shows the error alert for request 2001 and
     * returns false.
     */
    private boolean isFeatureEnabled(int resultCode)
    {
        DebugLog.logEnter();

        boolean enabledFlg = false;

        switch(resultCode) {
            case 0:
                enabledFlg = true;
                break;

            case -4:
                getActivity().setResult(5);
                getActivity().finish();
                break;

            default:
                hasError = true;
                showErrorAlert(2001, resultCode);
        }

        DebugLog.logExit();
        return enabledFlg;
    }

    private void showErrorDialog(int resultCode)
    {
        DebugLog.logEnter();

        // The message area switches to the error text first, whatever dialog follows.
        mNotificationMessageArea.setText(getString(R.string.MP0200_NOTIFICATION_MESSAGE01));

        String title = getString(R.string.ERROR);
        String msg = getString(R.string.Cm0110_ERROR_MSG);

        DialogInterface.OnClickListener listener        = null;
        DialogInterface.OnCancelListener cancelListener = null;

        // Codes other than -1001, -1000 and 1 keep the generic message and null listeners, so OK
        // only closes the dialog.
        switch (resultCode) {
        case -1001:
            msg = getString(R.string.MP0220_MESSAGE);

            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    dialog.dismiss();
                }
            };
            cancelListener  = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(final DialogInterface dialog)
                {
                    DebugLog.logEnter();
                    dialog.dismiss();
                }
            };
            break;
        case -1000:
            // A Play services dialog built by startFdrTransaction replaces the text dialog, and
            // the method returns before building one.
            if (playServicesDialog != null) {
                playServicesDialog.show();

                return;
            }

            msg = getString(R.string.MP0230_MESSAGE);

            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    dialog.dismiss();
                }
            };
            cancelListener  = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(final DialogInterface dialog)
                {
                    DebugLog.logEnter();
                    dialog.dismiss();
                }
            };
            break;

        case 1:
            // The exit message is stored in the resource loader and read back. OK and cancel then
            // both finish the activity with result 2.
            AppState.getResourceLoader().setSubtitle("エラーが発生したため、アプリを終了します。");
            msg = AppState.getResourceLoader().getSubtitle();

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    Activity activity = getActivity();
                    activity.setResult(2);
                    activity.finish();
                }
            };

            cancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    DebugLog.logEnter();
                    Activity activity = getActivity();
                    activity.setResult(2);
                    activity.finish();
                }
            };
            break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, listener);
        builder.setOnCancelListener(cancelListener);
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    /**
     * Reads the result code of request 2000 and returns isFeatureEnabled(innerCode) only when that
     * code is 0. Every other branch returns false.
     */
    private boolean handleResponse(int resultCode, int innerCode)
    {
        DebugLog.logEnter();

        boolean enabledFlg = false;

        switch(resultCode) {
        case 0:
            pushValue = "";
            try {
                // Reads the push setting again after the batch. A null result or an empty string
                // makes this line throw, and the catch leaves pushValue empty. A setting of "abc"
                // gives "bc".
                pushValue = AppState.getHttpClient()
                        .getPushSetting(getActivity().getApplicationContext()).substring(1);    // 先頭の1文字を除去する
            } catch (Exception e) {
                DebugLog.logError("ERROR : Exception occured.");
                pushValue = "";        // 取得できなかった場合は空の value とする
            }

            enabledFlg = isFeatureEnabled(innerCode);

            break;

        case -4:
            getActivity().setResult(5);
            getActivity().finish();
            break;

        case -1001:
        case 1:
            showErrorDialog(resultCode);
            break;

        case -1000:
            // Rebuilds playServicesDialog first so that showErrorDialog(-1000) can show the Play
            // services dialog when one applies.
            startFdrTransaction();
            showErrorDialog(resultCode);
            break;

        default:
            hasError = true;
            showErrorAlert(2000, resultCode);
        }

        DebugLog.logExit();
        return enabledFlg;
    }

    /**
     * Returns true only when Google Play services report SUCCESS. Otherwise it sets hasError and
     * returns false. playServicesDialog is then left as the getErrorDialog dialog with request
     * code 700 when the error is user-recoverable, or null when it is not or when the check
     * throws.
     */
    private boolean startFdrTransaction()
    {
        // Cleared first so that a dialog from an earlier failed check is not shown after this one.
        playServicesDialog = null;
        try {
            int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (statusCode != ConnectionResult.SUCCESS) {
                // We should ask user to install Google Play Services
                if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                    playServicesDialog = GooglePlayServicesUtil.getErrorDialog(
                            statusCode,
                            getActivity(),
                            700
                    );
                    if (statusCode == ConnectionResult.SERVICE_INVALID) {
                        playServicesDialog
                            .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        dialog.dismiss();
                                    }
                                }
                            );
                    } else {
                        playServicesDialog
                            .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        dialog.dismiss();
                                    }
                                }
                            );
                    }
                } else {
                    playServicesDialog = null;
                }

                hasError = true;
                return false;
            }
        } catch (Exception e) {
            DebugLog.logError("ERROR : Exception occured in GooglePlayServicesUtil.");

            playServicesDialog = null;

            hasError = true;
            return false;
        }

        return true;
    }

    /**
     * Builds the dialog but does not show it. Its two action buttons call showActionDialog and
     * startAiafTransaction on this fragment through fragmentHost, and the close button only
     * dismisses it.
     */
    private void showMenuDialog()
    {
        Context context = getContext();
        View menuView = LayoutInflater.from(context).inflate(R.layout.mp0210, null);
        menuView.findViewById(R.id.MP0210_BUTTON_01).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugLog.logEnter();
                ((Mp0200) fragmentHost.getFragment()).showActionDialog();
                // dismiss can throw IllegalArgumentException when the dialog window is no longer
                // attached, and that is ignored here.
                try {
                    menuDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // No call for Log here.
                }
            }
        });
        menuView.findViewById(R.id.MP0210_BUTTON_02).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugLog.logEnter();
                ((Mp0200) fragmentHost.getFragment()).startAiafTransaction();
                try {
                    menuDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // No call for Log here.
                }
            }
        });
        menuView.findViewById(R.id.MP0210_CLOSE_BUTTON).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugLog.logEnter();
                try {
                    menuDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // No call for Log here.
                }
            }
        });

        menuDialog = new Dialog(context);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(menuView);
        // The dialog is 80% of the screen width, truncated to int. For example, a 1080-pixel
        // screen gives 864.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80F);
        WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
        lp.width = width;
        menuDialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads the notice list from the HTTP client at call time. When there are no notices it shows
     * the message area instead of attaching an adapter.
     */
    private void setupMenuView()
    {
        Context context = getContext();
        menuView.setHasFixedSize(true);
        menuView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
        menuView.setLayoutManager(layoutMgr);

        List<PushNotice> items = AppState.getHttpClient().getNotices();

        if (items == null || items.isEmpty()) {
            mNotificationMessageArea.setVisibility(View.VISIBLE);

            // When hasError is false, the area keeps its current text.
            if (hasError) {
                mNotificationMessageArea.setText(getString(R.string.MP0200_NOTIFICATION_MESSAGE01));
            }
        } else {
            mNotificationMessageArea.setVisibility(View.GONE);

            MenuItemAdapter adapter = new MenuItemAdapter(items);
            menuView.setAdapter(adapter);
        }
    }

    /**
     * Runs at most once until onActivityResult clears menuLoaded. If Play services are available
     * it builds the request list and starts the batch. Otherwise it shows the -1000 error dialog
     * and leaves menuLoaded false, so a later event tries again.
     */
    private void loadMenu()
    {
        if (!menuLoaded) {
            if (startFdrTransaction()) {
                pushValue = "";
                try {
                    pushValue = AppState.getHttpClient()
                            .getPushSetting(getActivity().getApplicationContext()).substring(1);    // 先頭の1文字を除去する
                } catch (Exception e) {
                    DebugLog.logError("ERROR : Exception occured.");
                    pushValue = "";        // 取得できなかった場合は空の value とする
                }

                // Request 2001 is always sent, 2000 only when no push value could be read, and
                // 1701 only when FragmentUtils.isEnabled() is true. For example, a setting "abc"
                // with that check false gives [2001], and an unreadable one gives [2000, 2001].
                List<Integer> requests = new ArrayList<>();

                if (FragmentUtils.isEnabled()) {
                    requests.add(1701);
                }

                if (TextUtils.isEmpty(pushValue)) {
                    requests.add(2000);
                }

                requests.add(2001);

                startBatchCommActivity(requests, null, false);
                // Set right after the batch starts, so that repeat events do not start a second
                // batch.
                menuLoaded = true;
            } else {
                showErrorDialog(-1000);
            }
        }
    }

    /**
     * Codes -1, -2 and -3 take their message from the resource loader's subtitle, and all other
     * codes use the generic error text. OK and cancel both pass the original codes to
     * onAlertResult.
     */
    protected void showErrorAlert(int requestCode, int resultCode)
    {
        DebugLog.logEnter();

        mNotificationMessageArea.setText(getString(R.string.MP0200_NOTIFICATION_MESSAGE01));

        String title = getString(R.string.ERROR);
        String msg = getString(R.string.Cm0110_ERROR_MSG);

        switch (resultCode) {
        case -3:
        case -2:
        case -1:
            msg = AppState.getResourceLoader().getSubtitle();
            break;
        }

        // ダイアログの表示
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(
            R.string.OK,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    onAlertResult(dialog, requestCode, resultCode);
                }
            }
        );
        builder.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    DebugLog.logEnter();
                    onAlertResult(dialog, requestCode, resultCode);
                }
            }
        );
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    // --------------------------------
    // Override Methods
    // --------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.logEnter();

        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        // The parent must be a MainTabFragment, or the cast throws. Its requested flag and
        // menuLoaded are cleared first so that the next event can start a new load.
        MainTabFragment parentFragment = (MainTabFragment) getParentFragment();
        parentFragment.requested = false;
        menuLoaded = false;

        try {
        boolean success;
        switch (requestCode) {
        case 900:
            // Request 900 carries the batch results under the keys "2000" and "2001". A missing
            // 2000 defaults to 0 and is handled as success. A missing 2001 defaults to -1, which
            // isFeatureEnabled treats as an error.
            int      resultCdNTI = data.getIntExtra(String.valueOf(2000), 0);
            int innerCode = data.getIntExtra(String.valueOf(2001), -1);
            success = false;

            // When the activity result is -4, handleResponse is skipped. The method returns only
            // if the parent's startFdrTransaction returns true; otherwise success stays false and
            // the list is not built.
            if (resultCode != -4) {
                success = handleResponse(resultCdNTI, innerCode);
            } else if (parentFragment.startFdrTransaction()) {
                return;
            }

            if (success) {
                // hasError is also set on this success path before the list is built.
                hasError = true;
                setupMenuView();
            }

            break;

        case 2001:
            switch (resultCode) {
            case -4:
                // As with request 900, a -4 result returns early only when the parent's
                // startFdrTransaction returns true.
                if (parentFragment.startFdrTransaction()) {
                    return;
                }
                break;

            case 0:
                hasError = true;
                setupMenuView();
                break;

            default:
                showErrorAlert(requestCode, resultCode);
            }

            break;
        }
        } finally {
            // This runs on every return from onActivityResult, including the early returns for
            // startFdrTransaction, so the pending page is always reset.
            parentFragment.setPendingPage(-1);
        }

        // super.onActivityResult is reached only when neither early return was taken.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
       )
    {
        return inflater.inflate(R.layout.mp0200, container, false);
    }

    @Override
    public void onDestroyView() {
        DebugLog.logEnter();

        super.onDestroyView();

        // Pairs with the register call in onViewCreated, which runs again for each new view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads only when this fragment is the page the ViewPager currently shows. The page is found
     * by the tag "android:switcher:<pager id>:<position>", which FragmentPagerAdapter gives its
     * pages.
     */
    public void onEvent(final AppFlags event)
    {
        DebugLog.logEnter();

        ViewPager pager = (ViewPager) this.getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager manager = this.getFragmentManager();
        int currentItem = pager.getCurrentItem();
        String name = "android:switcher:" + R.id.tab_viewpager + ":" + currentItem;
        Fragment fragment = manager.findFragmentByTag(name);
        if (Mp0200.class.isInstance(fragment)) {
            loadMenu();
        }
    }

    public void onEvent(final CounterHolder event)
    {
        // The parent handles the event first, whatever the count.
        MainTabFragment parentFragment = (MainTabFragment) getParentFragment();
        parentFragment.onEvent(event);

        DebugLog.logEnter();

        // Only a count of 1 loads the list, and only when no error is recorded. The same count
        // also logs the tap-or-swipe and select analytics events.
        if (event._count == 1) {
            if (!hasError) {
                loadMenu();
            }

            // GA
            AnalyticsTracker.logTapOrSwipe(
                    getActivity(),
                    getString(R.string.GA_CATEGORY_HEADERMENU_03),
                    getString(R.string.GA_SCREEN_NAME_MP0200)
               );
            Bundle params = new Bundle();
            params.putString(
                    getString(R.string.CUSTOM_PARAM_OBJECT),
                    getString(R.string.GA_LABEL_FOOTERMENU_03));
            params.putString(
                    getString(R.string.CUSTOM_PARAM_DESTINATION),
                    getString(R.string.GA_SCREEN_NAME_MP0200));
            AnalyticsTracker.logSelectEvent(getActivity(), params);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ViewPager pager = (ViewPager) this.getActivity().findViewById(R.id.tab_viewpager);
        FragmentManager manager = this.getFragmentManager();
        int currentItem = pager.getCurrentItem();
        String name = "android:switcher:" + R.id.tab_viewpager + ":" + currentItem;
        Fragment fragment = manager.findFragmentByTag(name);
        // Reports the screen only when this fragment is the visible page, using the same tag
        // lookup as onEvent(AppFlags).
        if (Mp0200.class.isInstance(fragment)) {
            // GA
            AnalyticsTracker.showScreen(
                    getActivity(),
                    getString(R.string.GA_SCREEN_NAME_MP0200)
               );
        }
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
       )
    {
        super.onViewCreated(view, savedInstanceState);
        // Registering before the AppFlags post below lets this fragment receive its own event,
        // which leads to loadMenu.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, view);

        // The host activity must be a TimelineRootActivity, or the cast throws. fragmentHost hands
        // it and this fragment to the dialog buttons.
        activity = (TimelineRootActivity) getActivity();
        fragmentHost = new MenuHost()
        {
            @Override
            public TimelineRootActivity getActivity()
            {
                return activity;
            }

            @Override
            public MenuHistory getMenuHistory()
            {
                return dialogHost;
            }

            @Override
            public Fragment getFragment()
            {
                return Mp0200.this;
            }
        };

        // Built before any row exists, so GWEB taps always find menuDialog.
        showMenuDialog();

        // The AppFlags post happens only when the parent's startAiafTransaction returns true.
        if (((MainTabFragment) getParentFragment()).startAiafTransaction()) {
            EventBus.getDefault().post(new AppFlags());
        }
    }

    // --------------------------------
    // Own Methods
    // --------------------------------

    public void showActionDialog()
    {
        // With card info available, it starts Ib0200 for "FCM" with request code 10001. Otherwise
        // it opens Lo0150 with task type 2 under request code 82.
        DebugLog.logEnter();

        if (SessionChecker.isCardInfoAvailable()) {
            Ib0200.startForTxn(
                    getActivity(),
                    "FCM",
                    10001
               );
        }
        else {
            Intent intent = new Intent(getActivity().getApplicationContext(), Lo0150.class);
            intent.putExtra("KEY_TASK_TYPE", 2);
            startActivityWithPageForResult(intent, 82, 1);
        }

        DebugLog.logExit();
    }

    public void startAiafTransaction()
    {
        // Same flow as showActionDialog, except that it passes "FTM" to Ib0200.
        DebugLog.logEnter();

        if (SessionChecker.isCardInfoAvailable()) {
            Ib0200.startForTxn(
                    getActivity(),
                    "FTM",
                    10001
               );
        }
        else {
            Intent intent = new Intent(getActivity().getApplicationContext(), Lo0150.class);
            intent.putExtra("KEY_TASK_TYPE", 2);
            startActivityWithPageForResult(intent, 82, 1);
        }

        DebugLog.logExit();
    }
}
