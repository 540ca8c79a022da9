/*
 * Runs a short hand-off flow that ends by opening either a WebView or a native screen, and hands
 * that screen's outcome back to its own caller as its result. Callers go through the static start
 * methods, which put either a transaction type or a display URL into the Intent; onCreate reads
 * both back and derives mode from the URL. Once the window is attached, openTimelineCategory(17)
 * is called, and onActivityResult drives the rest: request 17 leads to proceedAfterCheck, request
 * 18 leads to the WebView, and request 10002 closes the flow.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.co.norrevia.jibunmain.model.HistoryList;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.Trace;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ib0200 extends BaseActivity {

    private String defTxn    = null;     // IB0200 取引タイプ
    private String dispUrl   = null;     // IB0200 WebViewDispUrl
    /**
     * Only the value 1 is ever tested: it selects the wallet-charge title and result 80 where any
     * other mode gives 9003.
     */
    private int    mode      = 0;        // IB0200 WebViewMode

    /**
     * Uses transition type 2 as the default for the tran argument.
     */
    static public void startForTxn(Activity parent, String defTxn, int request) {
        startForTxnResult(parent, defTxn, request, 2);
    }

    /**
     * Puts only KEY_DEF_TXN into the Intent, so dispUrl is null in the started instance and
     * proceedAfterCheck takes its transaction-type branches.
     */
    static public void startForTxnResult(Activity parent, String defTxn, int request, int tran) {
        Intent intent = new Intent(parent.getApplicationContext(), Ib0200.class);
        intent.putExtra("KEY_DEF_TXN", defTxn);
        // The custom transition applies only when the caller is BaseActivity or BaseCommActivity. Any
        // other Activity gets a plain startActivityForResult and the tran value is ignored.
        if (parent instanceof BaseActivity) {
            ((BaseActivity)parent).startActivityForResultWithPageTran(intent, request, tran);
        }
        else if (parent instanceof BaseCommActivity) {
            ((BaseCommActivity)parent).startActivityForResultWithPageTran(intent, request, tran);
        }
        else {
            parent.startActivityForResult(intent, request);
        }
    }

    /**
     * IB0200を起動する。Url指定版。
     * @param parent    呼び出し元Activity
     * @param urlStr    遷移URL
     * @param request   リクエストコード
     */
    static public void startForUrl(Activity parent, String urlStr, int request) {
        startForUrlResult(parent, urlStr, request, 2);
    }

    static public void startForUrlResult(Activity parent, String urlStr, int request, int tran) {
        Intent intent = new Intent(parent.getApplicationContext(), Ib0200.class);
        // Puts only DISP_URL into the Intent, so defTxn stays null and proceedAfterCheck takes its
        // URL branches.
        intent.putExtra("DISP_URL", urlStr);
        if (parent instanceof BaseActivity) {
            ((BaseActivity)parent).startActivityForResultWithPageTran(intent, request, tran);
        }
        else if (parent instanceof BaseCommActivity) {
            ((BaseCommActivity)parent).startActivityForResultWithPageTran(intent, request, tran);
        }
        else {
            parent.startActivityForResult(intent, request);
        }
    }

    /**
     * IB0200で行うべきをすべて終えたらこの関数を呼ぶ。WebViewまたはネイティブ画面を開いて、終了時の
     * Activityの責務を終える。
     */
    private void proceedAfterCheck() {
        // A handler status of anything but 1 opens the next screen from here; status 1 delegates
        // to Ib0100 with the same request code 10002.
        if (AppState.getDbHandler().getStatus() != 1) {
            Bundle data = new Bundle();
            data.putString("KEY_DEF_TXN", defTxn);

            // A display URL takes precedence over the transaction type, and the title depends on
            // mode: mode 1 gives the wallet-charge title, any other mode the giftee title.
            if (dispUrl != null) {
                Br0100.launch(this,
                        getString(mode == 1 ? R.string.WEBVIEW_TITLE_WALLET_CHARGE : R.string.ME0200_TEXT_GIFTEE),
                        dispUrl, false, 10002);
            }
            else {
                // The result comes back as request 18, where success clears cached data and opens
                // the WebView.
                startCommActivity(18, data);
            }
        }
        else {
            if (dispUrl == null) {
                Ib0100.start(this, this.defTxn, 10002, 0);
            }
            else {
                Ib0100.startWithUrl(this, this.dispUrl, 10002, 0);
            }
        }
    }

    private void openWebView(){
        Trace.logEnter();
        // The URL comes from the lifecycle manager, not from dispUrl; defTxn only decides the
        // title and whether cookies are used.
        String url = AppState.getLifecycleManager().getWebViewUrl(28, 0);
        boolean useCookie = Br0100.isSpecialUrl(defTxn);
        Br0100.launch(this, Br0100.getWebViewTitle(defTxn), url, useCookie, 10002);
    }

    @Override
    protected void onErrorDialogClick(DialogInterface dialog, int which) {
        Trace.logEnter();
        dialog.dismiss();
        // Any other button value only dismisses the dialog and leaves the activity open.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
                // Negative or neutral gives 9003 unless mode is 1, so in mode 1 every handled
                // button returns 80.
                if (this.mode != 1) {
                    setResult(9003);
                } else {
                    setResult(80);
                }
                finish();               // フローの中断
                break;
            case DialogInterface.BUTTON_POSITIVE:
                setResult(80);
                finish();               // フローの中断
                break;
        }
    }
	
    //--------------------------------------------------------------------
    // コールバック処理
    //--------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 17:
            // -4 ends the flow without proceeding, 0 continues, and any other code is shown
            // through showErrorDialog.
            if (resultCode != -4) {
                if (resultCode == 0) {
                    proceedAfterCheck();
                }
                else {
                    showErrorDialog(resultCode);
                }
            }
            else {
                if (this.mode == 1) {
                    setResult(80);
                }
                else {
                    setResult(9003);
                }
                finish();           // フローの中断
            }
            break;
        case 10002:
            // Each result of the opened screen is passed straight through except 7, which is
            // reported as 9001; the activity finishes either way.
            if (resultCode != 7) {
                setResult(resultCode);
            }
            else {
                setResult(9001);
            }
	        finish();                   // フローの中断
            break;
        case 18:
            // Unlike request 17, a -4 here returns 9003 whatever the mode.
            if (resultCode == -4) {
                setResult(9003);
            	finish();                           // フローの中断
            }
            else if(resultCode == 0){
                // キャッシュを無視して始めから読み込む
                AppState.getDbHandler().setAccount((Holdings)null);
                AppState.getDbHandler().setSessionRecord((HistoryList)null);
                openWebView();
            }else {
                showErrorDialog(resultCode);		// エラー表示を行います。
            }
            break;
        default:
            // Request codes not handled here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();	
        // The flow starts here, after the window is attached, rather than in onCreate.
        openTimelineCategory(17);
	}

    //--------------------------------------------------------------------
    // Activityのライフサイクル処理
    //--------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace.logEnter();
        super.onCreate(savedInstanceState);

        // AppStateで要注意状態の場合はどこにも行かせない様にします
        if (AppState.isNotReady()) {

            // Returning before the layout and extras are read leaves defTxn, dispUrl and mode at
            // their initial values.
            openHomeScreen();

            return;
        }

        setScreenId("IB0200");

        setContentView(R.layout.ib0200);

        defTxn = getIntent().getStringExtra("KEY_DEF_TXN");
        dispUrl = getIntent().getStringExtra("DISP_URL");
        // mode must be derived after dispUrl is read, since parseLaunchType works from that URL.
        mode = St0100.parseLaunchType(dispUrl);
    }
}
