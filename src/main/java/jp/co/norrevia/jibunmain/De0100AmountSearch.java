/*
 * Lets the user enter a minimum and a maximum amount and pick a search type from a radio group,
 * then returns them to the calling screen as an activity result. Each amount field has its own
 * AmountTextWatcher, which updates the two shared flags and enables the search button only while
 * both fields hold text. onClickSearch strips commas, compares the amounts as numbers, and then
 * either shows an error dialog or finishes with result code 4 and the criteria as extras.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupingTextWatcher;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 取引明細履歴（金額検索）画面
 *
 */
public class De0100AmountSearch extends BaseActivity {

    /**
     * 最小金額が入力されたか
     */
    private boolean hasMinAmount = false;

    /**
     * 最大金額が入力されたか
     */
    private boolean hasMaxAmount = false;

    /**
     * ラジオグループの選択IDを入出金種別に変換
     * @return 入出金種別
     */
    private String routeResult(int radioId) {
        DebugLog.logEnter();

        String result = null;

        // Maps the checked radio id to a one-letter code. CD_C gives "C" and CD_D gives "D". CD_A
        // or any other id, including the -1 that getCheckedRadioButtonId returns when nothing is
        // checked, gives "A".
        switch (radioId) {
        case R.id.CD_A:
            result = Character.toString('A');
            break;
        case R.id.CD_C:
            result = Character.toString('C');
            break;
        case R.id.CD_D:
            result = Character.toString('D');
            break;
        default:
            result = Character.toString('A');
            break;
        }
        return result;
    }

    /**
     * 戻るボタンクリック時の処理
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        // Result code 50 carries no data, unlike the 4 with criteria from onClickSearch; the
        // hardware back key also ends up here.
        setResult(50);
        finish();
    }

    /**
     * 検索ボタンクリック時の処理
     */
    public void onClickSearch(View view) {
        DebugLog.logEnter();
        EditText minEditText = (EditText) findViewById(R.id.EditText01);
        EditText maxEditText = (EditText) findViewById(R.id.EditText02);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.DE0100AMOUNTSEARCH_SEARCH_GROUP);

        // Commas are removed before parsing, so "12,345" becomes "12345". These stripped strings,
        // not the displayed text, go into the extras.
        String min = minEditText.getText().toString().replace(Character.toString(','), "");
        String max = maxEditText.getText().toString().replace(Character.toString(','), "");

        String searchType = routeResult(radioGroup.getCheckedRadioButtonId());

        Long minValue = Long.parseLong(min);
        Long maxValue = Long.parseLong(max);
        // The comparison is numeric: min "1000" and max "900" give 1000 > 900 and the error
        // dialog. Equal amounts pass, because only a strictly positive result rejects.
        if (minValue.compareTo(maxValue) > 0) {
            String title = getString(R.string.ERROR);
            String message = getString(R.string.De0410_MSG01);

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
            // The OK handler only logs; the dialog closes and the entered amounts stay on screen.
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DebugLog.logEnter();
                }
            });
            alert.setOnKeyListener(new BackKeyListener());
            alert.setCancelable(true);
            alert.show();
        } else {

            Intent intentKei01 = new Intent(getApplicationContext(),De0100.class);
            // KEY_TYPE 1 marks this amount search; De0100TermSearch sends 0 with date extras
            // instead.
            intentKei01.putExtra("KEY_TYPE", 1);
            intentKei01.putExtra("KEY_MIN", min);
            intentKei01.putExtra("KEY_MAX", max);
            intentKei01.putExtra("KEY_SEARCH_TYPE", searchType);
            setResult(4, intentKei01);
            finish();
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.norrevia.jibunmain.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // If the app state is not ready, the home screen opens and the layout and listeners are
        // never set up.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("DE0100AMOUNTSEARCH");

        // コンテンツをセットします
        setContentView(R.layout.de0100_amount_search);

        // ソフトキーボードを表示しません
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 各テキストチェンジリスナーの設定を行います
        EditText tempText = ((EditText) findViewById(R.id.EditText01));
        // Each watcher keeps its own field so afterTextChanged can tell which flag to update.
        tempText.addTextChangedListener(new AmountTextWatcher(tempText));

        tempText = ((EditText) findViewById(R.id.EditText02));
        tempText.addTextChangedListener(new AmountTextWatcher(tempText));

        TextView nowButton = ((TextView) findViewById(R.id.BUTTON_NARROWDOWN));
        // The search button stays disabled until both amount fields hold text.
        nowButton.setEnabled(false);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean ret = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back routes through onClickBack to give result 50. The search key is consumed
            // without effect, and other keys go to the superclass.
            onClickBack(findViewById(R.id.BUTTON_LEFT));
            break;

        case KeyEvent.KEYCODE_SEARCH:
            break;

        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }

    /**
     * 金額入力フィールドのチェンジリスナークラス
     */
    class AmountTextWatcher extends GroupingTextWatcher {

        private EditText editText = null;

        public AmountTextWatcher(EditText editText) {
            super(editText);
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            boolean isOK = true;
            TextView nowButton = (TextView) findViewById(R.id.BUTTON_NARROWDOWN);

            // The flags follow whether each field currently holds text. The button is enabled only
            // while both fields are non-empty.
            switch (editText.getId()) {
            case R.id.EditText01:
                hasMinAmount = s.length() > 0;
                break;
            case R.id.EditText02:
                hasMaxAmount = s.length() > 0;
                break;
            default:
                break;
            }

            if (!hasMinAmount || !hasMaxAmount) {
                isOK = false;
            }
            nowButton.setEnabled(isOK);
        }
    }
}
