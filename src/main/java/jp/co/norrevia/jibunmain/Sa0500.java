/*
 * Scans an ATM's QR code with the camera for the kind and amount passed to start, shows that
 * amount unless kind is "C" and loads a help text into the web view. With camera permission it
 * starts communication request 1841, and a 0 result there turns scanning on. The continuous
 * decoder's next result is then checked by isValidQrCode, which also fills companyCode and
 * atmOperateHelp from the label list. A valid code goes out on request 1851, whose success opens
 * Sa0700 on 1470, and Sa0700's result becomes this screen's result. Permission refusal, errors and
 * cancels end the screen with codes set by finishWithResult, the dialog handlers or onClickCancel.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;
import java.util.regex.Pattern;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Label;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Sa0500 extends WebViewActivity2
  implements NoticeDialogFragment.NoticeDialogListener
{
  /**
   * Link of the label matched by the QR's first four characters; Sa0700 loads it as its page.
   */
  private String atmOperateHelp;
  private BarcodeCallback barcodeCallback = null;
  private CompoundBarcodeView barcodeView;
  /**
   * -1 when KEY_MONEY is absent or kind is "C".
   */
  private long money;
  /**
   * From KEY_KIND; "C" hides the amount.
   */
  private String kind;
  /**
   * money as a string for the outgoing Bundles, or "" for kind "C"; set in initViews.
   */
  private String amount;
  private String companyCode;
  /**
   * Gate for decoder results: true only from a 0 result on request 1841 until proceedWithQr
   * handles the next result.
   */
  private boolean scanning;

  public static void start(Activity parent, String kind, long money, int requestCode)
  {
    start(parent, kind, money, requestCode, 2);
  }

  /**
   * KEY_MONEY is left out for money of zero or less, so onCreate then reads -1.
   */
  public static void start(Activity parent, String kind, long money, int requestCode, int pageTran) {
    Intent intent = new Intent(parent.getApplicationContext(), Sa0500.class);
    intent.putExtra("KEY_KIND", kind);
    if (money > 0L) {
      intent.putExtra("KEY_MONEY", money);
    }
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
   * Static, so it outlives this instance; it records that a rationale was available before the
   * permission request and is read when the request is refused.
   */
  private static boolean rationaleShown = false;

  @Override
  public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder) {
    return null;
  }

  /**
   * Maps the failed call's result: -1 to 80, -2 to 9501 and anything else to 9003, while a failure
   * on request 13 always yields 2. For example, -2 on request 1851 gives 9501, which Sa0400 passes
   * on before closing.
   */
  private void finishWithResult(DialogInterface dialog, int requestCode, int resultCode)
  {
    DebugLog.logEnter();
    if (dialog != null)
      dialog.dismiss();
    int res;
    switch (resultCode) {
    case -1:
      res = 80;
      break;
    case -2:
      res = 9501;
      break;
    default:
      res = 9003;
      break;
    }

    if (requestCode == 13) {
      res = 2;
    }

    setResult(res);
    finish();
  }

  /**
   * Codes -1 to -3 take their message from the resource loader's subtitle, and other codes get the
   * generic Cm0110 text. OK and cancel both end the screen through finishWithResult with the same
   * codes.
   */
  protected void showError(final int requestCode, final int resultCode) {
    DebugLog.logEnter();

    String msgtitle = getString(R.string.ERROR);
    String msg = getString(R.string.Cm0110_ERROR_MSG);
    switch (resultCode) {
    case -3:
    case -2:
    case -1:
      msg = AppState.getResourceLoader().getSubtitle();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(msgtitle);
    builder.setMessage(msg);
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        DebugLog.logEnter();
        Sa0500.this.finishWithResult(dialog, requestCode, resultCode);
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        DebugLog.logEnter();
        Sa0500.this.finishWithResult(dialog, requestCode, resultCode);
      } } );
    builder.setCancelable(true);
    builder.setOnKeyListener(new BaseActivity.BackKeyListener());
    builder.show();
  }

  /**
   * Declining dialog 158, which appears after the camera permission was refused, ends with 5.
   */
  @Override
  public void onNegativeClick(DialogFragment dialog)
  {
    NoticeDialogFragment dlg = (NoticeDialogFragment)dialog;
    int diagId = dlg.getDiagId();
    switch (diagId)
    {
    case 158:
      setResult(5);
      finish();
    }
  }

  /**
   * 1451 is the invalid-QR dialog and ends with 9003, which keeps Sa0400 open. 158 goes on to
   * request 13, and 113 hands control to AppState's pending intent.
   */
  @Override
  public void onPositiveClick(DialogFragment dialog)
  {
    NoticeDialogFragment dlg = (NoticeDialogFragment)dialog;
    int diagId = dlg.getDiagId();
    switch (diagId)
    {
    case 1451:
      setResult(9003);
      finish();
      break;
    case 158:
      startCommActivity(13, null);
      break;
    case 113:
      startIntentAndFinish(AppState.getPendingIntent());
      break;
    }
  }

  /**
   * Cancelling 158 or 1451 ends the screen the same way as declining or confirming does; 113 only
   * resets St0100's launch state and closes the dialog.
   */
  @Override
  public void onDialogCancelled(DialogFragment dialog)
  {
    NoticeDialogFragment dlg = (NoticeDialogFragment)dialog;
    int diagId = dlg.getDiagId();
    switch (diagId)
    {
    case 158:
      setResult(5);
      finish();
      break;
    case 1451:
      setResult(9003);
      finish();
      break;
    case 113:
      St0100.resetLaunchState();
      dialog.dismiss();
      break;
    }
  }

  /**
   * Replaces the contents of SA0500_LAYOUT with a fresh copy of the layout, so initViews has to
   * look up every view again, and the existing barcodeCallback is reused. The web view is then
   * hidden (8 is GONE), with the decoder paused across the swap.
   */
  @Override
  protected void onPageNotFound()
  {
    this.barcodeView.pause();

    LinearLayout rootLayout = (LinearLayout)findViewById(R.id.SA0500_LAYOUT);

    rootLayout.removeAllViews();
    LayoutInflater inflater = getLayoutInflater();
    inflater.inflate(R.layout.sa0500, rootLayout);
    initViews();
    this.webView.setVisibility(8);

    this.barcodeView.resume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    DebugLog.logEnter();
    switch (requestCode) {
    // Request 13 follows dialog 158. Errors -1 to -3 go to showError, which finishes with 2, and 0
    // opens this app's system settings page and finishes with 2. The break also hands the result
    // on to the base class.
    case 13:
      switch (resultCode) {
      case -3:
      case -2:
      case -1:
        showError(requestCode, resultCode);
        break;
      case 0:
        Intent intent = new Intent();
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which an activity started from the application
        // context needs.
        intent.setFlags(268435456);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);

        intent.setData(uri);
        getApplicationContext().startActivity(intent);
        setResult(2);
        finish();
        break;
      }
      break;
    // Sa0700's result, such as 9 from its end button, becomes this screen's result.
    case 1470:
      setResult(resultCode);
      finish();
      return;
    // Request 1841 prepares scanning: -4 counts as cancel, and 0 opens the gate for decoder
    // results.
    case 1841:
      switch (resultCode) {
      case -4:
        onClickCancel(null);
        break;
      case 0:
        this.scanning = true;
        break;
      default:
        showError(requestCode, resultCode);
        break;
      }
      return;
    // Request 1851 submits the QR; on 0 the company code and help link found by isValidQrCode go
    // to Sa0700.
    case 1851:
      switch (resultCode) {
      case -4:
        onClickCancel(null);
        break;
      case 0:
        Sa0700.start(this, this.kind, this.money, this.companyCode, this.atmOperateHelp, 1470);
        break;
      default:
        showError(requestCode, resultCode);
      }
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onClickCancel(View v)
  {
    DebugLog.logEnter();
    setResult(5);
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

    setScreenId("Sa0500");

    setContentView(R.layout.sa0500);

    Intent intent = getIntent();
    this.kind = intent.getStringExtra("KEY_KIND");
    // -1 when start left out KEY_MONEY.
    this.money = intent.getLongExtra("KEY_MONEY", -1L);

    // initViews sets amount, so it must run before the Bundle below is filled.
    initViews();

    // The help text with code 170 is loaded into the web view.
    String helpText = AppState.getLifecycleManager().getTextByCode(170);
    loadPage(this.webView, helpText);

    // If the permission is already held, scanning starts at once through request 1841. Otherwise,
    // from API 23, the permission is requested with code 1, and rationaleShown records whether a
    // rationale was available beforehand.
    if (AndroidUtil.hasPermission("android.permission.CAMERA"))
    {
      this.scanning = false;
      Bundle b = new Bundle();
      b.putString("KEY_CREDIT_DEBIT", this.kind);
      b.putString("KEY_AMOUNT", this.amount);
      startCommActivity(1841, b);
    }
    else if (Build.VERSION.SDK_INT >= 23)
    {
      if (shouldShowRequestPermissionRationale("android.permission.CAMERA"))
      {
        rationaleShown = true;
        requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
      }
      else {
        requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
      }
    }
  }

  /**
   * Looks up the views and wires the decoder, and runs again from onPageNotFound after the layout
   * is rebuilt. For kind "C" it drops the amount (money -1, amount "") and hides its row (8 is
   * GONE); otherwise it shows money formatted (0 is VISIBLE).
   */
  private void initViews()
  {
    LinearLayout dispCreditDebitList = (LinearLayout)findViewById(R.id.CREDIT_DEBIT_LIST);
    if ("C".equals(this.kind)) {
      dispCreditDebitList.setVisibility(8);
      this.money = -1L;
      this.amount = "";
    } else {
      dispCreditDebitList.setVisibility(0);
      this.amount = String.valueOf(this.money);

      TextView dispCash = (TextView)findViewById(R.id.CREDIT_DEBIT_TEXT);
      dispCash.setText(formatMoney(getApplicationContext(), this.money));
    }

    this.webView = ((WebView)findViewById(R.id.ATM_OPERATE_WEBVIEW));
    this.progressLayout = ((LinearLayout)findViewById(R.id.ATM_OPERATE_LAYOUT));
    this.contentContainer = ((ViewGroup)findViewById(R.id.ATM_OPERATE_AREA));

    // The callback is created once and kept across rebuilds; it reads the amount field at the
    // moment a result arrives.
    if (this.barcodeCallback == null) {
      this.barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
          proceedWithQr(result.getText(), amount);
        }
        @Override
        public void possibleResultPoints(List<ResultPoint> list) {
        }
      };
    }
    this.barcodeView = ((CompoundBarcodeView)findViewById(R.id.barcodeView));
    // Results keep arriving while the view runs; proceedWithQr discards them unless scanning is
    // on.
    this.barcodeView.decodeContinuous(this.barcodeCallback);

    this.barcodeView.getStatusView().setVisibility(8);
  }

  /**
   * Handles at most one decode each time the gate opens. isValidQrCode returns false when the gate
   * is closed, so scanning is cleared only after that call. An invalid code shows dialog 1451 and
   * leaves the gate closed.
   */
  private void proceedWithQr(String qrinfo, String amount) {
    if (!this.scanning) return;
    boolean validCode = isValidQrCode(qrinfo);
    this.scanning = false;
    if (!validCode) {
      NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(1450, 1451);
      dialog.show(getFragmentManager(), "SA0510");
      return;
    }
    Bundle b = new Bundle();
    b.putString("KEY_CREDIT_DEBIT", this.kind);
    b.putString("KEY_AMOUNT", amount);
    b.putString("KEY_ATM_QRINFO", qrinfo);
    startCommActivity(1851, b);
  }

  /**
   * Accepts only text of exactly 23 characters from printable ASCII (space to tilde) and the
   * U+FF61–U+FF9F halfwidth range. The first four characters are matched against each label title,
   * and the last matching label supplies the help link and company code. A 22-character code, a
   * prefix that matches no title, or a match with an empty link or subtitle all return false.
   */
  private boolean isValidQrCode(String qrinfo) {
    if (!this.scanning) return false;

    Pattern pattern = Pattern.compile("[ -~\uff61-\uff9f]+");
    if ((qrinfo.length() != 23) || (!pattern.matcher(qrinfo).matches())) {
      return false;
    }

    String companyCode = qrinfo.substring(0, 4);
    List labelList = AppState.getHelper().getItems();
    // Cleared first so a failed match cannot keep the values from an earlier scan.
    this.atmOperateHelp = "";
    this.companyCode = "";
    for (Label label : (List<Label>) labelList) {
      String title = label.getTitle();
      // One label without a title fails the whole check, even if a later label would match.
      if (title == null) {
        return false;
      }

      if (title.equals(companyCode)) {
        this.atmOperateHelp = label.getLink();
        this.companyCode = label.getSubtitle();
      }

    }

    if ((this.atmOperateHelp.equals("")) || (this.companyCode.equals(""))) {
      return false;
    }

    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    if (keyCode == 4) {
      onClickCancel(null);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * allZero treats the request as granted when every result is 0 (PERMISSION_GRANTED) and then
   * starts request 1841. On refusal the screen ends with 5, unless no rationale is offered now and
   * none was offered before the request; then dialog 158 lets the user go on through request 13 or
   * leave.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
    case 1:
      if (AndroidUtil.allZero(grantResults))
      {
        this.scanning = false;
        Bundle b = new Bundle();
        b.putString("KEY_CREDIT_DEBIT", this.kind);
        b.putString("KEY_AMOUNT", this.amount);
        startCommActivity(1841, b);
      }
      else if (Build.VERSION.SDK_INT >= 23)
      {
        boolean showRequest = shouldShowRequestPermissionRationale("android.permission.CAMERA");
        if (!showRequest)
        {
          if (!rationaleShown)
          {
            NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(1450, 158);
            dialog.show(getFragmentManager(), "SA0500");
            return;
          }
          rationaleShown = false;
        }
        setResult(5);
        finish();
      }
    }
  }

  /**
   * barcodeView is null when onCreate returned early, hence the null checks here and in onPause.
   */
  @Override
  public void finish()
  {
    super.finish();
    if (this.barcodeView != null)
      this.barcodeView.pause();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (this.barcodeView != null)
      this.barcodeView.pause();
  }

  /**
   * Without camera permission, neither the screen view is reported nor the decoder resumed.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (AndroidUtil.hasPermission("android.permission.CAMERA"))
    {
      AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SA0500));
      if (this.barcodeView != null)
        this.barcodeView.resume();
    }
  }
}
