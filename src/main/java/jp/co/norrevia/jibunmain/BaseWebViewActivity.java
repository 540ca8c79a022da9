package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.norrevia.jibunmain.events.EmptyRecordC;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.SelectionState;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

public abstract class BaseWebViewActivity extends BaseActivity {

    // Bit flags for granted / permanently denied permissions
    private static final int PERMISSION_CAMERA = 1;
    private static final int PERMISSION_WRITE_STORAGE = 2;

    private byte pendingPermissionBits = 0;
    private int permissionRequestKind = 1;
    private static boolean cameraRationaleShown = false;
    private static boolean storageRationaleShown = false;
    private static boolean contactsRationaleShown = false;
    private MenuHost hostProvider;
    private jp.co.norrevia.jibunmain.view.menu.MenuHistory navigator;
    protected String directLoginPath;
    private static boolean settingsReturnPending = false;
    public static String requestUuid ;
    private int pendingNavCode = 0;
    private int failureCount = 0;
    private boolean pendingRetry = false;
    private JsDialogState pendingJsDialog;

    protected abstract WebView getWebView();

    protected void setupWebView() {
        WebView wv = getWebView();

        wv.clearCache(true);

        WebSettings ws = wv.getSettings();
        ws.setUserAgentString((ws.getUserAgentString() + " ")
                + UserAgentHelper.buildUserAgent(this));
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(false);

        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setSupportMultipleWindows(false);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new BaseWebClient());
        wv.setWebChromeClient(new JsAlertChromeClient());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == 80) {
            super.onActivityResult(10001, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 403:
                switch (resultCode) {
                    case 5:
                        break;
                    case 9301:
                        setResult(80);
                        finish();
                        break;
                    default:
                        setResult(resultCode);
                        finish();
                }
                break;
            case 500:
                switch (resultCode) {
                    case 5:
                        setResult(9001);
                        finish();
                        break;
                    case 9402:
                        resumeScreenFlow();
                        break;
                    default:
                        super.onActivityResult(10001, resultCode, data);
                        break;
                }
                break;
            case 501:
                if (resultCode == 5) {
                    setResult(9001);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 502:
                switch (resultCode) {
                    case 5:
                    case 9003:
                        super.onActivityResult(10001, resultCode, data);
                        break;
                    default:
                        setResult(resultCode);
                        finish();
                }
                break;
            case 10001:
                if (resultCode == 5) {
                    setResult(9001);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 13:
                int settingsResultCode = resultCode;
                settingsReturnPending = false;

                if (settingsResultCode == -3 ||
                        settingsResultCode == -2 ||
                        settingsResultCode == -1) {

                    showErrorDialog(requestCode, settingsResultCode);
                } else if (settingsResultCode == 0) {
                    final Intent startSettings = new Intent();
                    startSettings.setFlags(268435456);
                    startSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    startSettings.setData(Uri.fromParts("package", getApplicationContext().getPackageName(),
                            null));
                    getApplicationContext().startActivity(startSettings);
                    setResult(0x2);
                    finish();
                }

                break;
            case 10004:
                if (resultCode == Activity.RESULT_OK) {
                    String[] phones = readContactPhones(data);
                    if (phones.length > 0) {
                        showPhoneNumberPicker(phones);
                    } else {
                        NoticeDialogFragment.newInstance(2003, 211)
                                .show(getFragmentManager(), "BASE_WEB");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClickWebBack(View view) {
        DebugLog.logEnter();

        WebView wv = getWebView();
        if (wv != null) {
            if (wv.canGoBack()) {
                wv.goBack();
            }
        }
        DebugLog.logExit();
    }

    public void onClickWebForward(View view) {
        DebugLog.logEnter();

        WebView wv = getWebView();
        if (wv != null) {
            if (wv.canGoForward()) {
                wv.goForward();
            }
        }
        DebugLog.logExit();
    }

    public void onClickWebReload(View view) {
        DebugLog.logEnter();

        WebView wv = getWebView();
        if (wv != null) {
            wv.reload();
        }
        DebugLog.logExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        if (AppState.isNotReady()) {
            return;
        }
        hostProvider = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return null;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return navigator;
            }

            @Override
            public Fragment getFragment() {
                return null;
            }
        };
    }

    // The hardware back key is consumed on web screens.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }

        switch (permissionRequestKind) {
            case 1:
                byte denialFlags = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals("android.permission.CAMERA")) {
                        if (AndroidUtil.allZero(new int[]{grantResults[i]})) {
                            pendingPermissionBits = (byte) (pendingPermissionBits | PERMISSION_CAMERA);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT < 23) continue;
                            if (!shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                                if (cameraRationaleShown) {
                                    cameraRationaleShown = false;
                                } else {
                                    denialFlags = (byte) (denialFlags | PERMISSION_CAMERA);
                                }
                            }
                        }
                    } else if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        if (AndroidUtil.allZero(new int[]{grantResults[i]})) {
                            pendingPermissionBits = (byte) (pendingPermissionBits | PERMISSION_WRITE_STORAGE);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT < 23) continue;
                            if (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                if (storageRationaleShown) {
                                    storageRationaleShown = false;
                                } else {
                                    denialFlags = (byte) (denialFlags | PERMISSION_WRITE_STORAGE);
                                }
                            }
                        }
                    }
                }
                if (pendingPermissionBits == (PERMISSION_CAMERA | PERMISSION_WRITE_STORAGE)) {
                    startIdentityVerification();
                } else if (denialFlags == (PERMISSION_CAMERA | PERMISSION_WRITE_STORAGE) ||
                        denialFlags == PERMISSION_CAMERA ||
                        denialFlags == PERMISSION_WRITE_STORAGE) {
                    NoticeDialogFragment.newInstance(2003, 159)
                            .show(getFragmentManager(), "BASE_WEB");
                }
                break;
            case 2:
                if (AndroidUtil.allZero(grantResults)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 10004);
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 23) break;
                    if (!shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
                        if (contactsRationaleShown) {
                            contactsRationaleShown = false;
                        } else {
                            NoticeDialogFragment.newInstance(2003, 158)
                                    .show(getFragmentManager(), "BASE_WEB");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Dialog buildDialog(DialogFragment dialogFragment, AlertDialog.Builder builder) {
        NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
        int id_form = frag.getFormId();
        int id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
                id_form, id_diag));

        if (2003 != id_form) {
            return super.buildDialog(dialogFragment, builder);
        }

        if (id_diag == 41) {
            JsDialogState state = getPendingJsDialog();
            String urlText = state.getUrl2();
            try {
                URL parsed = new URL(urlText);
                builder.setTitle(parsed.getProtocol() + "://" + parsed.getHost());
            } catch (MalformedURLException e) {
                builder.setTitle(getString(R.string.ERROR));
            }
            builder.setMessage(state.getMessage());
        }
        return null;
    }

    @Override
    public void onDialogCancelled(DialogFragment dialogFragment) {
        int id_form;
        int id_diag;
        NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;

        id_form = frag.getFormId();
        id_diag = frag.getDiagId();

        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
                id_form, id_diag));

        if (2003 != id_form) {
            super.onDialogCancelled(dialogFragment);
            return;
        }

        if (id_diag == 41) {
            JsDialogState state = getPendingJsDialog();
            DismissConfirmer confirmer = new DismissConfirmer(state);
            confirmer.onDismiss(dialogFragment.getDialog());
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
        NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
        int id_diag;
        int id_form = frag.getFormId();
        id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
                id_form, id_diag));

        if (2003 != id_form) {
            super.onNegativeClick(dialogFragment);
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
        NoticeDialogFragment frag = (NoticeDialogFragment) dialogFragment;
        int id_diag;
        int id_form = frag.getFormId();
        id_diag = frag.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d",
                id_form, id_diag));

        if (2003 != id_form) {
            super.onPositiveClick(dialogFragment);
            return;
        }

        String message = "";
        switch (id_diag) {
            case 41:
                message = String.format("BR0110 ok click");
                DebugLog.logInfo(message);
                break;
            case 211:
                message = String.format("AD0110 ok click");
                DebugLog.logInfo(message);
                break;
            case 159:
                final Intent startSettings = new Intent();
                startSettings.setFlags(268435456);
                startSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                startSettings.setData(Uri.fromParts("package", getApplicationContext().getPackageName(),
                        null));
                getApplicationContext().startActivity(startSettings);
                break;
            case 158:
                settingsReturnPending = true;
                openTimelineCategory(13);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navigator = new MenuHistory(getApplicationContext());

        if (pendingRetry) {
            pendingRetry = false;
            routeResult(1);
        }
    }

    protected class LoginPageClient extends BaseWebClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.logEnter();

            super.onPageFinished(view, url);

            handleUrlPrefixes(url);

            if (view != null && view.canGoBack()) {
                setNavButtonEnabled(0, true);
            } else {
                setNavButtonEnabled(0, false);
            }

            if (view != null && view.canGoForward()) {
                setNavButtonEnabled(1, true);
            } else {
                setNavButtonEnabled(1, false);
            }

            DebugLog.logExit();
        }

        public void handleUrlPrefixes(String url2) {
            if (startsWithAny(url2, AppState.getLifecycleManager().getLoginCrnUrls())) {
                injectLoginCrn();
            }
            if (startsWithAny(url2, AppState.getLifecycleManager().getFaceCertifyUrls())) {
                if (!AccountOpeningStore.isSkippedLiveness(BaseWebViewActivity.this)) {
                    injectFcCertify();
                }
            }
        }

        public void injectLoginCrn() {
            String crn1;
            String crn2;
            if (AppState.getLoginUser() != null && AppState.getLoginUser().getCrn().length() == 10) {
                crn1 = AppState.getLoginUser().getCrn().substring(0, 5);
                crn2 = AppState.getLoginUser().getCrn().substring(5);
            } else {
                crn1 = "";
                crn2 = "";
            }

            if (!crn1.equals("") && !crn2.equals("")) {
                String js = "";
                js += "if (typeof setLoginUserCRN1 === 'function' "
                        + "&& typeof setLoginUserCRN2 === 'function') {";
                js += "setLoginUserCRN1('" + crn1 + "');";
                js += "setLoginUserCRN2('" + crn2 + "');";
                js += "}";

                getWebView().evaluateJavascript(js, null);
            }
        }

        public void injectFcCertify() {
            String js = "";
            js += "if (typeof setAppFcCrtfy === 'function') {";
            js += "setAppFcCrtfy('1');";
            js += "}";

            getWebView().evaluateJavascript(js, null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.logEnter();

            super.onPageStarted(view, url, favicon);
            setNavButtonEnabled(1, false);

            DebugLog.logExit();
        }
    }

    protected void setNavButtonEnabled(int code, boolean enable) {
        DebugLog.logEnter();
        ImageButton image = null;

        switch (code) {
            case 0:
                image = (ImageButton) findViewById(R.id.BUTTON_LEFT);
                if (image != null) {
                    image.setEnabled(enable);
                    image.setImageResource(enable ? R.drawable.cmn_web_back_icon
                            : R.drawable.cmn_web_back_disable_icon);
                }
                break;
            case 1:
                image = (ImageButton) findViewById(R.id.BUTTON_CENTER);
                if (image != null) {
                    image.setEnabled(enable);
                    image.setImageResource(enable ? R.drawable.cmn_web_forward_icon
                            : R.drawable.cmn_web_forward_disable_icon);
                }
                break;
            default:
                DebugLog.logError("Error: Type is not recognized. type = " + code);
                break;
        }

        DebugLog.logExit();
    }

    public class BaseWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.logEnter();

            super.onPageFinished(view, url);
            setProgressBarIndeterminateVisibility(false);

            EmptyRecordC bus = new EmptyRecordC();
            EventBus.getDefault().post(bus);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.logEnter();

            super.onPageStarted(view, url, favicon);
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            DebugLog.logEnter();

            setProgressBarIndeterminateVisibility(false);

            EmptyRecordC bus = new EmptyRecordC();
            EventBus.getDefault().post(bus);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logEnter();
            DebugLog.logInfo(url);
            boolean handled = false;

            if (url != null && view != null) {
                view.getContext();

                WebView.HitTestResult result = view.getHitTestResult();
                int hitType = (result != null ? result.getType() : 0);
                Intent intent = null;
                int handleCode = 0;
                switch (hitType) {
                    case WebView.HitTestResult.PHONE_TYPE:
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        break;
                    default:
                        if (url.startsWith("jibunmain://webview/tp-0400/")) {
                            String transactionId = url.replaceFirst(
                                    "jibunmain://webview/tp-0400/", "");
                            handled = true;
                            Ib0200.startForUrl(
                                    BaseWebViewActivity.this, transactionId,
                                    10002);

                        } else if (url.startsWith("jibunmain://direct")) {
                            String routeName = Uri.parse(url).getPath();
                            if (routeName != null) {
                                routeName = routeName.replaceFirst("/", "");
                            }
                            if (TextUtils.isEmpty(routeName)) {
                                routeName = null;
                            }
                            DebugLog.logInfo("Direct login parameter = " + routeName);
                            handled = true;
                            if (hasUserCredentials()) {
                                Ib0200.startForTxn(BaseWebViewActivity.this, routeName,
                                        10001);
                            } else {
                                directLoginPath = routeName;
                                Intent t0800 = new Intent(BaseWebViewActivity.this, Lo0150.class);
                                t0800.putExtra("KEY_TASK_TYPE", 2);
                                startActivityForResultWithPageTran(t0800, 82,
                                        1);
                            }

                        } else if (url.startsWith("jibunmain://transactionset")) {
                            handled = true;
                            Intent intent2t = new Intent(getApplicationContext(), Ta0200.class);
                            startActivityForResultWithPageTran(intent2t,
                                    502, 2);
                        } else if (url.startsWith("jibunmain://transaction")) {
                            handled = true;
                            Ta0000.start(BaseWebViewActivity.this, "BR0100",
                                    500);

                        } else if (url.startsWith("jibunmain://ply")) {
                            handled = true;
                            Mm0100.start(BaseWebViewActivity.this, 1100);

                        } else if (url.startsWith("jibunmain://notificationset")) {
                            handled = true;
                            Pn0300.launch(BaseWebViewActivity.this, 403);

                        } else if (url.startsWith("jibunmain://aiforeigncurrency")) {
                            handled = true;
                            showTransactionChoiceDialog();
                            fallbackDialog.show();
                            view.stopLoading();
                        } else if (url.startsWith("jibunmain://auIDregistInfoscr00")) {
                            int start_tran_id = url.indexOf("RequestID=");
                            int start_serial = url.indexOf("&req_param1=");
                            int start_sid = url.indexOf("&req_param2=");
                            Ao0200.requestId2 = url.substring(start_tran_id + 10, start_serial);

                            Ao0200.pendingKey = url.substring(start_serial + 12, start_sid);

                            Ao0200.attrInfoHash = url.substring(start_sid + 12, url.length());

                            setResult(0);
                            finish();
                            handled = true;
                        } else if (url.startsWith("jibunmain://auIDregistInfotop")) {
                            setResult(1);
                            finish();
                            handled = true;

                        } else if (url.startsWith("jibunmain://VerifyIdentity")) {
                            requestCameraAndStoragePermissions();

                            handled = true;
                        } else if (url.startsWith("jibunmain://")) {
                            handled = true;
                            if (hasUserCredentials()) {
                                Ib0200.startForTxn(BaseWebViewActivity.this, null,
                                        10001);
                            } else {
                                directLoginPath = null;
                                Intent t0800 = new Intent(BaseWebViewActivity.this, Lo0150.class);
                                t0800.putExtra("KEY_TASK_TYPE", 2);
                                startActivityForResultWithPageTran(t0800, 82,
                                        1);
                            }

                        } else if (url.startsWith("calladdressbook://")) {
                            handled = true;
                            if (AndroidUtil.hasPermission("android.permission.READ_CONTACTS")) {
                                intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                handleCode = 10004;
                            } else {
                                permissionRequestKind = 2;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                        contactsRationaleShown = true;
                                        requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 1);
                                    } else {
                                        requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 1);
                                    }
                                }
                                handleCode = 0;
                            }
                        } else if (url.startsWith("line://")) {
                            handled = true;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (url.startsWith("auwallet://")) {
                            handled = true;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (AppState.getLifecycleManager().isExternalUrl(url)) {
                            handled = true;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                }

                if (intent != null) {
                    try {
                        startActivityForResult(intent, handleCode);
                        handled = true;
                    } catch (ActivityNotFoundException anf) {
                        ErrorToast.showError(getApplicationContext());
                        handled = true;
                    } finally {
                        // Handing off to the wallet app closes this screen.
                        if (url.startsWith("auwallet://")) {
                            setResult(80);
                            finish();
                        }
                    }
                }

            }

            if (!handled) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return handled;
        }

        public void requestCameraAndStoragePermissions() {
            boolean hasCamera = AndroidUtil.hasPermission(Manifest.permission.CAMERA);
            boolean hasStorage = AndroidUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCamera && hasStorage) {
                startIdentityVerification();
                return;
            }

            permissionRequestKind = 1;
            if (android.os.Build.VERSION.SDK_INT < 23) {
                return;
            }

            pendingPermissionBits = 0;
            boolean hasCam = AndroidUtil.hasPermission(Manifest.permission.CAMERA);
            if (hasCam) {
                pendingPermissionBits = (byte) (pendingPermissionBits | PERMISSION_CAMERA);
            }
            boolean hasStorage2 = AndroidUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStorage2) {
                pendingPermissionBits = (byte) (pendingPermissionBits | PERMISSION_WRITE_STORAGE);
            }
            final String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (shouldShowRequestPermissionRationale(permissions[0])
                    && shouldShowRequestPermissionRationale(permissions[1])) {
                cameraRationaleShown = true;
                storageRationaleShown = true;
            } else {
                if (shouldShowRequestPermissionRationale(permissions[1])) {
                    if (pendingPermissionBits == 0) {
                        NoticeDialogFragment
                                .newInstance(2003, 159)
                                .show(getFragmentManager(), "BASE_WEB");
                        return;
                    } else {
                        storageRationaleShown = true;
                    }
                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    if (pendingPermissionBits == 0) {
                        NoticeDialogFragment
                                .newInstance(2003, 159)
                                .show(getFragmentManager(), "BASE_WEB");
                        return;
                    } else {
                        cameraRationaleShown = true;
                    }
                }
            }
            requestPermissions(permissions, 1);
        }

    }

    public class JsAlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
            DebugLog.logEnter();

            JsDialogState state = new JsDialogState(view, url, message, jsResult);
            setPendingJsDialog(state);

            NoticeDialogFragment.newInstance(2003, 41)
                    .show(getFragmentManager(), "BASE_WEB");

            return true;
        }
    }

    private static class JsDialogState {
        private String url;
        private String message;
        private JsResult jsResult;

        public JsDialogState(WebView webView, String url, String message, JsResult jsResult) {
            this.url = url;
            this.message = message;
            this.jsResult = jsResult;
        }

        public String getMessage() {
            return message;
        }

        public JsResult getJsResult() {
            return jsResult;
        }

        public String getUrl2() {
            return url;
        }

    }

    private static class DismissConfirmer implements DialogInterface.OnDismissListener {
        private final JsDialogState dialogState;

        private DismissConfirmer(JsDialogState dialogState) {
            this.dialogState = dialogState;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            DebugLog.logEnter();
            dialogState.getJsResult().confirm();
        }
    }

    private void setPendingJsDialog(JsDialogState state) {
        pendingJsDialog = state;
    }

    private JsDialogState getPendingJsDialog() {
        return pendingJsDialog;
    }

    private void showPhoneNumberPicker(final String[] phones) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener(new SearchKeyBlocker());
        builder.setItems(phones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = phones[which];
                String digits = selected.replaceAll("\\D", "");
                getWebView().loadUrl("javascript:SetMobileNo('" + digits + "')");
            }
        });
        View titleView = View.inflate(this, R.layout.ad0100_title, null);
        builder.setCustomTitle(titleView);
        builder.create().show();
    }

    @Override
    protected boolean isNetworkConnected() {
        DebugLog.logEnter();

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean startsWithAny(String text, ArrayList<String> prefixes) {
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private String[] readContactPhones(Intent data) {
        ArrayList<String> phones = new ArrayList<String>();
        ContentResolver resolver = this.getContentResolver();
        Cursor contactsCursor = resolver.query(data.getData(), new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        }, null, null, null);

        if (contactsCursor.moveToFirst()) {
            String contactId = contactsCursor.getString(contactsCursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            if (contactsCursor.getInt(contactsCursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                Cursor phoneCursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                        new String[]{contactId}, null);

                while (phoneCursor.moveToNext()) {
                    phones.add(phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phoneCursor.close();
            }
        }
        contactsCursor.close();
        return phones.toArray(new String[phones.size()]);
    }

    private void launchTransactionByCode(String code) {
        DebugLog.logEnter();
        MenuHistory nav = hostProvider.getMenuHistory();
        if ("TD".equalsIgnoreCase(code)) {
            nav.promote("TR0400");
            Tr0400.launch(this, 10001);
        } else if ("SD".equalsIgnoreCase(code)) {
            nav.promote("TR0500");
            Tr0500.launch(this, 10001);
        } else {
            nav.promote("TR0300");
            Tr0300.launch(this, 10001);
        }
        DebugLog.logExit();
    }

    private static boolean isFeatureEnabled(int featureId) {
        DebugLog.logEnter();
        String featureValue = AppState.getLifecycleManager().getValue(featureId, 0);
        return featureValue == null || !featureValue.equals("none");
    }

    private void showTransactionChoiceDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.cm0500, null);
        View requestBtn = dialogView.findViewById(R.id.CM0500_BUTTON_CH);

        requestBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByCode("CH");
                try {
                    fallbackDialog.dismiss();
                } catch (IllegalArgumentException exc) {
                }
            }
        });

        View transferBtn = dialogView.findViewById(R.id.CM0500_BUTTON_TD);

        transferBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByCode("TD");
                try {
                    fallbackDialog.dismiss();
                } catch (IllegalArgumentException exc) {
                }
            }
        });

        View sayonaraBtn = dialogView.findViewById(R.id.CM0500_BUTTON_SD);

        sayonaraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                launchTransactionByCode("SD");
                try {
                    fallbackDialog.dismiss();
                } catch (IllegalArgumentException exc) {
                }
            }
        });

        View fdBtn;
        if (isFeatureEnabled(155)) {
            LinearLayout fdArea = (LinearLayout) dialogView.findViewById(R.id.CM0500_BUTTON_FDR_AREA);
            if (fdArea.getVisibility() != View.VISIBLE) {
                fdArea.setVisibility(View.VISIBLE);
            }

            fdBtn = dialogView.findViewById(R.id.CM0500_BUTTON_FDR);

            fdBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLog.logEnter();
                    startFdrFlow();
                    try {
                        fallbackDialog.dismiss();
                    } catch (IllegalArgumentException exc) {
                    }
                }
            });
        }

        if (isFeatureEnabled(188)) {
            LinearLayout aiAfArea = (LinearLayout) dialogView.findViewById(R.id.CM0500_BUTTON_AIAF_AREA);
            if (aiAfArea.getVisibility() != View.VISIBLE) {
                aiAfArea.setVisibility(View.VISIBLE);
            }

            View aiafBtn = dialogView.findViewById(R.id.CM0500_BUTTON_AIAF);

            aiafBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLog.logEnter();
                    startAiafFlow();
                    try {
                        fallbackDialog.dismiss();
                    } catch (IllegalArgumentException exc) {
                    }
                }
            });
        }

        View cancelBtn = dialogView.findViewById(R.id.CM0500_CLOSE_BUTTON);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                try {
                    fallbackDialog.dismiss();
                } catch (IllegalArgumentException exc) {
                }
            }
        });

        fallbackDialog = new Dialog(this);
        fallbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        fallbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fallbackDialog.setContentView(dialogView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.8f);

        final WindowManager.LayoutParams params = fallbackDialog.getWindow().getAttributes();
        params.width = width;
        fallbackDialog.getWindow().setAttributes(params);
    }

    private void startAiafFlow() {
        DebugLog.logEnter();
        hostProvider.getMenuHistory().promote("TR1600");
        Tr1600.startForResult(this, 10001, 0x2);
        DebugLog.logExit();
    }

    private void startFdrFlow() {
        DebugLog.logEnter();
        hostProvider.getMenuHistory().promote("TR1100");
        Tr1100.startForResult(this, 10001, 0x2);
        DebugLog.logExit();
    }

    private void startKycFlow() {
        DebugLog.logEnter();
        String appNo = AccountOpeningStore.getAppNo(this);
        Bundle params = new Bundle();
        params.putString("KYC_APP_NO", appNo);
        startCommActivity(1878, params);
    }

    public void routeResult(int resultCode) {
        SelectionState state = AppState.getRepository();
        int actionIndex = state.getIndex();

        pendingNavCode = 0;
        boolean selected = state.isSelected();
        String outcomeText = "";

        if ((actionIndex == 200) &&
                selected && (resultCode == 0)) {
            outcomeText = getString(R.string.BR0120_MESSAGE_1);
            pendingNavCode = 1;
            failureCount = 0;
        } else if (((actionIndex == 200) &&
                !selected) || (resultCode == 1)) {
            outcomeText = getString(R.string.BR0120_MESSAGE_2);
            failureCount = failureCount + 1;
        } else {
            pendingNavCode = 9;
            failureCount = 0;
        }

        if ((failureCount >= 3) || (resultCode == 2)) {
            pendingNavCode = 9;
            failureCount = 0;
            outcomeText = getString(R.string.BR0120_MESSAGE_3);
        }

        if ((actionIndex != 200) && (resultCode != 1) &&
                (resultCode != 2)) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.AO_INPUT_ERROR_DIALOG_TITLE))
                    .setMessage(getString(R.string.Cm0110_ERROR_MSG))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (pendingNavCode != 0) {
                                injectRemindSkip(pendingNavCode);
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pendingNavCode != 0) {
                        injectRemindSkip(pendingNavCode);
                    }
                }
            }).show();
        } else {
            final Dialog confirmDialog = new Dialog(this);
            confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            confirmDialog.setContentView(R.layout.br0120);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;

            final WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
            params.width = width;
            confirmDialog.getWindow().setAttributes(params);
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView info = (TextView) confirmDialog.findViewById(R.id.BR0120_TEXT_INFO);
            info.setText(outcomeText);

            View okButton = confirmDialog.findViewById(R.id.BR0120_TEXT_BUTTON);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pendingNavCode != 0) {
                        injectRemindSkip(pendingNavCode);
                    }
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pendingNavCode != 0) {
                        injectRemindSkip(pendingNavCode);
                    }
                }
            });
            confirmDialog.show();
        }
    }

    public void injectRemindSkip(int navCode) {
        String loadedUrl = getWebView().getUrl();
        if (startsWithAny(loadedUrl, AppState.getLifecycleManager().getRemindSkipUrls())) {
            String js = "";
            js += "if (typeof setAppRmdSkp === 'function') {";
            js += "setAppRmdSkp('" + navCode + "');";
            js += "}";

            getWebView().evaluateJavascript(js, null);
        }
    }

    public void startIdentityVerification() {
        try {

            FidoSDKWrapper fidoSDK = FidoSDKWrapper.getSharedInstance();

            requestUuid = UUID.randomUUID().toString();

            fidoSDK.nonFidoIdentifyWithDocFront(this, "\u0002\u0004", requestUuid,
                    new IVSSuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            AppState.getUiState().clear();
                            startKycFlow();
                        }
                    },
                    new IVSErrorCallback() {
                        @Override
                        public void onError(String error) {
                            AppState.getUiState().clear();
                            pendingRetry = true;
                        }
                    }, "02");
        } catch (FIDOConcurrentAccessException is) {
        }
    }

    public void removeFidoRegistration() {
        try {

            FidoSDKWrapper fidoSDK = FidoSDKWrapper.getSharedInstance();

            fidoSDK.removeDocumentFiles(this, new IVSSuccessCallback() {

                @Override
                public void onSuccess(String result) {
                }
            }, new IVSErrorCallback() {

                @Override
                public void onError(String error) {
                }
            }, "02");
        } catch (FIDOConcurrentAccessException is) {
        }
        try {
            FidoSDKWrapper fidoSDK = FidoSDKWrapper.getSharedInstance();
            fidoSDK.deregister(this, "\u0002\u0004", new IVSSuccessCallback() {

                @Override
                public void onSuccess(String result) {
                }
            }, new IVSErrorCallback() {
                @Override
                public void onError(String error) {
                }
            });
        } catch (FIDOConcurrentAccessException is) {
        }
    }

    protected boolean isSettingsReturnPending() {
        return settingsReturnPending;
    }

    protected void showErrorDialog(int requestCode, final int settingsResultCode) {
        DebugLog.logEnter();

        String title = getString(R.string.ERROR);
        String body = getString(R.string.Cm0110_ERROR_MSG);
        if (settingsResultCode == -3 ||
                settingsResultCode == -2 ||
                settingsResultCode == -1) {
            body = AppState.getResourceLoader().getSubtitle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                handleDialogResult(dialog, requestCode, settingsResultCode);
            }
        });
        final int requestCodeFinal = requestCode;
        final int settingsResultCodeFinal = settingsResultCode;
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                handleDialogResult(dialog, requestCodeFinal, settingsResultCodeFinal);
            }
        });
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlocker());
        builder.show();
    }

    private void handleDialogResult(DialogInterface dialog, int requestCode, final int settingsResultCode) {
        DebugLog.logEnter();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (requestCode == 13) {
            setResult(2);
            finish();
        }
    }
}
