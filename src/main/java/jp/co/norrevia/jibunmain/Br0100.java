/*
 * Shows a web page in a WebView screen started for a result, and reports the outcome to the caller
 * through result codes. Callers use launch or launchWithRequestCode, which put the title, URL and
 * an optional toolbar flag into the intent. onCreate reads them, picks a WebViewClient by title in
 * setupWebView, and then POSTs to a configured endpoint, loads the URL directly, or shows an
 * offline notice dialog. Dialogs with form id 40 are handled here and all others go to the
 * superclass. Button and dialog paths end the screen with setResult followed by finish, and an
 * EmptyRecordC event received through EventBus hides the loading overlay.
 */
package jp.co.norrevia.jibunmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.EmptyRecordC;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

/**
 * サービス連携時のウェブビューを表示するクラス。
 */
public class Br0100 extends BaseWebViewActivity {

    public static void launch(
            Activity caller, String title, String url, boolean isToolbarVisible, int requestCode) {
        // Uses a pageTran of 2, which only matters when the caller is a BaseActivity or
        // BaseCommActivity.
        launchWithRequestCode(caller, title, url, isToolbarVisible, requestCode, 2);
    }

    public static void launchWithRequestCode(
            Activity caller, String title, String url, boolean isToolbarVisible, int requestCode, int pageTran) {
        // A null URL starts nothing, so the caller gets no activity result for this request code.
        if (url == null) return;    // URL無しではWEBVIEW起動しない

        Intent callIntent = new Intent(caller.getApplicationContext(), Br0100.class);
        callIntent.putExtra("TITLE", title);
        callIntent.putExtra("URL", url);

        // The extra is written only when the flag is true, with the value "true". onCreate checks
        // only whether the extra is present, so leaving it out is how the toolbar gets hidden.
        if (isToolbarVisible) {
            String toolBarStr = Boolean.toString(isToolbarVisible);
            callIntent.putExtra("TOOLBAR", toolBarStr);
        }

    	// Only the two base activity types receive pageTran. A plain Activity falls back to
    	// startActivityForResult and ignores it.
    	if (caller instanceof BaseActivity) {
    		BaseActivity actCaller = (BaseActivity)caller;
    		actCaller.startActivityForResultWithPageTran(callIntent, requestCode, pageTran);
    	} else if (caller instanceof BaseCommActivity) {
    		BaseCommActivity commCaller = (BaseCommActivity)caller;
    		commCaller.startActivityForResultWithPageTran(callIntent, requestCode, pageTran);
        } else {
            caller.startActivityForResult(callIntent, requestCode);
        }
    }

    /**
     * 起動状態に応じたウェブビューのタイトルを返す。
     */
    public static String getWebViewTitle(String url) {
        // The transaction flag is checked before the wallet-charge flag, so it wins when both are
        // set. When neither is set, the transaction title is returned without calling
        // clearRequest. The url argument has no effect on which title is returned.
        Context context = AppState.getAppContext();
        String title;
        if (St0100.isTransactionRequested()) {
            title = context.getString(R.string.WEBVIEW_TITLE_TRANSACTION);
        } else if (St0100.isWalletChargeRequested()) {
            title = context.getString(R.string.WEBVIEW_TITLE_WALLET_CHARGE);
        } else {
            if (url != null) {
                url.hashCode();
            }
            return context.getString(R.string.WEBVIEW_TITLE_TRANSACTION);
        }
        // Reached only when one of the two request flags matched, so the request is consumed by
        // this call.
        St0100.clearRequest();
        return title;
    }

    /**
     * Returns false for every input, including null and the empty string.
     */
    public static boolean isSpecialUrl(String url) {
        if (url != null && url.length() != 0) {
            url.hashCode();
        }
        return false;
    }

    /**
     * タイトルに応じてウェブビューのクライアントを設定する。
     */
    @Override
    protected void setupWebView() {
        super.setupWebView();
        WebView view = getWebView();
        BaseWebViewActivity.BaseWebClient webClient;
        
        // Both comparisons use string resources, so the title passed at launch must match their
        // text exactly. onCreate sets the title field before it calls setupWebView, which this
        // check depends on. Any other title, including null, gets LoginPageClient.
        if((this.title != null && this.title.equals(getString(R.string.ME0200_TEXT_GIFTEE)))
                || (this.title != null && this.title.equals(getString(R.string.WEBVIEW_TITLE_WALLET_CHARGE)))) {
        	WalletWebViewClient walletClient = new WalletWebViewClient();
        	webClient = walletClient;
        	// onPageFinished passes this activity to AnalyticsTracker, so it must be set before
        	// pages load.
        	walletClient.setActivity(this);
        } else {
	        webClient = new BaseWebViewActivity.LoginPageClient();
        }

        // ウェブビューアクセス時のクライアント設定
        view.setWebViewClient(webClient);
    }
    
