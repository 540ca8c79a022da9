/*
 * Shows the terms-of-service web page in a WebView and lets the user agree to it only after the
 * page has loaded. onCreate resets the agreement controls and calls loadTermsOfService, which
 * checks the network and then either loads the terms URL through loadTermsPage or shows the error
 * dialog. The WebViewClient callbacks drive the rest: onPageStarted shows the loading overlay,
 * onReceivedError and the not-found title check show the error dialog, and a clean onPageFinished
 * hides the overlay and enables the checkbox. The checkbox enables the agree button, and agreeing
 * stores the acceptance and finishes with result 5. The back button and back key finish with
 * result 9003. The fields networkAvailable and pageNotFound are shared between these callbacks and
 * the error dialog, which uses them to choose between a retry and exit.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.model.AppConfig;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.ServerUrls;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

/*
 * 利用規約
 */
/**
 * 利用規約確認画面
 *
 */
public class Sa0200 extends BaseActivity {

	/** 読み込み中画面 */
	private LinearLayout termsLayout = null;
	/** ネットワーク利用可能状態 */
	private boolean networkAvailable = false;
	/** Webページ読み込み結果がページ未検出状態 */ 
	private boolean pageNotFound = false;

	/**
	 * Uses the fixed page transition 2.
	 */
	public static void start(Activity self, int requestCode) {
		startWithTransition(self, requestCode, 2);
	}

