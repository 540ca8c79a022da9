/*
 * Shows the terms of use in a WebView and lets the user go on only after ticking an agreement
 * checkbox. onCreate disables the checkbox. loadTerms then checks connectivity and either loads
 * the terms URL through loadTermsPage or shows an error dialog. The WebView client shows a loading
 * overlay while the page loads, and it re-enables the checkbox once the main page finishes without
 * error. The networkAvailable field is refreshed on each loadTerms call and decides whether the
 * error dialog retries the load or closes the screen and restarts the app. Agreeing goes to Lo0100
 * when a secure data file exists, and otherwise to Rg0200 under request code 101.
 */
package jp.co.norrevia.jibunmain;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * RG0100画面
 */
public class Rg0100 extends BaseActivity {

    //============================================
    // 利用規約へのLoadingView
    //============================================
    private LinearLayout loadingView = null;
    /**
     * Result of the latest connectivity check in loadTerms, read by the error dialog to choose
     * between retrying and exiting; false until loadTerms first runs.
     */
    private boolean networkAvailable = false;

    /**
     * ErrorAlertdialogの表示
     *
     * @param title タイトル
     * @param message メッセージ
     */
    private void showErrorDialog(String title, String message) {
        DebugLog.logEnter();

        // The OK button and cancelling the dialog (it is cancelable, so the back key cancels it)
        // take the same branch, so the dialog never closes without a follow-up action.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DebugLog.logEnter();
                dialog.dismiss();
                // The network was up but the page failed, so this calls loadTerms again, which
                // rechecks connectivity; a new failure shows this dialog again, so retries repeat
                // until the load succeeds or the network drops.
                if(networkAvailable){
                    // ネットワーク状態が正常の場合はエラーを出して終了せず
                    // loadTermsを再実行する
                    loadTerms();
                }else{
                    // Without a network the screen finishes and then asks the ActivityManager to
                    // restart this app's package.
                    finish();
                    // 再起動
                    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    am.restartPackage(getPackageName());
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                dialog.dismiss();
                if(networkAvailable){
                    loadTerms();
                }else{
                    finish();
                    // 再起動
                    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    am.restartPackage(getPackageName());
                }
            }
        });
        //KEYDOWNのCallBack
        builder.setOnKeyListener(new SearchKeyBlocker());
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 同意の状態・ボタンの状態をリセット
     *
     * @param statusChange 同意チェックボックス状態
     */
    private void resetAgreement(boolean statusChange) {
        DebugLog.logEnter();

        // The caller chooses whether the box is enabled, but the box is always left unchecked and
        // the agree button always enabled, so agreement is checked in onClickAgree rather than by
        // disabling the button. Example: onCreate passes false so the box can't be ticked, and
        // onPageFinished later passes true.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBox01);
        checkBox.setEnabled(statusChange);
        checkBox.setChecked(false);
        final Button buttonAgree = (Button) findViewById(R.id.RG0100_BUTTON_AGREE);
        buttonAgree.setEnabled(true);
    }

    /**
     * 利用規約読み込み中の進捗状態表示
     *
     * @param progressing 状態
     */
    private void showLoading(boolean progressing) {
        DebugLog.logEnter();

        // The title bar indicator and the overlay follow the same flag; loadingView must already
        // exist, which callers ensure by checking it for null or by creating it in onPageStarted.
        setProgressBarIndeterminateVisibility(progressing);
        this.loadingView.setVisibility(progressing ? View.VISIBLE : View.GONE);
    }

    /**
     * 利用規約ページを表示
     *
     * @param url 利用規約URL
     */
    private void loadTermsPage(String url) {
        DebugLog.logEnter();

        final WebView webview = (WebView) findViewById(R.id.RG0100_WEBVIEW);
        String userAgent = webview.getSettings().getUserAgentString();
        // The app's own agent string is appended to the WebView's current one after a space, so
        // the server receives both.
        userAgent += " " + UserAgentHelper.buildUserAgent(this);
        webview.getSettings().setUserAgentString(userAgent);
        //キャッシュクリア
        webview.clearCache(true);

        webview.setWebViewClient(new WebViewClient() {

            // メインフレームの読み込み失敗フラグ
            private boolean mainFrameFailed = false;

            //通信エラー表示
            private void showConnectionError() {
                // Hides the overlay if it was ever created, then opens the error dialog, whose
                // buttons use networkAvailable to retry or quit.
                if (loadingView != null) {
                    showLoading(false);
                }
                showErrorDialog(getString(R.string.ERROR), "通信できません。アクセス制限設定や電波状態などをご確認ください。当行のメンテナンス情報などについてはウェブサイトをご覧ください。");
            }

            @Override
            public void onPageFinished(final WebView webview, final String url) {
                DebugLog.logEnter();

                super.onPageFinished(webview, url);

                final String ERROR_PAGE_TITLE = "404 Not Found";
                // A page whose title is exactly "404 Not Found" is treated as a connection failure
                // even though the load itself completed; any other title re-enables the agreement
                // unless the main frame already failed.
                if (webview.getTitle().equals(ERROR_PAGE_TITLE)){
                    showConnectionError();
                }else if (!mainFrameFailed){
                    // Loading Viewを消す
                    if (loadingView != null) {
                        showLoading(false);
                    }
                    resetAgreement(true);
                }
            }

            @Override
            public void onPageStarted(final WebView webview, final String url,
                                      final Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                // The overlay is inflated on the first page start and then reused, so later starts
                // only make it visible.
                if (loadingView == null) {
                    //ロード画面の表示
                    addLoadingOverlay();
                }
                showLoading(true);
            }

            @Override
            public void onReceivedError(final WebView webview,
                                        final WebResourceRequest request, final WebResourceError error) {
                DebugLog.logEnter();
                // Only main-frame failures count; errors for subresources such as images or
                // scripts are ignored, so the terms can still be agreed to.
                if (request.isForMainFrame()) {
                    mainFrameFailed = true;
                    showConnectionError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logEnter();
                DebugLog.logInfo(url);

                if (view == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // The hit test reports what the user last touched, and that type picks the
                // handler; with no result the type stays 0, the value of UNKNOWN_TYPE, and takes
                // the default branch.
                final WebView.HitTestResult result = view.getHitTestResult();
                int hitTestResultType = 0;
                if (result != null) {
                    hitTestResultType = result.getType();
                }

                Intent intent = null;

                // Phone links open the dialer and mail links a compose screen. Anything else opens
                // in an outside app when the helper's opensOutside check passes, or in Br0100 with
                // a title, the URL and the toolbar flag as the string "true". Example: a tapped
                // https link that opensOutside rejects starts Br0100 with that link as URL.
                switch (hitTestResultType) {
                    case WebView.HitTestResult.PHONE_TYPE:
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        break;
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    case WebView.HitTestResult.GEO_TYPE:
                    default:
                        if (AppState.getHelper().opensOutside(url)){
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // アプリ内ブラウザで表示
                            intent = new Intent(getApplicationContext(), Br0100.class);
                            intent.putExtra("TITLE", getString(R.string.RG0100_WEB_TITLE));
                            intent.putExtra("URL", url);
                            intent.putExtra("TOOLBAR", Boolean.toString(true));
                        }
                        break;
                }

                // If no app can handle the intent, such as a phone link on a device with no
                // dialer, an error toast is shown instead of a crash.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ErrorToast.showError(getApplicationContext());
                }

                // Returning true in every case keeps the terms WebView on its page; tapped links
                // never load inside it.
                return true;
            }
        });

        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
    }

    //============================================
    // 利用規約ロード
    //============================================
    private void loadTerms() {
        DebugLog.logEnter();

        // Stored before branching so that the error dialog reached from either branch knows
        // whether a retry makes sense.
        networkAvailable = isNetworkConnected();

        if (networkAvailable) {
            DebugLog.logInfo("NETWORK TRUE");

            String tos = AppState.getLifecycleManager().getUrl(18, 0);

            DebugLog.logInfo("TOS URL : "+tos);
            loadTermsPage(tos);
        } else {
            DebugLog.logInfo("NETWORK FALSE");

            showErrorDialog(getString(R.string.ERROR), "通信できません。アクセス制限設定や電波状態などをご確認ください。当行のメンテナンス情報などについてはウェブサイトをご覧ください。");
        }
    }

    /**
     * ロード画面の表示
     */
    private void addLoadingOverlay() {
        DebugLog.logEnter();

        final LayoutInflater inflater = getLayoutInflater();
        // The cm0100 overlay is added on top of the existing content to fill the screen; the
        // spinner and cancel button are then found through the activity, which works only because
        // the overlay now belongs to its view tree.
        loadingView = (LinearLayout)inflater.inflate(R.layout.cm0100, null);
        addContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        ImageView imageView = (ImageView)findViewById(R.id.CM0100_ANIMATION);
        // Turns the image a full turn about its centre every 1000 ms and repeats without end;
        // hiding the overlay hides it.
        RotateAnimation anim = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(anim);

        Button buttonCancel = (Button)this.findViewById(R.id.CM0100_BUTTON_CANCEL);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
    }

    //============================================
    //
    // Event Handler
    //
    //============================================

    /**
     * Callback for when an activity launched with startActivityForResult() ends.
     *
     * @param requestCode  送信元Activityの識別コード
     * @param resultCode   送信先Activityから送信された処理結果コード
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        DebugLog.logEnter();

        // Request 101 is the Rg0200 launch from onClickAgree. Result 100, which Rg0200 sets from
        // its back handler, keeps this screen open; any other result is passed on to this screen's
        // caller and the screen finishes. The agreement is reset in both cases, so the box must be
        // ticked again.
        switch (requestCode) {
        case 101:
            // Rg0200から戻って来た場合。
            if (resultCode == 100) {
                ;
            } else { // その他の場合は終了
                setResult(resultCode);
                finish();
            }
            resetAgreement(true);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

    /**
     * 同意ボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickAgree(final View view) {
        DebugLog.logEnter();

        final CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBox01);
        // If the box is not ticked, an error dialog appears whose OK does nothing and whose key
        // listener consumes only the search key; nothing else changes.
        if (!checkBox.isChecked()) {
            final String title = getString(R.string.ERROR);
            final String message = getString(R.string.RG0110_MSG01);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    DebugLog.logEnter();
                    ; // Nop
                }
            });
            //KEYDOWNのCallBack
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    DebugLog.logEnter();
                    return (keyCode == KeyEvent.KEYCODE_SEARCH);
                }
            });
            builder.setCancelable(true);
            builder.show();
        } else {
            // If a secure data file already exists, the current version code is stored as
            // registered and the flow goes straight to Lo0100 under request code 80; this screen
            // then finishes and leaves the back stack.
            if (SecureStore.hasDataFile(getApplicationContext())) {
                AppRegistrationStore.setAppRegisteredTcaplVersion(this, BaseActivity.getVersionCode());

                final Intent intent = new Intent(getApplicationContext(), Lo0100.class);
                startActivityForResult(intent, 80);

                finish();
            } else {
                // Rg0200へ。
                final Intent intent = new Intent(getApplicationContext(), Rg0200.class);
                // Otherwise Rg0200 opens on top of this screen, and its result comes back under
                // code 101.
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * 戻るボタン・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickBack(final View view) {
        DebugLog.logEnter();

        finish();
    }

    /**
     * 同意チェックボックス・押下ハンドラ
     *
     * @param view ビュー
     */
    public void onClickCheckBox(final View view) {
        DebugLog.logEnter();

        final CheckBox checkBox = (CheckBox) view;
        checkBox.setChecked(checkBox.isChecked());
    }

    /**
     * 生成
     *
     * @param savedInstanceState 保存されたステータスの情報
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // If the app state is not ready, the home screen opens before any layout is set, so none
        // of the later view lookups run.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("RG0100");
        setContentView(R.layout.rg0100);

        // The checkbox stays disabled until onPageFinished enables it after a successful load.
        resetAgreement(false);

        loadTerms();
    }

    /**
     * キー押下ハンドラ
     *
     * @param keyCode キーコード
     * @param event キーイベント
     * @return このアプリケーションが処理したかどうか
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        DebugLog.logEnter();

        // Back acts like the back button and finishes this screen, search is consumed and ignored,
        // and other keys go to the base class.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                onClickBack(null);
                break;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                ; // Nop
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view each time it comes to the front, including on return from
        // Rg0200.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_RG0100));
    }

}
