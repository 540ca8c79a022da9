/*
 * Provides a base fragment that turns taps inside an embedded WebView into app screens, dialer,
 * mail, contact picking or browser launches, and starts the single and batch communication
 * activities. setupWebView installs UrlWebViewClient and AlertWebChromeClient, and the client's
 * shouldOverrideUrlLoading tries custom URL prefixes in a fixed order before falling back to
 * in-place loading or an in-app browser screen. Several fields carry state between callbacks: the
 * last intercepting WebView is kept for the phone number picker, and the action dialog is stored
 * so its buttons can dismiss it. The menu history used when launching transaction screens is
 * rebuilt in onResume, so launches rely on onResume having run first.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.BaseCommActivity;
import jp.co.norrevia.jibunmain.BatchCommActivity;
import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.CommActivity;
import jp.co.norrevia.jibunmain.Ib0200;
import jp.co.norrevia.jibunmain.Lo0150;
import jp.co.norrevia.jibunmain.Mm0100;
import jp.co.norrevia.jibunmain.Pn0300;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.Ta0000;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.Tr0300;
import jp.co.norrevia.jibunmain.Tr0400;
import jp.co.norrevia.jibunmain.Tr0500;
import jp.co.norrevia.jibunmain.Tr1100;
import jp.co.norrevia.jibunmain.Tr1600;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.SessionChecker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

public class BaseFragment extends Fragment {

    /**
     * Anonymous host built in onCreate; only its getMenuHistory is used here, and it reads
     * screenLogger at call time rather than capturing it.
     */
    private MenuHost navigator;
    /**
     * Replaced with a fresh MenuHistory on every onResume, so it is null until the first resume.
     */
    private MenuHistory screenLogger;

    /**
     * Action dialog built by showActionDialog; the button listeners read this field when clicked,
     * so they see the instance assigned at the end of that method.
     */
    protected Dialog dialog;
    /**
     * Set by shouldOverrideUrlLoading on every intercepted URL, so the phone number picker can
     * call back into the page that asked for a contact.
     */
    private WebView webView;
    /**
     * Transaction id taken from a direct link while the login screen runs; the generic
     * custom-scheme branch clears it to null.
     */
    protected String pendingPath;

    /**
     * The cast throws ClassCastException if the host activity is not a BaseCommActivity; callers
     * across this class depend on it succeeding.
     */
    public BaseCommActivity getBaseActivity() {
        return (BaseCommActivity) getActivity();
    }

    /**
     * Shorthand for the three-argument form with onAbsoluteError set to false.
     */
    protected void startCommActivity(int ifId, Bundle param) {
        DebugLog.logEnter();
        this.startCommActivity(ifId, param, false);
    }
    /**
     * Starts CommActivity only when RequestStatus reports -1; any other status drops the request
     * without feedback. The interface id is both an extra and the request code, so
     * onActivityResult receives it back as requestCode. Extras from param are copied first, so its
     * own IF_ID or ON_ABSOLUTE_ERROR entries are overwritten by the explicit values.
     */
    protected void startCommActivity(int ifId, Bundle param, boolean onAbsoluteError) {
        DebugLog.logEnter();
        int comStatus = RequestStatus.getStatus();

        if (comStatus == -1) {
            Context context = getActivity().getApplicationContext();
            Intent intent = new Intent(context, CommActivity.class);
            if (param != null) {
                intent.putExtras(param);
            }
            intent.putExtra("IF_ID", ifId);
            intent.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);

            startActivityForResult(intent, ifId);
        }
    }

    /**
     * Shorthand that keeps the connect dialog on (true) and absolute-error handling off (false).
     */
    protected void startBatchCommActivity(List<Integer> ifIdList, Bundle param, boolean onErrorResume) {
        DebugLog.logEnter();
        this.startBatchCommActivity(ifIdList, param, onErrorResume, true, false);
    }

    /**
     * Dialog used to show JavaScript alerts; url and message travel in the arguments bundle so
     * they survive the fragment being recreated.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static ErrorDialogFragment newInstance(String url, String defMessage) {
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("message", defMessage);
            fragment.setArguments(args);
            return fragment;
        }

        public static String toUrlHost(Context context, String urlString) {
            try {
                URL url = new URL(urlString);
                return url.getProtocol() + "://" + url.getHost();
            } catch (MalformedURLException e) {
                return context.getString(R.string.ERROR);
            }
        }

        /**
         * Only logs the click; the AlertDialog closes itself after a button press, so no explicit
         * dismiss is needed.
         */
        private static class DismissClickListener
                implements DialogInterface.OnClickListener {
            DismissClickListener() {
            }

            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
            }
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DebugLog.logEnter();
            Context context = getContext();
            Bundle args = getArguments();
            String url = args.getString("url");
            String defMessage = args.getString("message");
            // SearchKeyBlocker is attached as the key listener so key presses pass through it
            // while the dialog is up.
            DialogInterface.OnKeyListener listener = new BaseActivity.SearchKeyBlocker();
            return new AlertDialog.Builder(context).setCancelable(true).setOnKeyListener(listener)
                    .setTitle(toUrlHost(context, url))
                    .setMessage(defMessage)
                    .setPositiveButton(R.string.OK, new DismissClickListener()).create();
        }
    }

    /**
     * Replaces the WebView's own JavaScript alert with ErrorDialogFragment, titled with the page's
     * protocol and host.
     */
    public class AlertWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            DebugLog.logEnter();
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(url, message);
            dialog.show(getFragmentManager(), "JsAlert");
            // The result is confirmed right after showing the dialog, so the page's script
            // continues at once instead of waiting for the user to press OK; returning true stops
            // the WebView from showing its default alert.
            result.confirm();
            DebugLog.logExit();

            return true;
        }
    }

    public class UrlWebViewClient extends WebViewClient {
        /**
         * Skips the call when the fragment is detached and getActivity returns null.
         */
        private void hideProgressBar() {
            Activity activity = getActivity();
            if (null != activity) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
        }

        /**
         * An empty title means unhandled URLs load in place; a non-empty title sends them to
         * Br0100 instead.
         */
        private String pageTitle = "";
        /**
         * Boxed Boolean, defaulting to false; it gates both analytics events in
         * shouldOverrideUrlLoading.
         */
        private Boolean trackExternalLinks = false;

        public void setPageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
        }

        public void setTrackExternalLinks(boolean trackExternal) {
            this.trackExternalLinks = trackExternal;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.logEnter();
            super.onPageFinished(view, url);
            hideProgressBar();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.logEnter();
            super.onPageStarted(view, url, favicon);
            Activity activity = getActivity();
            if (null != activity) {
                activity.setProgressBarIndeterminateVisibility(true);
            }
        }

        /**
         * Any load error clears the progress indicator so it does not spin forever; nothing else
         * is shown to the user.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.logEnter();
            hideProgressBar();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logEnter();
            DebugLog.logInfo(url);

            // WebView keep
            webView = view;

            boolean result = false;
            if (url != null && view != null) {
                BaseCommActivity activity = getBaseActivity();

                // Stays 0 for every external intent except the contact picker, whose 10004
                // onActivityResult checks for.
                int requestCode = 0;
                Intent externalIntent = null;

                // The hit type describes what was last tapped, not the URL, so a tapped phone or
                // mail link goes to ACTION_DIAL or ACTION_SENDTO with the URL passed through
                // unchanged.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                int hitType = hitTestResult != null ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE;

                switch (hitType) {
                    case WebView.HitTestResult.PHONE_TYPE:
                        externalIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        externalIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        break;
                    default:
                        if (url.startsWith("jibunmain://webview/tp-0400/")) {
                            result = true;

                            // Everything after the prefix becomes the id, including any query
                            // string.
                            String id = url.replaceFirst("jibunmain://webview/tp-0400/", "");

                            Ib0200.startForUrl(activity, id, 10001);
                        } else if (url.startsWith("jibunmain://direct")) {
                            result = true;
                            // For a URL whose host is "direct", the path holds the transaction id:
                            // "/123" becomes "123" after removing the first slash, and an empty
                            // path becomes null.
                            Uri uri = Uri.parse(url);
                            String segment = uri.getPath();
                            if (segment != null) {
                                segment = segment.replaceFirst("/", "");
                            }
                            final String connectTxnId = segment == null ? null :
                                    (TextUtils.isEmpty(segment) ? null : segment);
                            DebugLog.logInfo("Direct login parameter = " + connectTxnId);

                            // With card info the id goes straight to Ib0200; without it the id is
                            // parked in pendingPath and the login screen opens with task type 2.
                            if (SessionChecker.isCardInfoAvailable()) {
                                Ib0200.startForTxn(activity, connectTxnId, 10001);
                            } else {
                                pendingPath = connectTxnId;
                                Intent lo0150 = new Intent(getActivity(), Lo0150.class);
                                lo0150.putExtra("KEY_TASK_TYPE", 2);
                                activity.startActivityForResultWithPageTran(lo0150, 82, 1);
                            }
                        } else if (url.startsWith("jibunmain://transaction")) {
                            result = true;

                            Ta0000.start(activity, "BR0100", 500);
                        } else if (url.startsWith("jibunmain://ply")) {
                            result = true;

                            Mm0100.start(activity, 1100);
                        } else if (url.startsWith("jibunmain://notificationset")) {
                            result = true;

                            activity.startActivityForResult(new Intent(getActivity(), Pn0300.class), 403);
                        } else if (url.startsWith("jibunmain://aiforeigncurrency")) {
                            // Builds the action dialog, shows it and halts the page load, since
                            // this URL is a trigger rather than a page.
                            result =true;
                            showActionDialog();
                            dialog.show();
                            view.stopLoading();
                        } else if (url.startsWith("jibunmain://")) {
                            result = true;

                            // Same login-or-continue split as the direct branch, but with no
                            // transaction id.
                            if (SessionChecker.isCardInfoAvailable()) {
                                Ib0200.startForTxn(activity, null, 10001);
                            } else {
                                pendingPath = null;
                                Intent lo0150 = new Intent(getActivity(), Lo0150.class);
                                lo0150.putExtra("KEY_TASK_TYPE", 2);
                                activity.startActivityForResultWithPageTran(lo0150, 82, 1);
                            }
                        } else if (url.startsWith("calladdressbook://")) {
                            // Opens the contact picker; the chosen contact returns through
                            // onActivityResult under request code 10004.
                            externalIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            requestCode = 10004;
                        } else if (url.startsWith("line://")) {
                            externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            externalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (url.startsWith("auwallet://")) {
                            externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            externalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (AppState.getHelper().opensOutside(url)) {
                            externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            externalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (trackExternalLinks) {
                                AnalyticsTracker.trackEvent(BaseFragment.this.getActivity(),
                                        getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                                        getString(R.string.GA_ACTION_TAP),
                                        getString(R.string.GA_LABEL_SITE_MK0300));
                            }
                        }
                        break;
                }

                if (externalIntent != null) {
                    try {
                        // Both success and a missing handler count as handled; on failure an error
                        // toast replaces the launch.
                        activity.startActivityForResult(externalIntent, requestCode);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        ErrorToast.showError(activity.getApplicationContext());
                        result = true;
                    } finally {
                        // the auwallet scheme always closes this screen
                        if (url.startsWith("auwallet://")) {
                            // Runs in finally, so the host activity finishes with result 80
                            // whether or not the wallet app could be started.
                            activity.setResult(80);
                            activity.finish();
                        }
                    }
                }
            }

            if (!result) {
                // With an empty title the default WebViewClient answers false, so the WebView
                // loads the URL itself.
                if (pageTitle.length() == 0) {
                    // リンクを開く
                    result = super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (trackExternalLinks) {
                        AnalyticsTracker.trackEvent(BaseFragment.this.getActivity(),
                                getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                                getString(R.string.GA_ACTION_TAP),
                                getString(R.string.GA_LABEL_SITE_MK0300));
                    }

                    // Every URL not claimed above opens in the Br0100 screen with the page title;
                    // true is passed as its tracking flag regardless of trackExternalLinks.
                    Br0100.launch(getActivity(), pageTitle,
                            url, true, 10001);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Uses an empty title, so links not claimed by the custom handlers load inside the same
     * WebView.
     */
    protected void setupWebView(WebView webView) {
        setupWebView(webView, "");
    }

    protected void setupWebView(WebView webView, String title) {
        // Clears the cache including disk files before configuring, so each setup starts without
        // stored pages.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // Keeps the WebView's default user agent and appends the app-specific part after a single
        // space.
        settings.setUserAgentString(ua + " "+ UserAgentHelper.buildUserAgent(getContext()));
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        // JavaScript is on, but scripts cannot open new windows and multiple windows are off, so
        // pages stay in this one WebView.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        UrlWebViewClient client = new UrlWebViewClient();
        client.setPageTitle(title);
        webView.setWebViewClient(client);

        webView.setWebChromeClient(new AlertWebChromeClient());

    }

    /**
     * Same setup as the two-argument form, plus the flag that turns on analytics for external link
     * taps.
     */
    protected void setupWebView(WebView webView, String title, boolean trackExternalLinks) {
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + " "+ UserAgentHelper.buildUserAgent(getContext()));
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        UrlWebViewClient client = new UrlWebViewClient();
        client.setPageTitle(title);
        client.setTrackExternalLinks(trackExternalLinks);
        webView.setWebViewClient(client);

        webView.setWebChromeClient(new AlertWebChromeClient());

    }

    /**
     * Null or empty URLs are ignored; a URL no installed app can handle shows an error toast
     * instead of throwing.
     */
    protected void openExternalUrl(String url) {
        DebugLog.logEnter();
        if (url != null && !url.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErrorToast.showError(getContext());
            }
        }
    }

    /**
     * The app helper decides: URLs it marks as outside go to another app, all others open in
     * Br0100 with the given title and tracking flag.
     */
    protected void openUrl(String url, String title, boolean trackExternalLinks) {
        if (AppState.getHelper().opensOutside(url)) {
            openExternalUrl(url);
        } else {
            Br0100.launch(getActivity(), title, url, trackExternalLinks, 10001);
        }
    }

    /**
     * Does nothing for a null or empty list. The list is copied into an int array because the
     * intent extra takes primitives, and, unlike the single call, the request code is always 900.
     * As with startCommActivity, nothing starts unless RequestStatus reports -1.
     */
    protected void startBatchCommActivity(List<Integer> ifIdList, Bundle param, boolean onErrorResume, boolean onConnectDialog, boolean onAbsoluteError) {
        DebugLog.logEnter();
        if (ifIdList == null || ifIdList.size() <= 0) {
            return;
        }

        int comStatus = RequestStatus.getStatus();

        int[] ifIdArray = new int[ifIdList.size()];
        for (int i = 0; i < ifIdList.size(); i++) {
            ifIdArray[i] = ifIdList.get(i);
        }

        if (comStatus == -1) {
            Context context = getActivity().getApplicationContext();
            Intent intent = new Intent(context, BatchCommActivity.class);
            if (param != null) {
                intent.putExtras(param);
            }
            intent.putExtra("IF_ID", ifIdArray);
            intent.putExtra("ON_ERROR_RESUME", onErrorResume);
            intent.putExtra("ON_CONNECT_DIALOG", onConnectDialog);
            intent.putExtra("ON_ABSOLUTE_ERROR", onAbsoluteError);

            startActivityForResult(intent, 900);
        }
    }

    /**
     * Reads versionName from the package manager; returns an empty string if the package cannot be
     * found.
     */
    protected String getAppVersionName() {
        DebugLog.logEnter();
        String versionName = "";
        PackageManager packageManager;
        PackageInfo packageInfo;
        try {
            Context context = AppState.getAppContext();
            packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NOOP
        }
        return versionName;
    }

    /**
     * Stores the animation in the PageTran extra and applies the enter transition after the start
     * call, using the same anim value.
     */
    public void startActivityWithPage(Intent intent, int anim) {
        intent.putExtra("PageTran", anim);
        startActivity(intent);

        ActivityTransition.overrideEnterTransition(getBaseActivity(), anim);
    }

    /**
     * Same as startActivityWithPage but with a result; the requestCode comes back through
     * onActivityResult.
     */
    public void startActivityWithPageForResult(Intent intent, int requestCode, int anim) {
        intent.putExtra("PageTran", anim);
        startActivityForResult(intent, requestCode);

        ActivityTransition.overrideEnterTransition(getBaseActivity(), anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picker result: with one or more numbers the user chooses one; a contact without
        // numbers shows notice 2004/211 instead.
        if (10004 == requestCode) {
            if (Activity.RESULT_OK == resultCode){
                String[] numbers = getContactPhoneNumbers(data);
                int length = numbers.length;

                if (length > 0) {
                    showPhoneNumberPicker(numbers);
                } else {
                    NoticeDialogFragment.newInstance(2004, 211).show(
                            getActivity().getFragmentManager(), "BASE_FA");
                }
            }
        }
        // These result codes are passed up to the host activity, which then finishes, so a chain
        // of screens closes together; 80 is the same code the wallet branch sets.
        if (resultCode == 2 || resultCode == 80 ||
                resultCode == 9301 || resultCode == 9601) {
            Activity activity = getActivity();
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /**
     * Each choice strips every non-digit before calling the page's SetMobileNo, e.g.
     * "090-1234-5678" is sent as "09012345678". Relies on webView having been stored by the URL
     * intercept that opened the picker.
     */
    private void showPhoneNumberPicker(String[] numbers) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        DialogInterface.OnKeyListener listener = new BaseActivity.SearchKeyBlocker();
        ab.setOnKeyListener(listener);
        ab.setItems(numbers, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                String tel = "javascript:SetMobileNo('" + numbers[which].replaceAll("\\D","") + "')";
                webView.loadUrl(tel);
            }
        });
        ab.setCustomTitle(View.inflate(getContext(), R.layout.ad0100_title, null));
        ab.create().show();
    }

    /**
     * Looks up the picked contact's _ID and HAS_PHONE_NUMBER, then, if the flag is above 0, reads
     * every phone row with that CONTACT_ID. Returns an empty array when the contact row is missing
     * or has no numbers, and the caller treats that as the no-number case.
     */
    private String[] getContactPhoneNumbers(Intent data){
        String phoneNumber ;
        String id;
        ArrayList<String> array = new ArrayList<String>();
        Cursor cursor;
        Cursor phoneCursor;
        ContentResolver resolver = getContext().getContentResolver();

        Uri uri = data.getData();
        cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ", new String[]{id}, null);
                while (phoneCursor.moveToNext()){
                    phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    array.add(phoneNumber);
                }
                // The phone cursor is closed only inside this branch, the only place it is opened.
                phoneCursor.close();
            }
        }
        cursor.close();
        return array.toArray(new String[array.size()]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // The exception reporter is installed before the menu host is built, on every fragment
        // creation.
        AnalyticsTracker.installExceptionReporter(getActivity());
        navigator = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return null;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return screenLogger;
            }

            @Override
            public Fragment getFragment() {
                return null;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh history on each resume, so launches from the action dialog always promote into
        // the current one.
        screenLogger = new MenuHistory(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view must be focusable and focused to receive key events, otherwise the back key
        // handler below never runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ACTION_DOWN of the back key is consumed and opens the exit dialog; the
                // matching ACTION_UP and all other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getBaseActivity().showExitDialog();
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    /**
     * A feature counts as on when its setting is null or anything other than "none", so an unset
     * setting enables it.
     */
    private static boolean isFeatureEnabled(int featureId) {
        DebugLog.logEnter();
        String mode = AppState.getLifecycleManager().getSetting(featureId, 0);
        return (mode == null) || !mode.equals("none");
    }

    /**
     * Builds but does not show the dialog; the caller must call dialog.show() afterwards, as the
     * URL handler does. Each button launches its screen and then dismisses, ignoring
     * IllegalArgumentException if the window is already gone.
     */
    private void showActionDialog() {
        final BaseCommActivity activity = getBaseActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(R.layout.cm0500, null);

        dialogContent.findViewById(R.id.CM0500_BUTTON_CH).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByType("CH");
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // ignore failure to dismiss
                }
            }
        });

        dialogContent.findViewById(R.id.CM0500_BUTTON_TD).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByType("TD");
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // ignore failure to dismiss
                }
            }
        });

        dialogContent.findViewById(R.id.CM0500_BUTTON_SD).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByType("SD");
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // ignore failure to dismiss
                }
            }
        });

        // The FDR button area is made visible and wired only when feature 155 is on; otherwise it
        // keeps its layout visibility and has no click handler.
        if (isFeatureEnabled(155)) {
            LinearLayout fdrLayout = (LinearLayout)dialogContent.findViewById(R.id.CM0500_BUTTON_FDR_AREA);
            if (fdrLayout.getVisibility() != View.VISIBLE) {
                fdrLayout.setVisibility(View.VISIBLE);
            }
            dialogContent.findViewById(R.id.CM0500_BUTTON_FDR).setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    DebugLog.logEnter();
                    startFdrTransaction();
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // ignore failure to dismiss
                    }
                }
            });
        }

        // Same pattern for the AIAF button area, gated by feature 188.
        if (isFeatureEnabled(188)) {
            LinearLayout aiForeignCurrencyFrameLayout = (LinearLayout)dialogContent.findViewById(R.id.CM0500_BUTTON_AIAF_AREA);
            if (aiForeignCurrencyFrameLayout.getVisibility() != View.VISIBLE) {
                aiForeignCurrencyFrameLayout.setVisibility(View.VISIBLE);
            }
            dialogContent.findViewById(R.id.CM0500_BUTTON_AIAF).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DebugLog.logEnter();
                    startAiafTransaction();
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // ignore failure to dismiss
                    }
                }
            });
        }

        dialogContent.findViewById(R.id.CM0500_CLOSE_BUTTON).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                DebugLog.logEnter();
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // ignore failure to dismiss
                }
            }
        });

        dialog = new Dialog(activity);

        // Transparent window background and no title so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogContent);
        // dialog takes 80% of the screen width
        int dialogPadding = (int) ((float) getResources().getDisplayMetrics().widthPixels * 0.80f);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogPadding;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Type matching ignores case, and any value other than TD or SD, including CH, opens Tr0300.
     * The screen is promoted in the menu history before launching; this needs onResume to have
     * run, since the history is null until then.
     */
    private void launchTransactionByType(final String type) {
        DebugLog.logEnter();
        MenuHistory navigator = this.navigator.getMenuHistory();

        if("TD".equalsIgnoreCase(type)){
            navigator.promote("TR0400");
            Tr0400.launch(getBaseActivity(), 10001);
        } else if("SD".equalsIgnoreCase(type)){
            navigator.promote("TR0500");
            Tr0500.launch(getBaseActivity(), 10001);
        } else {
            navigator.promote("TR0300");
            Tr0300.launch(getBaseActivity(), 10001);
        }

        DebugLog.logExit();
    }

    /**
     * Promotes TR1600 in the menu history, then starts Tr1600 for a result with 10001 and 2.
     */
    private void startAiafTransaction() {
        DebugLog.logEnter();
        MenuHistory navigator = this.navigator.getMenuHistory();
        navigator.promote("TR1600");
        BaseCommActivity activity = getBaseActivity();
        Tr1600.startForResult(activity, 10001, 2);

        DebugLog.logExit();
    }

    /**
     * Same as the AIAF launch, but for TR1100 and Tr1100.
     */
    private void startFdrTransaction() {
        DebugLog.logEnter();
        MenuHistory navigator = this.navigator.getMenuHistory();
        navigator.promote("TR1100");
        BaseCommActivity activity = getBaseActivity();
        Tr1100.startForResult(activity, 10001, 2);

        DebugLog.logExit();
    }
}