	/**
	 * Base activities start the screen through their own startActivityForResultWithPageTran. Any
	 * other Activity passes the transition as a "PageTran" extra and applies the enter animation
	 * itself.
	 */
	public static void startWithTransition(Activity self, int requestCode, int pageTran) {
		final Intent intent = new Intent(self.getApplicationContext(), Sa0200.class);
		if (self instanceof BaseActivity) {
			((BaseActivity) self).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		} else if (self instanceof BaseCommActivity){
			((BaseCommActivity) self).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		} else {
			intent.putExtra("PageTran", pageTran);
			self.startActivityForResult(intent, requestCode);
			ActivityTransition.overrideEnterTransition(self, pageTran);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // When the app state is not ready, the user is sent to the home screen and the method
        // returns before any layout is set, so none of the views used below exist.
        if (AppState.isNotReady()) {
        	openHomeScreen();
        	return;
        }

        setScreenId("SA0200");

        setContentView(R.layout.sa0200);

        // Until onPageFinished enables the checkbox, the user cannot agree to terms that have not
        // been shown yet.
        resetAgreement(false);
        loadTermsOfService();
        // Page loading is asynchronous, so this reset runs before any WebView callback can set the
        // flag for the load just started.
        pageNotFound = false;

    }

    /** エラー通知ダイアログ表示
     * @param errTitle  エラータイトル文字列
     * @param errMsg  エラーメッセージ文字列
     */
    private void showErrorDialog(String errTitle, String errMsg) {

    	DebugLog.logEnter();

        AlertDialog.Builder  diag = new AlertDialog.Builder(this);
        diag.setTitle(errTitle);
        diag.setMessage(errMsg);
        diag.setPositiveButton(
                R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.logEnter();
                        dialog.dismiss();
                        // OK retries only if the network was up at the last check and the last
                        // page was not a not-found page. Otherwise it finishes with result 9003
                        // and asks the ActivityManager to restart the package.
                        if (networkAvailable && !pageNotFound) {
                            loadTermsOfService();
                        } else {
                            finishWithResult();
                            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    		am.restartPackage(getPackageName());
                        }
                    }
                });
        diag.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        DebugLog.logEnter();
                        dialog.dismiss();
                        // Cancelling checks only networkAvailable. So cancelling after a not-found
                        // page reloads the terms, while OK in the same case exits.
                        if (networkAvailable) {
                            loadTermsOfService();
                        } else {
                            finishWithResult();
                            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    		am.restartPackage(getPackageName());
                        }
                    }
                });
        diag.setOnKeyListener(new BackKeyListener());
        // Back or cancel closes the dialog through the onCancel listener above rather than leaving
        // it stuck on screen.
        diag.setCancelable(true);
        diag.show();

    }

	/** 約款同意状態リセット処理
	 * @param enabled 約款同意チェックボックス有効フラグ
	 */
	private void resetAgreement(boolean enabled) {
		DebugLog.logEnter();

		// The checkbox is always unchecked and the agree button always disabled, whatever enabled
		// is. Only onClickCheckBox turns the button back on.
		CheckBox checkBox = (CheckBox)findViewById(R.id.CheckBox01);
		checkBox.setEnabled(enabled);
		checkBox.setChecked(false);
		Button button = (Button)findViewById(R.id.SA0200_BUTTON_AGREE);
		button.setEnabled(false);
	}

	/**
	 * プログレスバー表示処理
	 * @param isVisible 表示フラグ
	 */
	private void showProgress(boolean isVisible) {
		DebugLog.logEnter();
		//プログレスバーの表示
		setProgressBarIndeterminateVisibility(isVisible);
		// termsLayout must already exist. onPageStarted creates it before its first call, and the
		// other callers check it for null first.
		if(isVisible){
			//読み込み画面を表示して正常取得を待つ
			termsLayout.setVisibility(View.VISIBLE);
		}else{
			//読み込み画面を消す
			termsLayout.setVisibility(View.GONE);
		}
	}

	/** Webページ読み込み処理 */
	private void loadTermsPage(String url) {
		DebugLog.logEnter();

		final WebView webview = (WebView)findViewById(R.id.SA0200_WEBVIEW);
		WebSettings settings = webview.getSettings();
		// The helper's suffix is appended to the user agent string that is currently set.
		String oldSettings = settings.getUserAgentString();
		settings.setUserAgentString(oldSettings + " " + UserAgentHelper.buildUserAgent(this));

		// Passing true also clears disk-cached files, so each load fetches the terms from the
		// server again.
		webview.clearCache(true);
		// A new client is created for each load, so mainFrameFailed starts false each time.
		// onReceivedError sets that flag, and it stops the success branch in onPageFinished, which
		// still runs after a failed main-frame load.
		webview.setWebViewClient(new WebViewClient(){

			/** メインフレームの読み込み失敗フラグ */
			private boolean mainFrameFailed = false;

			/**電波不安定時やレスポンスが遅い場合などにエラーダイアログを表示する処理
			 *
			 */
			private void showNetworkError() {
				// A failure can arrive before onPageStarted has created the overlay, so there may
				// be nothing to hide.
				if(termsLayout != null){
					//読み込み中表示を消す
					showProgress(false);
				}
				//エラーダイアログの表示
				String errTitle = getString(R.string.ERROR);
				String errMsg = "通信できません。アクセス制限設定や電波状態などをご確認ください" +
						"。当行のメンテナンス情報などについてはウェブサイトをご覧ください。";
				showErrorDialog(errTitle, errMsg);
			}

			@Override
	        //1ページ読み込み後の処理
	        public void onPageFinished(WebView view,String url) {
				DebugLog.logEnter();
	            super.onPageFinished(view, url);
	        	//ページタイトルを取得し正常にロードできたかどうか確認する
	        	String htmlTitle = view.getTitle();
	        	// Not-found is detected by matching the page title exactly against these two
	        	// strings; any other title counts as success unless the main frame failed to load.
	        	// A null title would throw here.
	        	if(htmlTitle.equals("404 Not Found") || htmlTitle.equals("ページが見つかりませんでした"))
	        	{
	        		//404エラーが発生したときの処理
	        		pageNotFound = true;
	        		//エラーダイアログを表示する
	        		showNetworkError();
	        	}else if(!mainFrameFailed){
		        	//正常にページがロードされた
					//読み込み中表示を消す
		        	if(termsLayout != null){
		        		showProgress(false);
		        	}
		        	//同意チェックボックスを有効にする
					resetAgreement(true);
	        	}
	        }
			/**
			 * 1ページ読み込み開始ごとに実行する処理
			 *
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The overlay is inflated and added only once, on the first page start; later
				// starts just show it again through showProgress.
				if(termsLayout == null){
					showLoadingOverlay();
				}
				//プログレスバーを有効にする
				showProgress(true);
				//未検出フラグをリセットする
				pageNotFound = false;
			}

			@Override
			//電波不安定時やレスポンスが遅い場合など
	        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	        	DebugLog.logEnter();
	        	// Errors from images, scripts and other subresources are ignored; only a failed
	        	// main document shows the dialog.
	        	if (request.isForMainFrame()) {
	        		mainFrameFailed = true;
	        		showNetworkError();
	        	}
			}
			
			// Every link inside the terms page is handed to another activity, and the method
			// returns true, so the WebView itself never navigates away from the terms. The
			// hit-test type picks the target: a phone link opens the dialer, a mail link opens
			// SENDTO, and any other link opens either the external browser or the in-app Br0100
			// screen, depending on opensOutside.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.logEnter();
				DebugLog.logInfo(url);
				if(view == null) {
					// view==nullの場合は標準処理に任せる
					return super.shouldOverrideUrlLoading(view, url);
				}
				if(url == null) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				// With no hit-test result the type stays 0 (HitTestResult.UNKNOWN_TYPE), which
				// falls to the default branch.
				int type = 0;
				if(hitTestResult != null) {
					type = hitTestResult.getType();
				}
				Intent intent = null;
				switch(type) {
				case WebView.HitTestResult.PHONE_TYPE: //電話
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					break;
				case WebView.HitTestResult.EMAIL_TYPE: //メール
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					break;
				default:
					AppConfig helper = AppState.getHelper();
					if(helper.opensOutside(url)) {
						// 外部ブラウザで開くURL
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// A new task is needed because the browser is a separate app.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent = new Intent(getApplicationContext(), Br0100.class);
						intent.putExtra("TITLE", getString(R.string.SA0200_WEB_TITLE));
						intent.putExtra("URL", url);
						// The toolbar flag is passed as the string "true", not as a boolean extra.
						intent.putExtra("TOOLBAR", Boolean.toString(true));
					}
				}
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException e) {
					// If no app can handle the intent, a toast is shown, and true is still
					// returned, so the page stays where it is.
					ErrorToast.showError(getApplicationContext());
				}
				return true;
			}
		});
		webview.loadUrl(url);
		settings.setJavaScriptEnabled(true);
	}

	/**
	 * 利用規約を読み込む
	 */
	private void loadTermsOfService() {
		DebugLog.logEnter();
    	//ネットワークチェック処理（利用可能な状態でないとWebViewが正しく機能しない）
		networkAvailable = isNetworkConnected();
        if(networkAvailable){
        	DebugLog.logInfo("NETWORK TRUE");
        	//利用規約のURLを取得して読み込む
        	final ServerUrls info = AppState.getLifecycleManager();
    		String url = info.getUrl(164, 0);
    		DebugLog.logInfo("TOS URL : " + url);
        	loadTermsPage(url);
        } else {
        	DebugLog.logInfo("NETWORK FALSE");
        	//エラーダイアログの表示
 			String errTitle = getString(R.string.ERROR);
 			String errMsg = "通信できません。アクセス制限設定や電波状態などをご確認ください" +
 					"。当行のメンテナンス情報などについてはウェブサイトをご覧ください。";
  	        showErrorDialog(errTitle, errMsg);
        }
	}

	/**
	 * 読み込み中画面を表示する
	 */
	private void showLoadingOverlay() {
		DebugLog.logEnter();

		// The overlay is added on top of the existing content at full size, not in place of it.
		termsLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.cm0100, null);
		addContentView(termsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		//回転処理を行う画像を指定
		ImageView rotateImageView = (ImageView)findViewById(R.id.CM0100_ANIMATION);
		//回転アニメーションの生成
		RotateAnimation rotate = new RotateAnimation(0f, 360f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		//アニメーションの完了時間を設定
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		//アニメーション実行
		rotateImageView.startAnimation(rotate);

		//キャンセルボタンのクリックイベントを無効にする
		final Button cancelButton = (Button)findViewById(R.id.CM0100_BUTTON_CANCEL);
		// The empty listener takes the clicks, so the overlay's cancel button does nothing on this
		// screen.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
			});

	}

	/**
	 * Result 9003 is shared by the back button, the back key and both error-dialog exit paths.
	 */
	public void finishWithResult() {

		DebugLog.logEnter();

		setResult(9003);
		finish();

	}

	public void onClickAgree(View view) {
		DebugLog.logEnter();

		// Acceptance is saved before the result is set, so it persists whatever the caller does
		// with result 5.
		UserConfirmPrefs.setTosAccepted(getApplicationContext(), true);
		setResult(5);
		setPageTran(2);
		finish();

	}

	public void onClickBack(View view) {

		DebugLog.logEnter();
		finishWithResult();

	}

	public void onClickCheckBox(View view) {

		DebugLog.logEnter();
		CheckBox checkBox = (CheckBox)view;
		boolean checked = checkBox.isChecked();
		// By the time this handler runs, the click has already toggled the checkbox; the agree
		// button just follows that state.
		checkBox.setChecked(checked);
		Button button = (Button)findViewById(R.id.SA0200_BUTTON_AGREE);
		button.setEnabled(checked);
	}

	/**
	 * 戻るキーの処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		DebugLog.logEnter();

		boolean result = true;
		switch (keyCode) {
		// The back key finishes with result 9003 instead of the default behaviour. The search key
		// is consumed and ignored, and every other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

}
