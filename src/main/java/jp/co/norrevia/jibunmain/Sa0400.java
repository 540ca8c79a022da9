/*
 * Collects a yen amount from a keypad whose digit keys carry their digit as the view tag, plus two
 * unit keys that scale the amount by 10000 and 1000. The amount is checked against the balance
 * from getChargeAmount. Each digit passes through inputDigit, which applies rules by position and
 * then writes the digit into the last place of amount through routeResult and updateAmount.
 * digitCount, yenManPressed and yenSenPressed are the shared state these steps read and reset
 * clears. Next accepts only whole thousands within the balance and opens Sa0500 with kind "D", and
 * every dialog raised here carries form id 1440, so closing it resets the entry.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Sa0400 extends WebViewActivity2
  implements NoticeDialogFragment.NoticeDialogListener
{
  private TextView moneyDisplay;
  private ImageButton yenManButton;
  private ImageButton yenSenButton;
  private Button nextButton;
  /**
   * True once the 10000 key has been applied; after that only the first digit typed may be
   * nonzero, and it scrolls through the four lower places.
   */
  private boolean yenManPressed;
  /**
   * True once the 1000 key has been applied; inputDigit then rejects every nonzero digit and
   * ignores zeros, so entry is closed until reset.
   */
  private boolean yenSenPressed;
  /**
   * updateAmount overwrites the last decimal digit of this value, so callers first make that digit
   * a zero, either with the *10 step or with routeResult.
   */
  private long amount;
  /**
   * Digits accepted since reset or since the last unit key; inputDigit picks its rule by this
   * value and ignores input once it reaches seven.
   */
  private int digitCount;
  /**
   * Upper limit from getChargeAmount, read once in onCreate.
   */
  private long balance;

  public static void start(Activity parent, int requestCode)
  {
    start(parent, requestCode, 2);
  }

  /**
   * BaseActivity and BaseCommActivity parents apply the page transition themselves; any other
   * Activity gets it as the PageTran extra and through ActivityTransition.
   */
  public static void start(Activity parent, int requestCode, int pageTran) {
    Intent intent = new Intent(parent.getApplicationContext(), Sa0400.class);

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
   * Every dialog gets form id 1440, which onPositiveClick and onDialogCancelled recognise in order
   * to clear the entry; arg is passed on only when non-null.
   */
  private void showMessage(int id, String arg) {
    NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(1440, id);
    if (arg != null) {
      dialog.setMessageArg(arg);
    }
    dialog.show(getFragmentManager(), "SA0400");
  }
  /**
   * Plain entry: typing 5 then 3 gives 5, then 50 after the *10 step, then 53. After the 10000 key
   * the digit goes into the four lower places through routeResult instead: 5, unit, 2, 0, 0, 0
   * runs 50000, 50002, 50020, 50200, 52000.
   */
  private void inputDigit(String input) {
    switch (this.digitCount) {
    case 0:
      // A leading zero is dropped silently and digitCount stays 0.
      if ("0".equals(input)) return;
      // After the 1000 key no nonzero digit is accepted.
      if (this.yenSenPressed) {
        showMessage(1442, null); return;
      }

      // The first real digit enables Next and the 1000 key, and enables the 10000 key only if it
      // has not been used yet.
      setYenSenEnabled(true);
      this.nextButton.setEnabled(true);

      if (this.yenManPressed) break;
      setYenManEnabled(true);

      break;
    // Without a unit key the second and third digits are free; after the 10000 key they must be
    // zero and the 1000 key is switched off.
    case 1:
    case 2:
      if (this.yenManPressed) {
        setYenSenEnabled(false);
        if (!"0".equals(input)) {
          showMessage(1442, null); return;
        }
      } break;
    // A fourth plain digit puts the value at 1000 or more, so the 10000 key is switched off; after
    // that key a zero is still required.
    case 3:
      if (this.yenManPressed) {
        if (!"0".equals(input)) {
          showMessage(1442, null); return; }  break;
      }
      setYenManEnabled(false);

      break;
    // The fifth digit must be zero whether or not a unit key was used, and it switches the 1000
    // key off.
    case 4:
      setYenSenEnabled(false);
      if (!"0".equals(input)) {
        showMessage(1442, null); return;
      }

      break;
    case 5:
    case 6:
      if (!"0".equals(input)) {
        showMessage(1442, null); return;
      } break;
    // From the eighth digit on, input is ignored.
    default:
      return;
    }

    // With a unit key in effect the digit scrolls into the lower places instead of multiplying the
    // whole amount; the first plain digit skips the *10, so 0 becomes the digit itself.
    if (this.yenManPressed)
    {
      routeResult(4);
    }
    else if (this.yenSenPressed)
    {
      routeResult(3);
    } else if (this.digitCount != 0) {
      this.amount *= 10L;
    }
    updateAmount(input);
  }

  /**
   * Bumps digitCount and replaces the last decimal digit with the first char of input, so 50 with
   * "3" becomes 53. With null it only rechecks, as the unit keys need. Above balance, the display
   * keeps its old value and a 1441 dialog shows the balance; closing that dialog resets the entry.
   */
  private void updateAmount(String input)
  {
    if (input != null) {
      this.digitCount += 1;
      StringBuffer sb = new StringBuffer(String.valueOf(this.amount));
      sb.setCharAt(sb.length() - 1, input.charAt(0));
      this.amount = Long.parseLong(sb.toString());
    }
    if (this.amount > this.balance)
      showMessage(1441, formatMoney(getApplicationContext(), this.balance));
    else
      this.moneyDisplay.setText(formatMoney(getApplicationContext(), this.amount));
  }

  // If the digit at the given place from the end is zero, shift the digits after it one place left and zero the last one.
  private void routeResult(int digits)
  {
    // With digits 4, 50020 has '0' four places from the end, so the last three digits move left
    // and give 50200. 52000 has '2' there and stays unchanged, which is why extra zeros after the
    // fourth digit change nothing. The string needs at least digits characters, or charAt throws.
    StringBuffer sb = new StringBuffer(String.valueOf(this.amount));
    if (sb.charAt(sb.length() - digits) == '0') {
      for (int i = 0; i < digits - 1; i++) {
        sb.setCharAt(sb.length() - (digits - i), sb.charAt(sb.length() - (digits - (i + 1))));
      }
      sb.setCharAt(sb.length() - 1, '0');
      this.amount = Long.parseLong(sb.toString());
    }
  }

  /**
   * Returns to the empty state: amount 0, both unit keys off and unpressed, Next disabled. It runs
   * from onCreate after the views are found, from Clear and when a 1440 dialog closes.
   */
  private void reset()
  {
    this.amount = 0L;
    this.moneyDisplay.setText(formatMoney(getApplicationContext(), this.amount));
    setYenManEnabled(false);
    this.yenManPressed = false;
    setYenSenEnabled(false);
    this.yenSenPressed = false;
    this.nextButton.setEnabled(false);
    this.digitCount = 0;
  }

  /**
   * A disabled key also gets the _trans image, so its state is visible.
   */
  void setYenManEnabled(boolean enabled)
  {
    this.yenManButton.setEnabled(enabled);
    if (enabled) {
      this.yenManButton.setImageResource(R.drawable.yen_man);
    } else
      this.yenManButton.setImageResource(R.drawable.yen_man_trans);
  }

  void setYenSenEnabled(boolean enabled)
  {
    this.yenSenButton.setEnabled(enabled);
    if (enabled)
      this.yenSenButton.setImageResource(R.drawable.yen_sen);
    else
      this.yenSenButton.setImageResource(R.drawable.yen_sen_trans);
  }

  /**
   * The tag must be a String; only its first char is written into the amount.
   */
  public void onClickDigit(View v)
  {
    inputDigit((String)v.getTag());
  }

  public void onClickClear(View v)
  {
    reset();
  }

  /**
   * Scales by 10000 and restarts digitCount, so later digits go into the lower four places; for
   * example 5 becomes 50000, then is checked against balance.
   */
  public void onClickYenMan(View v)
  {
    this.amount *= 10000L;
    this.digitCount = 0;
    setYenManEnabled(false);
    this.yenManPressed = true;
    setYenSenEnabled(false);
    updateAmount(null);
  }

  /**
   * Below 10000 the amount is multiplied by 1000, so 12 becomes 12000. From five digits up, which
   * the 10000 key produces, the last digit moves to the thousands place instead: 50002 becomes
   * 52000.
   */
  public void onClickYenSen(View v)
  {
    StringBuffer sb = new StringBuffer(String.valueOf(this.amount));
    if (sb.length() - 1 > 3) {
      sb.setCharAt(sb.length() - 3 - 1, sb.charAt(sb.length() - 1));
      sb.setCharAt(sb.length() - 1, '0');
      this.amount = Long.parseLong(sb.toString());
    } else {
      this.amount *= 1000L;
    }
    this.digitCount = 0;
    setYenSenEnabled(false);
    this.yenSenPressed = true;
    setYenManEnabled(false);
    updateAmount(null);
  }

  /**
   * Result 5 is passed on unchanged by the caller's own result handling.
   */
  public void onClickCancel(View v)
  {
    DebugLog.logEnter();
    setResult(5);
    finish();
  }

  /**
   * Accepts only whole thousands from 1000 up, so 800 and 1500 both show 1442, and nothing above
   * balance. Sa0500 answers on request 1450.
   */
  public void onClickNext(View v)
  {
    String msg = null;
    if ((this.amount < 1000L) || (this.amount % 1000L != 0L))
    {
      msg = null;
      showMessage(1442, msg);
      return;
    }

    if (this.amount > this.balance) {
      msg = formatMoney(getApplicationContext(), this.balance);
      showMessage(1441, msg);
      return;
    }

    AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_FUNCTION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_SA0100_01));
    AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_SA0100_01));

    Sa0500.start(this, "D", this.amount, 1450);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    DebugLog.logEnter();
    super.onCreate(savedInstanceState);
    // When AppState is not ready the home screen opens before any view is looked up, so the view
    // fields stay null.
    if (AppState.isNotReady()) {
      openHomeScreen();
      return;
    }

    setScreenId("Sa0400");

    setContentView(R.layout.sa0400);

    this.moneyDisplay = ((TextView)findViewById(R.id.DISP_MONEY));
    this.yenManButton = ((ImageButton)findViewById(R.id.BUTTON_YEN_MAN));
    this.yenSenButton = ((ImageButton)findViewById(R.id.BUTTON_YEN_SEN));
    this.nextButton = ((Button)findViewById(R.id.BUTTON_NEXT));

    this.balance = getChargeAmount();
    TextView dispChMoney = (TextView)findViewById(R.id.DISP_CH_MONEY);
    dispChMoney.setText(getString(R.string.SA0400_CH_MONEY, new Object[] { formatMoney(getApplicationContext(), this.balance) }));

    // reset uses the view fields found above, so it must come last.
    reset();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    DebugLog.logEnter();
    // 4 is KEYCODE_BACK; Back acts as Cancel.
    if (keyCode == 4) {
      onClickCancel(null);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    DebugLog.logEnter();
    switch (requestCode) {
    case 1450:
      // 9003 keeps this screen open so the amount can be changed. Any other result, such as 9 from
      // Sa0700 through Sa0500 or 5 from a cancel there, is handed on and this screen closes.
      if (resultCode != 9003) {
        setResult(resultCode);
        finish();
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Confirming a 1440 dialog from showMessage clears the entry; dialogs of any other form go to
   * the base class.
   */
  @Override
  public void onPositiveClick(DialogFragment dialog) {
    NoticeDialogFragment dlg = (NoticeDialogFragment)dialog;
    int formId = dlg.getFormId();
    if (1440 != formId) {
      super.onPositiveClick(dialog);
      return;
    }

    dlg.getDiagId();
    reset();
  }

  /**
   * Cancelling a 1440 dialog clears the entry just as confirming it does.
   */
  @Override
  public void onDialogCancelled(DialogFragment dialog)
  {
    NoticeDialogFragment dlg = (NoticeDialogFragment)dialog;
    int formId = dlg.getFormId();
    if (1440 != formId) {
      super.onDialogCancelled(dialog);
      return;
    }

    dlg.getDiagId();
    reset();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SA0400));
  }
}
