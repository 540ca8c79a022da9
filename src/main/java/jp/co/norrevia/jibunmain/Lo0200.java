/*
 * Password entry screen that checks the typed password and hands it to a communication screen. The
 * field accepts only printable ASCII, clears itself on tap, and hides the keyboard at 16
 * characters or on Enter. OK checks that the length is 6 to 16 and that RequestStatus reports -1,
 * then starts CommActivity with request code 16. onActivityResult either closes with the returned
 * code or shows an error alert. onAlertButton maps the code carried by that alert to this screen's
 * result. Back, by button or key, closes with result 5.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.session.AppState;

/** パスワード入力画面 */
public class Lo0200 extends BaseActivity
{
    /** 呼び出し元から渡された KEY_DETAIL の値 */
    private int detail;
    /** パスワード入力用マネージャ */
    private InputMethodManager inputMethodManager;
    /** パスワード入力Editテキスト */
    private EditText passwordField;

    /** アラートダイアログを表示する
     * @param title アラートのタイトル
     * @param message アラートのメッセージ
     * @param requestCode requestCode
     */
    private void showAlert(
            final String title, final String message, final int requestCode)
    {
        DebugLog.logEnter();
        // Both the OK click and a cancel (back key or outside touch, since the dialog is
        // cancelable) go through onAlertButton with the requestCode captured here, so the outcome
        // depends only on the code passed in, not on how the dialog was closed.
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle(title);
        ad.setMessage(message);

        final DialogInterface.OnClickListener onOkButton =
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLog.logEnter();
                    // The second argument is requestCode, not the clicked button's which, so the
                    // button id is ignored.
                    onAlertButton(dialog, requestCode);
                }
            };

        final DialogInterface.OnCancelListener onCancelButton =
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    DebugLog.logEnter();
                    onAlertButton(dialog, requestCode);
                }
            };

        ad.setPositiveButton(R.string.OK, onOkButton);
        ad.setOnCancelListener(onCancelButton);
        ad.setCancelable(true);
        ad.setOnKeyListener(new SearchKeyBlocker());
        ad.show();
    }

    /** アラートダイアログのボタン押下時処理
     * @param dialog ダイアログ
     * @param which ボタンタイプ
     */
    private void onAlertButton(final DialogInterface dialog,
            final int which)
    {
        DebugLog.logEnter();
        int requestCode;
        // The passed code is compared with DialogInterface button constants (BUTTON_POSITIVE is
        // -1, BUTTON_NEGATIVE is -2). A resultCode of -1 gives result 80 and closes the screen. A
        // code of -2 gives 9501. A code of -3, or the 0 used by the validation alert, only
        // dismisses, so the user stays on the screen to retype.
        switch (which)
        {
        case DialogInterface.BUTTON_POSITIVE:
            requestCode = 80;
            dialog.dismiss();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            requestCode = 9501;
            dialog.dismiss();
            break;
        default:
            dialog.dismiss();
            return;
        }

        // The result must be set before finish so that the caller receives it.
        setResult(requestCode);
        finish();
    }

    /** パスワードのバリデーション
     * @param passwd パスワード文字列
     * @return true:正常 false:異常
     */
    private boolean isValidPassword(final String passwd)
    {
        DebugLog.logEnter();

        // Both bounds are inclusive, so lengths 6 and 16 pass while 5 and 17 fail. Because the
        // input filter admits only printable ASCII, each character counts as one char.
        int length = passwd.length();
        if (length < 6 || length > 16)
        {
            return false;
        }

        return true;
    }

    /** パスワードを取得
     * @return パスワード文字列
     */
    private String getPasswordText()
    {
        DebugLog.logEnter();
        // This looks up the same view that onCreate stores in passwordField.
        final EditText editText =
            (EditText) findViewById(R.id.EditText01);
        return editText.getText().toString();
    }

    /** アクティビティ後処理
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data インテントデータ
     */
    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data)
    {
        DebugLog.logEnter();
        final String title = getString(R.string.ERROR);
        // Only request 16, the CommActivity launch from onClickOk, is handled here; other codes
        // fall through to BaseActivity.
        switch (requestCode)
        {
        case 16:
            switch (resultCode)
            {
            // Negative result codes show an error alert whose message comes from the resource
            // loader's subtitle; the code rides along so onAlertButton can pick this screen's
            // result.
            case -3:
            case -2:
            case -1:
                showAlert(title, AppState.getResourceLoader().getSubtitle(), resultCode);
                break;
            // A result of 0 is passed on unchanged to this screen's caller, and the screen closes.
            case 0:
                setResult(resultCode);
                finish();
                break;
            // Any other result code leaves the screen open with no message.
            default:
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /** 戻るボタン押下時処理
     * @param code 押下時データ
     */
    public void onClickBack(final View code)
    {
        DebugLog.logEnter();
        setResult(5);
        finish();
    }

    /** OKボタン押下時処理
     * @param code 押下時データ
     */
    public void onClickOk(final View code)
    {
        DebugLog.logEnter();

        final Intent intent = getIntent();
        // detail is re-read from the launching intent on every OK tap (default 0) and forwarded to
        // CommActivity.
        detail = intent.getIntExtra("KEY_DETAIL", 0);

        final String password = getPasswordText();
        if (isValidPassword(password))
        {
            // The request starts only when the status is -1; any other status makes a valid OK tap
            // do nothing.
            final int status = RequestStatus.getStatus();
            if (status == -1)
            {
                Intent newIntent = new Intent(getApplicationContext(),
                        CommActivity.class);
                // IF_ID 16 matches the request code that onActivityResult handles.
                newIntent.putExtra("IF_ID", 16);
                newIntent.putExtra("KEY_TYPE", 1);
                newIntent.putExtra("KEY_DETAIL", detail);
                newIntent.putExtra("KEY_IB_PASSWORD", password);
                startActivityForResult(newIntent, 16);
            }
        }
        else
        {
            final String error = getString(R.string.ERROR);
            final String message = getString(R.string.Lo0210_MSG01);
            // Request code 0 makes onAlertButton only dismiss, leaving the user on this screen.
            showAlert(error, message, 0);
        }
    }

    /** onCreate
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When the app is not ready, the screen redirects home before the layout and listeners are
        // set up.
        if (AppState.isNotReady())
        {
            openHomeScreen();
            return;
        }

        setScreenId("LO0200");
        setContentView(R.layout.lo0200);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reset here; the real value is read when OK is tapped.
        detail = 0;

        passwordField = (EditText) findViewById(R.id.EditText01);

        InputFilter[] filter = new InputFilter[]{new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend)
            {
                // The filter runs per inserted chunk: if any character falls outside space to
                // tilde, the whole insertion is dropped. Pasting "ab€" inserts nothing, while
                // "abc" is kept. For a deletion the source is empty, and returning "" leaves the
                // deletion as it was.
                if (!source.toString().
                    matches("^[\\u0020-\\u007E]+$")) {
                    return "";
                } else {
                    return source;  // printable ASCII only, don't replace
                }
            }
        }};
        passwordField.setFilters(filter);

        passwordField.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                final EditText editText =
                    (EditText) findViewById(R.id.EditText01);
                // Tapping a non-empty field wipes it, so the password is always re-entered from
                // scratch.
                if (editText.getText().toString().length() > 0)
                {
                    editText.setText("");
                }
            }
        });

        passwordField.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0)
            {
                final EditText editText =
                        (EditText) findViewById(R.id.EditText01);
                // When the length reaches exactly 16, the upper limit isValidPassword accepts, the
                // keyboard is hidden.
                if (editText.getText().toString().length() == 16)
                {
                    // inputMethodManager is assigned further down in onCreate; this watcher relies
                    // on that assignment having run first.
                    inputMethodManager.hideSoftInputFromWindow(
                        passwordField.getWindowToken(), 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {}

            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {}
        });

        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        passwordField.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter only hides the keyboard and is consumed; it does not submit, so OK must
                // still be tapped.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    inputMethodManager.hideSoftInputFromWindow(
                        passwordField.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /** KeyDown処理
     * @param keyCode キーコード
     * @param event イベント
     * @return 押下キーが処理済か
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        DebugLog.logEnter();
        // Starts as true, so the back and search keys count as handled.
        boolean result = true;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // The hardware back key takes the same path as the back button, giving result 5.
            onClickBack(findViewById(R.id.BUTTON_RIGHT));
            break;
        // The search key is swallowed with no action.
        case KeyEvent.KEYCODE_SEARCH:
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    /** Resume時処理 */
    @Override
    public void onResume()
    {
        super.onResume();
        // The screen view is reported every time the screen resumes, not only on creation.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0200));
    }
}