    public class WalletWebViewClient extends BaseWebViewActivity.BaseWebClient {
    	/**
    	 * Stays null until setActivity is called. It is used only as the analytics context.
    	 */
    	private Activity activity;

    	public WalletWebViewClient() {
    		super();
    	}

    	void setActivity(Activity activity){
    		this.activity = activity;
    	}
    	
        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.logEnter();
            super.onPageFinished(view, url);

            // Three configured URLs are looked up by number. The handler acts only when the
            // finished URL equals one of them, ignoring case, and a null entry never matches.
            String transactionReady = AppState.getLifecycleManager().getUrl(94);
            String authfailed = AppState.getLifecycleManager().getUrl(96);
            String processing = AppState.getLifecycleManager().getUrl(98);
            if ((transactionReady != null && transactionReady.equalsIgnoreCase(url))
                    || (authfailed != null && authfailed.equalsIgnoreCase(url)) 
                    || (processing != null && processing.equalsIgnoreCase(url))) {
            	
            	String errorMessage = "Exception occured.";
            	boolean succeeded = false;
            	// Failures while reading the account chain or injecting script are caught. A
            	// NullPointerException logs its own message and any other exception logs the
            	// generic one. The page stays loaded in either case.
            	try{
            		String firstId = AppState.getAccountStore().getAccount().getAuthInfo().getFirstId();
            		String secondId = AppState.getAccountStore().getAccount().getAuthInfo().getSecondId();
            		
            		// Calls the page's own SetFirstID and SetSecondID functions with the account's
            		// two auth IDs, as one javascript: URL.
            		getWebView().loadUrl("javascript:SetFirstID('"+firstId+"');" +
            				"javascript:SetSecondID('"+secondId+"');");
            		
            		// The analytics event is sent only for the third of the three URLs.
            		if (processing != null && processing.equalsIgnoreCase(url)) {
            			AnalyticsTracker.trackEvent(activity, 
            					getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
            					getString(R.string.GA_ACTION_TAP),
            					getString(R.string.GA_LABEL_SITE_WALLET_02));
            		}
            		succeeded = true;
                } catch (NullPointerException npe) {
                	errorMessage = "NullPointerException occured.";
                } catch (Exception e) {
                }
            	
            	if (!succeeded) {
            		DebugLog.logInfo(errorMessage);
            	}
            }
            DebugLog.logExit();
        }
    }

    private WebView webView = null;

    @Override
    protected WebView getWebView() {
        // Before setContentView the lookup returns null and the field stays null, so a later call
        // tries the lookup again rather than keeping the null.
        if (webView == null){
            webView = (WebView) findViewById(R.id.BR0100_WEBVIEW);
        }
        return webView;
    }

    /**
     * WEBVIEW表示メイン処理。
     */
    @SuppressLint("SetJavaScriptEnabled") @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);
        
	    // When the app state is not ready, the screen returns early. EventBus registration, layout
	    // and loading are all skipped.
	    if(AppState.isNotReady()){
	    	openHomeScreen();
	    	return; 
	    }

        //イベント受信登録
        EventBus.getDefault().register(this);
        setScreenId(SCREEN_ID);

        //プログレスバー表示
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // requestWindowFeature on the line above must run before setContentView, because Android
        // rejects window feature requests once content has been set.
        setContentView(R.layout.br0100);
        
        setNavButtonEnabled(0, false);
        setNavButtonEnabled(1, false);

        // The keys URL, TITLE and TOOLBAR match the extras written by launchWithRequestCode.
        Intent callIntent = getIntent();

        //WEBVIEWを表示するURLを"URL"から取得
        String url = callIntent.getStringExtra("URL");
        
        //タイトルを指定
        title = callIntent.getStringExtra("TITLE");
        TextView header = (TextView) findViewById(R.id.BR0100_TITLE);
        header.setText(title);

        //toolbar
        String toolBarStr = callIntent.getStringExtra("TOOLBAR");
        LinearLayout toolbar = (LinearLayout) findViewById(R.id.SOFTKEY_WEB_TOOLBAR);
        toolbar.setVisibility( toolBarStr != null ? View.VISIBLE : View.GONE);

        // WEBVIEW設定処理
        setupWebView();
        
        final WebView view = getWebView();

        // getMenuHistory reads webViewController when it is called, so it returns the MenuHistory
        // assigned just below. getActivity and getFragment return null.
        webViewHost = new MenuHost() {
		    @Override
		    public TimelineRootActivity getActivity() { return null; }
		
		    @Override
		    public MenuHistory getMenuHistory() { return webViewController; }

            @Override
            public Fragment getFragment() { return null; }
		};
		webViewController = new MenuHistory(getApplicationContext());

        //ネットワーク接続チェック処理後、WEBVIEW表示処理実行
        if(isNetworkConnected()){
            // webview表示
            
            if (St0100.parseLaunchType(url) == 1) {
                // Launch type 1 POSTs the key that St0100 extracts from the URL, encoded with the
                // platform default charset, to configured URL 97.
                view.postUrl(AppState.getLifecycleManager().getUrl(97), St0100.extractQueryKey(url).getBytes());
            } else if (St0100.parseLaunchType(url) == 3) {
                Date djnow = new Date();
                // The timestamp has 14 date-time digits, a dot and 3 millisecond digits, 18
                // characters in all, and is sent as req_param2.
                String nowts = new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(djnow);
                
                String postData = "fldBaitaiShikibetsu=" + "" + "&access_url=" + "SMARTPHONE" + "&redirect_url=" + "jibunmain://auIDregistInfo" + "&req_param1=" + "01" +  "&req_param2=" + nowts;
                view.postUrl(AppState.getLifecycleManager().getUrl(207), postData.getBytes());
                WebSettings websettings = view.getSettings();
                // JavaScript is turned on only in this branch, after the POST has been issued. The
                // other branches keep whatever settings super.setupWebView applied.
                websettings.setJavaScriptEnabled(true);
            } else {
                // The tutorial check also retitles the screen and promotes the menu entry when the
                // URL matches. The finish-URL check may add the loading overlay before the page
                // load starts.
                showForeignCurrencyTutorial(url);
                handleFinishUrl(url);
                
                view.loadUrl(url);
            }
        } else {
            // ダイアログを表示
            NoticeDialogFragment.newInstance(40, 151).show(getFragmentManager(), "BR0100");
            
	        // While offline, only the title and menu promotion are applied, and no page is loaded.
	        // url must not be null here.
	        launchTransactionByCode(url);
        }
    }

    /**
     * Matches by prefix against configured item 180 at index 0. On a match it promotes the
     * AI_FOREIGN_CURRENCY menu entry and overwrites the header with the AI title, then returns
     * true.
     */
    private boolean launchTransactionByCode(String url) {
    	if(url.startsWith(AppState.getLifecycleManager().getUrlItem(180, 0))){
    		webViewHost.getMenuHistory().promote("AI_FOREIGN_CURRENCY");
    		TextView capTitle = (TextView) findViewById(R.id.BR0100_TITLE);
    		capTitle.setText(getString(R.string.BR0100_WEBVIEWTITLE_AI));
    		return true;
    	}
		return false;
	}

    /**
     * When the URL starts with the configured finish prefix, the card is marked as scanned. The
     * overlay is built only while loadingLayout is null, so repeated matches never add a second
     * overlay.
     */
    private void handleFinishUrl(String url) {
    	String walletFinishURL = AppState.getLifecycleManager().getUrlItem(196, 0);
    	if(url.startsWith(walletFinishURL)){
    		MpCardStatus.setScanned(true);
    		if (loadingLayout == null){
    			// loading表示は初回だけ作成する
    			startAiafFlow();
    		}
    	}
	}

    /**
     * The tutorial runs only when launchTransactionByCode matches and TutorialStore reports that
     * the AI_GAIKA tutorial has not been shown. It is started with request code 1600, which
     * onActivityResult rewrites before passing it to the superclass.
     */
    private void showForeignCurrencyTutorial(String path) {
    	if(launchTransactionByCode(path)){
    		// popupする
    		final String tutKey = "AI_GAIKA";
            boolean shown = TutorialStore.isShown(this, tutKey);
            if(!shown){
            	int flag = -1;
            	SimpleTutorialActivity.startTutorial(
            			this,
            			1600,
            			tutKey,
            			getString(R.string.TUTORIAL_TU0300_TITLE),
            			getString(R.string.TUTORIAL_TU0300_DESC_TOP),
            			getString(R.string.TUTORIAL_TU0300_ISFCYDEPOSIT_DESC),
            			flag,
            			getString(R.string.TUTORIAL_TU0300_BUTTON)
            	);
            }
    	}
	}

    /**
     * Passed to setScreenId in onCreate to identify this screen.
     */
    private static final String SCREEN_ID = "BR0100";
