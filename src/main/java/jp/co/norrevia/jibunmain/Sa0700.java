/*
 * Shows, in a web view, the ATM operation help passed by the caller, along with the company code
 * and, unless kind is "C", the amount. The end button and Back both return result 9, which Sa0500
 * and then Sa0400 pass on as they close.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Sa0700 extends WebViewActivity2
{
  public static void start(Activity parent, String kind, long money, String companyCode, String atmOperateHelp, int requestCode)
  {
    start(parent, kind, money, companyCode, atmOperateHelp, requestCode, 2);
  }

  /**
   * KEY_MONEY is added only when money is positive; onCreate then falls back to 0.
   */
  public static void start(Activity parent, String kind, long money, String companyCode, String atmOperateHelp, int requestCode, int pageTran) {
    Intent intent = new Intent(parent.getApplicationContext(), Sa0700.class);
    intent.putExtra("KEY_KIND", kind);
    if (money > 0L) {
      intent.putExtra("KEY_MONEY", money);
    }
    intent.putExtra("KEY_ATM_OPERATE_CODE_HELP", atmOperateHelp);
    intent.putExtra("KEY_COMPANY_CODE", companyCode);
    if ((parent instanceof BaseActivity)) {
      BaseActivity act = (BaseActivity)parent;
      act.startActivityForResultWithPageTran(intent, requestCode, pageTran);
    } else if ((parent instanceof BaseCommActivity)) {
      BaseCommActivity act = (BaseCommActivity)parent;
      act.startActivityForResultWithPageTran(intent, requestCode, pageTran);
    } else {
      intent.putExtra("PageTran", pageTran);
      parent.startActivityForResult(intent, requestCode);
      ActivityTransition.overrideEnterTransition(parent, pageTran);
    }
  }

  /**
   * Result 9 travels back through Sa0500's request 1470 and Sa0400's request 1450, closing both
   * screens.
   */
  public void onClickEndAtm(View v)
  {
    DebugLog.logEnter();
    setResult(9);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);
    if (AppState.isNotReady()) {
      openHomeScreen();
      return;
    }

    setScreenId("Sa0700");

    setContentView(R.layout.sa0700);

    this.webView = ((WebView)findViewById(R.id.ATM_OPERATE_WEBVIEW));
    this.progressLayout = ((LinearLayout)findViewById(R.id.ATM_OPERATE_LAYOUT));
    this.contentContainer = ((ViewGroup)findViewById(R.id.ATM_OPERATE_AREA));

    Intent intent = getIntent();
    String atmOperateHelp = intent.getStringExtra("KEY_ATM_OPERATE_CODE_HELP");
    // The help value is the link Sa0500 found for the QR's company prefix.
    loadPage(this.webView, atmOperateHelp);

    String kind = intent.getStringExtra("KEY_KIND");
    LinearLayout dispCreditDebitList = (LinearLayout)findViewById(R.id.CREDIT_DEBIT_LIST);
    // Kind "C" hides the amount row (8 is GONE); any other kind shows the formatted amount (0 is
    // VISIBLE).
    if ("C".equals(kind)) {
      dispCreditDebitList.setVisibility(8);
    } else {
      dispCreditDebitList.setVisibility(0);
      // 0 when KEY_MONEY was absent.
      long money = intent.getLongExtra("KEY_MONEY", 0L);

      TextView dispCash = (TextView)findViewById(R.id.CREDIT_DEBIT_TEXT);
      dispCash.setText(formatMoney(getApplicationContext(), money));
    }

    String companyCode = intent.getStringExtra("KEY_COMPANY_CODE");
    TextView dispCompanyCode = (TextView)findViewById(R.id.COMPANYCODE_TEXT);
    // Shows the label subtitle that Sa0500 stored as the company code.
    dispCompanyCode.setText(companyCode);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    DebugLog.logEnter();
    // 4 is KEYCODE_BACK; Back ends the screen the same way as the end button.
    if (keyCode == 4) {
      onClickEndAtm(null);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SA0700));
  }
}
