/*
 * Shows a date, an amount, a summary text and one of two labels, all taken from string extras of
 * the launching intent. finish is overridden so the screen closes without a transition animation,
 * and back finishes with result code 50.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 取引明細履歴（詳細表示）画面
 *
 */
public class De0200 extends BaseActivity {

    /**
     * 金額の3桁区切り表記を編集する
     * 
     * @return 編集した金額
     */
    private String formatMoney(String val) {
        DebugLog.logEnter();
        String result = null;
        try {
            // Formats whole numbers with comma grouping, so "1234567" becomes "1,234,567". Text
            // that is not a long, including a null extra, falls back to a string resource followed
            // by two spaces.
            DecimalFormat decimalFormat = new DecimalFormat("###,###");
            result = decimalFormat.format(Long.parseLong(val));
        } catch (NumberFormatException e) {
            result = getString(R.string.De0200_NULL) + "  ";
        }
        return result;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 right after finish suppresses the exit animation, for back presses too,
        // since they also end in finish.
        overridePendingTransition(0, 0);
    }

    /**
     * 戻るボタンクリック時の処理
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        setResult(50);
        finish();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.norrevia.jibunmain.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("DE0200");

        // コンテンツをセットします
        setContentView(R.layout.de0200);

        Intent intent = getIntent();

        String dateString = intent.getStringExtra("DATE");
        String summary = intent.getStringExtra("DETAIL");

        String money = formatMoney(intent.getStringExtra("MONEY"));
        // INOUT must be an integer string; 1 selects TXT05 and any other value selects TXT06.
        int inOut = Integer.parseInt(intent.getStringExtra("INOUT"));
        // split treats the separator resource as a regular expression, and the date extra must
        // yield at least three parts. One-character month and day parts get a leading zero, so
        // parts 2021, 3, 9 are rejoined as 2021, 03, 09 with the same separator.
        String[] splitDate = dateString.split(getString(R.string.De0200_DATE_SPLIT));
        if (splitDate[1].length() == 1) {
            splitDate[1] = "0" + splitDate[1];
        }
        if (splitDate[2].length() == 1) {
            splitDate[2] = "0" + splitDate[2];
        }
        String date = splitDate[0] + getString(R.string.De0200_DATE_SPLIT) + splitDate[1]
                      + getString(R.string.De0200_DATE_SPLIT) + splitDate[2];

        TextView textView = null;
        textView = (TextView) findViewById(R.id.DE0200_TV_DATE);
        textView.setText(date);
        textView = (TextView) findViewById(R.id.DE0200_TV_MONEY);
        textView.setText(money);
        textView = (TextView) findViewById(R.id.DE0200_TV_DETAIL);
        textView.setText(summary);

        textView = (TextView) findViewById(R.id.DE0200_TV_IN_OUT);
        if (inOut == 1) {
            textView.setText(getString(R.string.De0200_TXT05));
        } else {
            textView.setText(getString(R.string.De0200_TXT06));
        }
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
            // onClickBack does not use its view argument, so null is passed.
            onClickBack(null);
            break;

        case KeyEvent.KEYCODE_SEARCH:
            break;

        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }
}