/////////////////////////////////////////////////////////////////////////////////////////
// ローカルフィールド
/////////////////////////////////////////////////////////////////////////////////////////
    private String title = "";
    private LinearLayout loadingLayout = null; //定形waiting制御用レイアウト

    /**
     * Built in onCreate and used by launchTransactionByCode, so that method must not run before
     * onCreate has assigned it.
     */
    private MenuHost webViewHost;
    private MenuHistory webViewController;
	
/////////////////////////////////////////////////////////////////////////////////////////
// イベントハンドラ
/////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so that EmptyRecordC events stop reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 戻るボタンハンドラ。
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        
    	// Result 5 is the normal back result. With the wallet-charge title, the external app is
    	// launched first and the result becomes 80.
    	int result = 5;
    	
    	if(this.title != null && this.title.equals(getString(R.string.WEBVIEW_TITLE_WALLET_CHARGE))) {
            showTransactionChoiceDialog();
	    	result = 80;
        }
        
        setResult(result);
    	this.finish();
    }
    
    /**
     * アプリへ戻るボタンハンドラ。
     * @param view
     */
    public void onClickBackAppli(View view) {
        DebugLog.logEnter();
	    	
    	// Result 101 tells the caller to return to the app.
    	setResult(101);
    	this.finish();
    }

    /**
     * IB終了ボタンハンドラ。
     */
    public void onClickIbEnd(View view) {
        DebugLog.logEnter();
        // The positive button of dialog 84 calls getPendingJsDialog.
        NoticeDialogFragment.newInstance(40, 84).show(getFragmentManager(), "BR0100");
    }
    
    /**
     * TOP画面へ遷移ボタンハンドラ。
     */
    public void onClickTop(View view) {
        DebugLog.logEnter();
    	// Result 7 tells the caller to go to the top screen.
    	setResult(7);
    	this.finish();

    }

    /**
     * 起動した画面からの結果を受け取る。
     * 
     * @param requestCode リクエストコード
     * @param resultCode  リザルトコード
     * @param data       結果データ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Request 13 is the CommActivity started by getPendingJsDialog. While
        // super.isSettingsReturnPending() is true, the result goes to the superclass instead. For
        // example, resultCode -2 shows dialog 152, whose positive button then finishes with 9002
        // or 80. A resultCode of 0 finishes with 2, and any other code is dropped without reaching
        // the superclass.
        if (requestCode == 13) {
            if (!super.isSettingsReturnPending()) {
                int diagId;
                switch (resultCode) {
                case -3:
                    diagId = 153;
                    break;
                case -2:
                    diagId = 152;
                    break;
                case -1:
                    diagId = 151;
                    break;
                case 0:
                    setResult(2);
                    finish();
                    return;
                default:
                    return;
                }
                NoticeDialogFragment.newInstance(40, diagId).show(getFragmentManager(), "BR0100");
                return;
            }
        } else if (requestCode == 1600) {
            // The tutorial's request code is rewritten to 10001 before the result is passed to the
            // superclass.
            requestCode = 10001;
        } else if (requestCode == 1878) {
            // Result -4 selects pageTran 2 and any other result selects 0. The screen then
            // finishes without calling the superclass.
            if (resultCode != -4) {
                setPageTran(0);
            } else {
                setPageTran(2);
            }
            finish();
            return;
        } else if (requestCode == 10002 && (resultCode == 5 || resultCode == 9003)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ダイアログ生成処理。
     */
    @Override
    public Dialog buildDialog(DialogFragment sender, AlertDialog.Builder builder) {
        NoticeDialogFragment dlg = (NoticeDialogFragment) sender;
        int id_form = dlg.getFormId();
        int id_diag = dlg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));

        // For this screen's form id 40, null is returned and the builder is left unused. Other
        // forms are built by the superclass.
        if (40 == id_form /* BR0100 */) {
            return null;
        }
        return super.buildDialog(sender, builder);
    }

    /**
     * ダイアログのPositiveボタン押下時の処理。
     */
    @Override
    public void onPositiveClick(DialogFragment sender) {
        NoticeDialogFragment dlg = (NoticeDialogFragment) sender;
        int id_form = dlg.getFormId();
        int id_diag = dlg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        // For dialogs 151 to 153, the positive button finishes with 9002, or with 80 when user
        // credentials exist. Dialog 84 may start the communication screen.
        if (40 == id_form /* BR0100 */) {
            switch (id_diag) {
            case 151:
            case 152:
            case 153:
            	int result = 9002;
            	
            	if (hasUserCredentials()) {
            		result = 80;
            	}
            	setResult(result);
                finish();
            	break;
            case 84:
            	getPendingJsDialog();
            	break;
        	default:
        		break;
            }
        } else {
            super.onPositiveClick(sender);
        }
    }

    /**
     * ダイアログのキャンセル時の処理。
     */
    @Override
    public void onDialogCancelled(DialogFragment sender) {
        NoticeDialogFragment dlg = (NoticeDialogFragment) sender;
        int id_form = dlg.getFormId();
        int id_diag = dlg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if (40 == id_form /* BR0100 */) {
            switch (id_diag) {
            case 151:
            case 152:
            case 153:
            	// Cancelling dialogs 151 to 153 finishes with 2, or with 80 when user credentials
            	// exist. Any other dialog on form 40 is ignored.
            	int result = 2;
            	
            	if (hasUserCredentials()) {
            		result = 80;
            	}
            	setResult(result);
                finish();
                
            	break;
        	default:
        		break;
            }
        } else {
            super.onDialogCancelled(sender);
        }
    }

    /**
     * ダイアログのNegativeボタン押下時の処理。
     */
    @Override
    public void onNegativeClick(DialogFragment sender) {
        NoticeDialogFragment dlg = (NoticeDialogFragment) sender;
        int id_form = dlg.getFormId();
        int id_diag = dlg.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        // The negative button does nothing for form 40 and is forwarded to the superclass for
        // every other form.
        if (40 != id_form /* BR0100 */) {
            super.onNegativeClick(sender);
        }
    }

    /**
     * 要求待ちの状態であれば通信画面を起動する。
     */
	private void getPendingJsDialog() {
        DebugLog.logEnter();
		// CommActivity starts only when RequestStatus reports -1. It is started with IF_ID 13 and
		// request code 13, so its result is handled by the request-13 branch of onActivityResult.
		if(RequestStatus.getStatus()==-1){
	        Intent callIntent = new Intent(this.getApplicationContext(), CommActivity.class);
	        callIntent.putExtra("IF_ID", 13);
	        startActivityForResult(callIntent, 13);
		}
	}

    /**
     * 定形ローディングレイアウトを表示する。
     */
    private void startAiafFlow() {
        DebugLog.logEnter();
        
        // The inflated overlay is added over the existing content at full size. This is why the
        // findViewById calls that follow find the CM0100 views.
        loadingLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.cm0100,null);	// CM0100は定形レイアウト
        addContentView( loadingLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT) );
        ImageView icon = (ImageView)findViewById( R.id.CM0100_ANIMATION );	
        
        // The icon turns from 0 to 360 degrees around its own centre once every 1000 ms and
        // repeats without end.
        RotateAnimation anim = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
        anim.setDuration(1000) ;
        anim.setRepeatCount(Animation.INFINITE) ;
        icon.startAnimation(anim);					
        TextView text = (TextView)this.findViewById(R.id.CM0100_LONG_MESSAGE);
        text.setVisibility(TextView.VISIBLE);
        
        //キャンセル時処理
        Button btnCancel = (Button)findViewById(R.id.CM0100_BUTTON_CANCEL);
        // Cancel stops the page load and hides the overlay. The overlay is only set to GONE, so it
        // stays in the view tree and loadingLayout remains non-null.
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		getWebView().stopLoading();
        		showLoading(false);
            }
        });
    }

    /**
     * 定形レイアウトOn/Off.
     *
     * @param visible true:表;false:裏
     */
    private void showLoading(boolean visible) {
        DebugLog.logEnter();
    	// The window progress indicator is always toggled. The null check lets this run before any
    	// overlay has been built.
    	setProgressBarIndeterminateVisibility(visible);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? TextView.VISIBLE : TextView.GONE);
        }
    }

    /**
     * 受信イベント
     * 
     * @param rcvd 受信イベント<br>
     */
    public void onEvent(EmptyRecordC rcvd){
        DebugLog.logEnter();
        // This event only hides the overlay, when the overlay exists.
        showLoading(false);
    }

    /**
     * au WALLETアプリを起動する。
     */
	public void showTransactionChoiceDialog() {
        // Opens the prepaid URI in a new task. If no installed app can handle it, an error toast
        // is shown, and onClickBack still finishes with result 80.
        DebugLog.logEnter();
		Intent intent = null;
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("auwallet://prepaid"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ErrorToast.showError(getApplicationContext());
		}
	}

}
