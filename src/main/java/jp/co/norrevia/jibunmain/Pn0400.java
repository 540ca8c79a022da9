/*
 * Screen for creating, editing or deleting one exchange-rate alert: its currency, rate, TTS or
 * TTB, and over or under. onCreate rebuilds the alert from intent extras into rateInfo and builds
 * the currency lookup tables. onAttachedToWindow then asks for fresh market rates once, onResume
 * pushes rateInfo into the views, and onPause copies the typed rate back. Button handlers change
 * rateInfo and redraw; routeResult packs it into a comma-separated string and starts CommActivity
 * for API 2003. The busy flag gates both that request and the market-data request and is cleared
 * in onActivityResult, which also closes the screen or shows an error depending on the result
 * code.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DecimalInputWatcher;
import jp.co.norrevia.jibunmain.model.FormattedPair;
import jp.co.norrevia.jibunmain.model.LabeledValue;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Pn0400 extends PshBaseActivity {

    // インテント引数のキー名
    private static final String KEY_ID = "id";
    private static final String KEY_CURRENCY_ID = "currency_id";
    private static final String KEY_RATE = "rate";
    private static final String KEY_TTS_TTB = "tts_ttb";
    private static final String KEY_OVER_UNDER = "over_under";
    private static final String KEY_DATE = "date";

    /**
     * Value of selectedAction before any batch result arrives; onActivityResult overwrites it only
     * when the result intent carries the extra keyed by the market-data API id.
     */
    private static final int INITIAL_STATE_NONE = 0;
    /**
     * Set at the end of onCreate and cleared on the first onAttachedToWindow, so the market-data
     * request goes out once per creation rather than on every window attach.
     */
    private boolean initPending = false;

    /**
     * The alert being edited: label is the market id (null for a new alert), value the currency
     * code, description the rate text, count 1 for TTB and anything else for TTS, limit 0 for over
     * and anything else for under, timestamp the registration date.
     */
    private LabeledValue rateInfo;

    // 削除確認ダイアログID
    private static final int DIALOG_ID_DELETE = 408;

    /**
     * Currency names for the selection dialog in record order, without the yen entry; the dialog
     * reports an index into this list, and nameToCode turns the name back into a code. If two
     * records share a name, nameToCode keeps the last code for it.
     */
    List<String> currencyNameList = new ArrayList<>();
    // key：通貨コード、value：通貨名称のマップ
    private HashMap<String, String> currencyNameMap;
    // key：通貨名称、value：通貨コードのマップ
    HashMap<String, String> nameToCode = new HashMap<>();

    /**
     * Single-slot holder for the index chosen in the currency dialog; it is a final list so the
     * anonymous click listeners can replace its content. onClickTargetSelect and the listeners
     * clear it before adding, so get(0) is the current choice.
     */
    final List<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Index checked when the currency dialog opened, used by the Cancel-labelled handler to
     * restore selectedIndexes.
     */
    int selectedIndex;

    // 通信画面から返された処理結果
    private int selectedAction;

    /**
     * 市場レート情報取得のAPI ID
     */
    private static final int API_ID_QUERY_SERVER_DATA = 500;
    /**
     * 登録するAPI API_ID
     */
    private static final int API_ID_REGIST_RATE = 2003;

    /**
     * When item is null, no extras are sent, and onCreate falls back to "usd", an empty rate and 0
     * for both flags. A null item value is sent as "", which onCreate keeps instead of replacing
     * with "usd". BaseActivity and BaseCommActivity invokers start the screen through their
     * page-transition method; any other Activity starts it directly.
     */
    public static void launch(Activity invoker, int requestCode, LabeledValue item, int tran) {
        Intent intent = new Intent(invoker.getApplicationContext(), Pn0400.class);
        if (item != null) {
            intent.putExtra(KEY_ID, item.getLabel());
            intent.putExtra(KEY_CURRENCY_ID, item.getValue() == null ? "" : item.getValue());
            intent.putExtra(KEY_RATE, item.getDescription());
            intent.putExtra(KEY_TTS_TTB, item.getCount());
            intent.putExtra(KEY_OVER_UNDER, item.getLimit());
            intent.putExtra(KEY_DATE, item.getTimestamp());
        }

        if (invoker instanceof BaseActivity) {
            ((BaseActivity)invoker).startActivityForResultWithPageTran(intent, requestCode, tran);
        } else if (invoker instanceof BaseCommActivity) {
            ((BaseCommActivity)invoker).startActivityForResultWithPageTran(intent, requestCode, tran);
        } else {
            invoker.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * onCreate処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // When the shared app state is not ready, the home screen is opened and creation stops
        // before the layout or rateInfo is set.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        // The screen starts unlocked so the market-data request in onAttachedToWindow can run.
        busy = false;

        selectedAction = INITIAL_STATE_NONE;

        setScreenId("PN0400");

        setContentView(R.layout.pn0400);

        // SoftInputの表示方法変更
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // インテント引数（登録済みの情報）の受け取り
        Intent intent = getIntent();
        String marketId = intent.getStringExtra(KEY_ID);
        // 通貨が指定されていない場合は、デフォルトの通貨を米ドルにする
        String currencyCd;
        if (intent.getStringExtra(KEY_CURRENCY_ID) == null) {
            currencyCd = "usd";
        } else {
            currencyCd = intent.getStringExtra(KEY_CURRENCY_ID);
        }
        String rate = intent.getStringExtra(KEY_RATE);
        // Missing flags read as 0, which means TTS and over.
        int ttsTtb = intent.getIntExtra(KEY_TTS_TTB,0);
        int over_under = intent.getIntExtra(KEY_OVER_UNDER,0);
        String registDate = intent.getStringExtra(KEY_DATE);
        rateInfo = new LabeledValue(
                marketId,
                currencyCd,
                rate,
                ttsTtb,
                over_under,
                registDate,
                false);

        // 通貨コードから通貨名称を引けるようにする
        ArrayList<HashMap<String, String>> listCurrency = AppState.getHelper().getRecords();
        currencyNameMap = new HashMap<>();
        // With no records the map stays empty: currency names then show as empty text and
        // routeResult sends an empty currency field.
        if (listCurrency == null) {
            DebugLog.logError("ERROR : Deposit info or server data is null.");
        } else {
            for (HashMap<String, String> data: listCurrency) {
                String cd = data.get("CURRENCY_CD");
                String nm = data.get("CURRENCY_NM");
                // Yen stays in this map under "jpn" because the pair labels read its name; only
                // loadCurrencies drops it from the choice list.
                currencyNameMap.put(cd, nm);
            }
        }

        loadCurrencies();

        EditText rateEdit = (EditText) findViewById(R.id.PN0400_RATE_EDIT);
        // The watcher is attached before onResume writes the saved rate into the field, so that
        // write passes through it too.
        rateEdit.addTextChangedListener(new DecimalInputWatcher(rateEdit, rateInfo.getDescription()));

        // この後にonResumeが呼ばれる
        initPending = true;
    }

    @Override
    public void onAttachedToWindow() {
        DebugLog.logEnter();

        super.onAttachedToWindow();

        // Skipped while a request is outstanding. The scheduler cleared here is the same one
        // refreshRateView looks rates up in.
        if (initPending && !busy) {
            busy = true;

            // 市場レート情報の再取得を要求する
            List<Integer> apiIdList = new ArrayList<Integer>();
            AppState.getScheduler().clear();
            apiIdList.add(API_ID_QUERY_SERVER_DATA);
            // The outcome is handled in onActivityResult under the batch request code 900, which
            // also clears busy.
            startBatchComm(apiIdList, null, false);
        }

        // Cleared even when the request was skipped as busy, so a later attach never retries it.
        initPending = false;

        DebugLog.logExit();
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();

        super.onResume();

        // A finishing activity skips all view setup, which also reads rateInfo.
        if (isFinishing()) {
            return;
        }

        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_PN0400));
        // 各種ビューを取得
        TextView viewRegisterDate = (TextView) findViewById(R.id.PN0400_REGISTER_DATE);
        EditText viewRate = (EditText) findViewById(R.id.PN0400_RATE_EDIT);
        Button viewRegist = (Button) findViewById(R.id.PN0400_BUTTON_REGIST);
        LinearLayout viewEdit = (LinearLayout) findViewById(R.id.PN0400_LINEARLAYOUT_CHANGE_DELETE_BUTTON);

        // 市場レートの選択状態を反映する
        refreshRateView();

        // 登録日時表示の反映
        // 新規か編集かの判定
        if (rateInfo.getLabel() == null) {
            // 登録日時
            viewRegisterDate.setText(getString(R.string.PN0400_REGISTER_TXT));
        } else {
            // A stored alert without a usable date falls back to the default text inside the same
            // format string.
            String date = rateInfo.getFormattedDate();
            if (date != null) {
                // 登録日時
                viewRegisterDate.setText(getString(R.string.PN0400_REGISTER_DATE, date));
            } else {
                // 登録日時が無い場合
                viewRegisterDate.setText(getString(R.string.PN0400_REGISTER_DATE, getString(R.string.PN0400_REGISTER_DATE_DEFAULT)));
            }
        }

        // レート欄の値を反映する
        viewRate.setText(rateInfo.getDescription());
        // ボタンの選択状態を反映する
        confirmExit();

        // ボタンまわりを整備する
        // 編集のときは登録ボタンを表示しない、新規のときは変更・削除ボタンを表示しない
        // 新規か編集かの判定
        if (rateInfo.getLabel() == null) {
            // 変更・削除ボタンを非表示
            viewEdit.setVisibility(View.GONE);
            // 登録ボタンを表示
            viewRegist.setVisibility(View.VISIBLE);
        } else {
            // 登録ボタンを非表示
            viewRegist.setVisibility(View.GONE);
            // 変更・削除ボタンを表示
            viewEdit.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        DebugLog.logEnter();

        super.onPause();

        // 入力中のレートを保持する
        String rateString = ((SpannableStringBuilder) ((EditText) findViewById(R.id.PN0400_RATE_EDIT))
                .getText()).toString();
        // Kept in rateInfo so the next onResume can put the same text back; commas are kept here
        // and only stripped in routeResult.
        rateInfo.setDescription(rateString);
    }

    /**
     * レート文字列を整形する
     * @param rateStr
     * @return
     */
    private String formatRate(String rateStr) {
        DebugLog.logEnter();
        // Returns the input unchanged when it is not a number: "1234.5" becomes "1,234.50", while
        // "abc" comes back as "abc".
        String result = rateStr;
        try {
            double rate = Double.valueOf(rateStr);
            // Always two decimals with thousands grouping, so "0.1" shows as "0.10".
            DecimalFormat df = new DecimalFormat("#,##0.00");
            result = df.format(rate);
        } catch (NumberFormatException e) {
            DebugLog.logError("ERROR : NumberFormatException occured.");
        }
        return result;
    }

    /**
     * 市場レートの情報表示を更新する。
     */
    private void refreshRateView() {
        DebugLog.logEnter();

        TextView tvTtsTtbMessage, tvTargetRate, txRefRate, tvRefDate;
        tvTtsTtbMessage = (TextView) findViewById(R.id.PN0400_TTS_TTB_MESSAGE);
        tvTargetRate = (TextView) findViewById(R.id.PN0400_TARGET_RATE);
        txRefRate = (TextView) findViewById(R.id.PN0400_REF_RATE);
        tvRefDate = (TextView) findViewById(R.id.PN0400_REF_DATE);

        // A code with no name entry shows as an empty name rather than null.
        String currencyName = currencyNameMap.get(rateInfo.getValue());
        if (currencyName == null) {
            currencyName = "";
        }
        String targetRate;
        if (rateInfo.getCount() == 1) {
            // 買レート表示
            // TTB : 対円通貨 / 外貨　例　ユーロ/円
            tvTtsTtbMessage.setText(getString(R.string.PN0400_TTB_MESSAGE));
            targetRate = getString(R.string.PN0400_TARGET, currencyName, currencyNameMap.get("jpn"));
        } else {
            // 売レート表示
            // TTS : 対外通貨 / 円　例　円/ユーロ
            tvTtsTtbMessage.setText(getString(R.string.PN0400_TTS_MESSAGE));
            targetRate = getString(R.string.PN0400_TARGET, currencyNameMap.get("jpn"), currencyName);
        }
        tvTargetRate.setText(targetRate);

        // 現在のレートを表示
        String ttsTtb = null;
        String date = null;
        try {
            // A null pair from lookup, or a null rate string (Double.valueOf throws
            // NullPointerException for null), ends in the catch below and leaves the values not
            // yet assigned null, so their default texts show.
            FormattedPair marketRate = AppState.getScheduler().lookup(rateInfo.getValue());
            // TTB reads the pair's second value and TTS the first.
            if (rateInfo.getCount() == 1) {
                ttsTtb = marketRate.getSecond();
            } else {
                ttsTtb = marketRate.getFirst();
            }
            // formatRate
            ttsTtb = formatRate(ttsTtb);
            date = marketRate.formatTimestamp(getString(R.string.PN0400_REF_RATE_DATE_FORMAT));
        } catch (NullPointerException excp) {
            DebugLog.logInfo("can not get rate info.");
        }
        if (ttsTtb == null) {
            txRefRate.setText(R.string.PN0400_REF_RATE_DEFAULT);
        } else {
            txRefRate.setText(getString(R.string.PN0400_REF_RATE, ttsTtb));
        }

        tvRefDate.setText(date == null ? getString(R.string.PN0400_REF_RATE_DATE, getString(R.string.PN0400_REF_RATE_DATE_DEFAULT))
                : getString(R.string.PN0400_REF_RATE_DATE, date));

        updateTtsTtbButtons();

        DebugLog.logExit();
    }

    /**
     * 「TTS」、「TTB」ボタン選択状態変更。
     */
    private void updateTtsTtbButtons() {
        DebugLog.logEnter();

        Button viewTts = (Button) findViewById(R.id.PN0400_TTS_BUTTON);
        Button viewTtb = (Button) findViewById(R.id.PN0400_TTB_BUTTON);

        // The selected side's button is disabled and the other enabled, so the enabled button is
        // the one that switches; count 1 (TTB) disables TTB.
        if (rateInfo.getCount() == 1) {
            // TTB選択中なので、TTSボタンを有効化
            viewTts.setEnabled(true);
            viewTtb.setEnabled(false);
        } else {
            // TTS選択中なので、TTBボタンを有効化
            viewTts.setEnabled(false);
            viewTtb.setEnabled(true);
        }

        DebugLog.logExit();
    }

    /**
     * 「より上」「より下」ボタン選択状態変更。
     */
    private void confirmExit(){
        DebugLog.logEnter();

        Button viewOver = (Button) findViewById(R.id.PN0400_RATE_BUTTON_OVER);
        Button viewUnder = (Button) findViewById(R.id.PN0400_RATE_BUTTON_LESSTHAN);

        // limit 1 (under) disables Under and enables Over; limit 0 (over) does the reverse,
        // matching onClickOver and onClickUnder.
        if (rateInfo.getLimit() == 1) {
            viewOver.setEnabled(true);
            viewUnder.setEnabled(false);
        } else {
            viewOver.setEnabled(false);
            viewUnder.setEnabled(true);
        }
        DebugLog.logExit();
    }

    /**
     * 登録ボタン押下時のイベント。
     * 登録要求を送る
     * @param v
     */
    public void onClickRegist(View v) {
        DebugLog.logEnter();

        // 新規は1、編集は2
        int result = 1;

        // 新規か編集かの判定
        if (rateInfo.getLabel() != null) {
            // An existing market id means the alert is already stored, so the request is sent as
            // an edit.
            result = 2;
        }

        // 登録要求の送信
        routeResult(result);

        DebugLog.logExit();
    }

    /**
     * 削除ボタン押下時のイベント
     * @param v
     */
    public void onClickDelete(View v) {
        DebugLog.logEnter();

        // Form 404 with dialog 408 routes the answer to onPositiveClick or onNegativeClick below;
        // only the positive answer sends the delete request.
        NoticeDialogFragment.newInstance(404, DIALOG_ID_DELETE).show(getFragmentManager(), "PN0400");

        DebugLog.logExit();
    }

    /**
     * 通換通貨選択イベント
     * @param v
     */
    public void onClickTargetSelect(View v) {
        DebugLog.logEnter();
        String[] items;

        // 通貨一覧の配列化
        items = currencyNameList.toArray(new String[currencyNameList.size()]);

        // 事前に選択しておく
        // indexは最上位を選択した状態にして初期化
        selectedIndexes.clear();
        // Index 0 is the fallback when no listed name maps to the current code.
        selectedIndexes.add(0);
        for(int index = 0; index < items.length; index++) {
            // 通貨名をキーに通貨コードを探す
            String cd = nameToCode.get(currencyNameList.get(index).toString());
            if (cd != null && cd.equals(rateInfo.getValue())) {
                // 一致する通貨を事前選択状態にする
                selectedIndexes.clear();
                selectedIndexes.add(index);
            }
            // 表示用の通貨名変換
            if (rateInfo.getCount() == 1) {
                // 買レート表示
                items[index] = getString(R.string.PN0400_TARGET, items[index], currencyNameMap.get("jpn"));
            } else {
                // 売レート表示
                items[index] = getString(R.string.PN0400_TARGET, currencyNameMap.get("jpn"), items[index]);
            }
        }
        // Remembered so Cancel can restore it; if the current code is at index 2, the dialog opens
        // with item 2 checked and selectedIndex is 2.
        selectedIndex = selectedIndexes.get(0);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item only records it; rateInfo does not change until the
                        // OK-labelled button is pressed.
                        selectedIndexes.clear();
                        selectedIndexes.add(which);
                    }
        }).setNegativeButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
            // The negative button carries the OK label and applies the choice: the name at the
            // chosen index is mapped back to a code through nameToCode, and a different code is
            // stored and redrawn.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 選択された項目のコードを取得
                String selectedCd = nameToCode.get(currencyNameList.get(selectedIndexes.get(0)).toString());
                if (!selectedCd.equals(rateInfo.getValue())) {
                    // 選択された項目のコードが前と違ったら
                    if (selectedCd != null) {
                        // 選択された項目が空でなければ
                        rateInfo.setValue(selectedCd);
                        // Redrawing updates the pair label, reference rate and date for the new
                        // currency.
                        refreshRateView();
                    } else {
                        // 選択された項目が通貨名称データとして登録されていない
                        DebugLog.logError("selectedCd or selectedNm is null.");
                    }
                } else {
                    // 選択が変わらなかった
                    DebugLog.logInfo("Tapped the already selected item.");
                }
            }
        }).setPositiveButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
            // The positive button carries the Cancel label and puts back the index that was
            // checked when the dialog opened.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 初期選択の状態に戻す
                selectedIndexes.clear();
                selectedIndexes.add(selectedIndex);
            }
        }).show();;
        DebugLog.logExit();
    }

    /**
     * 買レート選択イベント
     * @param v
     */
    public void onClickTtb(View v) {
        DebugLog.logEnter();
        // count 1 is TTB: the reference rate switches to the pair's second value and routeResult
        // sends "ttb".
        rateInfo.setCount(1);
        refreshRateView();
        DebugLog.logExit();
    }

    /**
     * 売レート選択イベント
     * @param v
     */
    public void onClickTts(View v) {
        DebugLog.logEnter();
        // count 0 is TTS: the pair's first value is shown and routeResult sends "tts".
        rateInfo.setCount(0);
        refreshRateView();
        DebugLog.logExit();
    }

    /**
     * 以上ボタン選択時イベント
     * @param v
     */
    public void onClickOver(View v) {
        DebugLog.logEnter();
        // limit 0 is sent as "over" by routeResult and disables the Over button.
        rateInfo.setLimit(0);
        confirmExit();
        DebugLog.logExit();
    }

    /**
     * 以下ボタン選択時イベント
     * @param v
     */
    public void onClickUnder(View v) {
        DebugLog.logEnter();
        // limit 1 is sent as "under" and disables the Under button.
        rateInfo.setLimit(1);
        confirmExit();
        DebugLog.logExit();
    }


    /**
     * 他画面遷移終了後の処理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        // Runs once; each break skips the remaining branches and the super call, and busy is
        // cleared after the loop whichever branch ran.
        do { // ダミーループ
            // 900 is the batch-communication result. The outcome is read from the extra keyed by
            // the API id as a string, and the previous value is kept when that extra is absent.
            // A result with no intent is ignored.
            if (requestCode == 900) {
                // 一括通信の結果
                if (data == null) {
                    break;
                }
                selectedAction = data.getIntExtra(String.valueOf(API_ID_QUERY_SERVER_DATA),
                        selectedAction);
                // An outcome of 0 is reported to the lifecycle manager with byte 0; any other
                // outcome is only stored.
                if (selectedAction == 0) {
                    AppState.getLifecycleManager().notifyCallback((byte) 0);
                }
                break;
            } else if (requestCode == API_ID_REGIST_RATE) {
                if (resultCode == -4) {
                    // 登録が終わったので終了
                    setResult(resultCode);
                    finish();
                } else if (resultCode == -3 || resultCode == -2 || resultCode == -1) {
                    // エラーダイアログを出す
                    showErrorDialog(requestCode, resultCode);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // メニューに戻る
                    setResult(resultCode);
                    finish();
                }
                break;
            }
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        } while(true);

        // Unlocks routeResult and the market-data request after every result, including ignored
        // ones.
        busy = false;
    }

    /**
     * ダイアログを生成する
     * @param dialogFragment
     * @param alert
     * @return
     */
    @Override
    public Dialog buildDialog(DialogFragment dialogFragment, AlertDialog.Builder alert) {
        NoticeDialogFragment dialog = (NoticeDialogFragment) dialogFragment;
        final int form_id = dialog.getFormId();
        final int diag_id = dialog.getDiagId();

        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form_id, diag_id));

        Dialog retval = null;
        do { // ダミーループ

            // Dialogs of other forms are built by the base class; for form 404 nothing is built
            // here and null is returned.
            if (404 != form_id) {
                retval = super.buildDialog(dialogFragment, alert);
                break;
            }

            break;
        } while (true);

        return retval;
    }

    @Override
    protected void onDialogButton(final DialogInterface dialog,
            final int ifId, int which) {
        DebugLog.logEnter();
        do { // ダミーループ

            // Only button presses on dialogs for interface 2003 are handled here; others go to the
            // base class.
            if (API_ID_REGIST_RATE != ifId) {
                super.onDialogButton(dialog, ifId, which);
                break;
            }

            // Dismissed first, so every branch closes the dialog, including the neutral one that
            // does nothing else.
            dialog.dismiss();

            switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // Positive closes the screen with result 9301 and negative with 9501.
                setResult(9301);
                finish();
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                setResult(9501);
                finish();
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                break;
            default:
                // 想定外のwhichの場合は何もしない
                break;
            }

            break;
        } while (true);
        DebugLog.logExit();
    }

    @Override
    public void onDialogCancelled(DialogFragment dialogFragment) {
        NoticeDialogFragment dialog = (NoticeDialogFragment) dialogFragment;
        final int form_id = dialog.getFormId();
        final int diag_id = dialog.getDiagId();

        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form_id, diag_id));

        do { // ダミーループ

            // Cancelling a form-404 dialog, such as the delete confirmation, does nothing further
            // and the screen stays open.
            if (404 != form_id) {
                super.onDialogCancelled(dialogFragment);
                break;
            }

            break;
        } while (true);
    }

    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {
        NoticeDialogFragment dialog = (NoticeDialogFragment) dialogFragment;
        final int form_id = dialog.getFormId();
        final int diag_id = dialog.getDiagId();

        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form_id, diag_id));

        do { // ダミーループ

            if (404 != form_id) {
                super.onNegativeClick(dialogFragment);
                break;
            }

            // Declining the delete only logs; rateInfo and the screen are left as they were.
            if (diag_id == DIALOG_ID_DELETE) {
                DebugLog.logEnterFormat("id:%d", DIALOG_ID_DELETE);

                DebugLog.logExitFormat("id:%d", DIALOG_ID_DELETE);
            }

            break;
        } while (true);

    }

    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {
        NoticeDialogFragment dialog = (NoticeDialogFragment) dialogFragment;
        final int form_id = dialog.getFormId();
        final int diag_id = dialog.getDiagId();

        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form_id, diag_id));

        do { // ダミーループ

            if (404 != form_id) {
                super.onPositiveClick(dialogFragment);
                break;
            }

            if (diag_id == DIALOG_ID_DELETE) {
                // ダイアログの「はい」が押された場合、削除要求を送信する
                DebugLog.logEnterFormat("id:%d", DIALOG_ID_DELETE);

                // 3 is the delete mode, next to 1 for new and 2 for edit; it goes through the same
                // busy check and parameter string as a registration.
                routeResult(3);

                DebugLog.logExitFormat("id:%d", DIALOG_ID_DELETE);
            }

            break;
        } while (true);
    }

    /**
     * 登録・変更・削除要求を通信画面に渡して送信する
     * @param result
     */
    public void routeResult(int result) {
        DebugLog.logEnter();

        // A request already in flight blocks this one; busy is cleared only in onActivityResult.
        if (busy) {
            // 通信中でないときのみ処理進行する
            DebugLog.logInfo("Button is locked now.");
        } else {
            busy = true;
            // 値を欄から読み込み直す
            String rateString = ((SpannableStringBuilder) ((EditText) findViewById(R.id.PN0400_RATE_EDIT))
                    .getText()).toString();
            // The field may show grouped digits such as "1,234.50"; stripping commas gives
            // "1234.50", so the grouping commas do not split the comma-separated parameter string.
            String tmp = rateString.replaceAll(",", ""); // カンマを取り除いておく
            rateInfo.setDescription(tmp);

            Intent intent = new Intent(getApplicationContext(), CommActivity.class);
            // IF_IDを指定
            intent.putExtra("IF_ID",
                    API_ID_REGIST_RATE);

            // paramは、result,市場ID,通換通貨,為替レート,売レート/買レート,以上/以下
            StringBuffer sb = new StringBuffer();
            // For a new TTS over alert on usd at 150.5 this builds "1,,USDJPY_I,150.5,tts,over";
            // an edit of market id 12 as TTB under on eur at 160 gives
            // "2,12,EURJPY_I,160,ttb,under", when those codes have name entries.
            sb.append(result);
            sb.append(",");

            // 市場IDがNULLならば、それをparamに含めない
            if (rateInfo.getLabel() != null) {
                // With no market id the field is left empty, so a new alert's string begins "1,,".
                sb.append(rateInfo.getLabel());
            }
            // 通換通貨コードの追加
            String currencyCd = rateInfo.getValue();

            // 通貨コードに付ける接尾文字列
            String currencyCodeAdd ="JPY_"+"I";
            // 通貨名称が登録されている通貨のみ送信する
            String postCurrencyCd = currencyNameMap.get(currencyCd) != null ? currencyCd.toUpperCase() + currencyCodeAdd : "";
            sb.append(String.format(",%s", postCurrencyCd));

            //// 為替レートの追加
            sb.append(",");
            String ttsTtbString = rateInfo.getDescription();

            sb.append("" + ttsTtbString);

            // 売レート/買レートの値
            sb.append(",");
            String ttsTtb;
            // count 0 sends "tts", otherwise "ttb".
            if (rateInfo.getCount() == 0) {
                ttsTtb = "tts";
            } else {
                ttsTtb = "ttb";
            }
            sb.append(ttsTtb);
            sb.append(",");
            // 以上/以下の値
            String overUnder;
            // limit 0 sends "over", otherwise "under".
            if (rateInfo.getLimit() == 0) {
                overUnder = "over";
            } else {
                overUnder = "under";
            }
            sb.append(overUnder);
            // ”,”をセパレータとし、前述の順に並べたものをparamとする

            intent.putExtra("KEY_RATE_SETTING", sb.toString());

            // The reply comes back to onActivityResult under request code 2003.
            startActivityForResult(intent, API_ID_REGIST_RATE);
        }

        DebugLog.logExit();
    }

    /**
     * 市場マスタ通貨名称データ取得・通貨名称一覧作成
     */
    private void loadCurrencies() {
        DebugLog.logEnter();

        // Reads the same records as onCreate, but builds the dialog's name list and the reverse
        // map.
        ArrayList<HashMap<String, String>> listCurrencyNameMst = AppState.getHelper().getRecords();

        // Both collections are emptied before refilling, so calling this again does not duplicate
        // entries.
        if (currencyNameList != null && currencyNameList.size() > 0) {
            currencyNameList.clear();
        }

        if (nameToCode != null && nameToCode.size() > 0) {
            nameToCode.clear();
        }

        // A null record list is treated as empty, which leaves the dialog with no items.
        for (HashMap<String, String> data: listCurrencyNameMst != null ? listCurrencyNameMst : new ArrayList<HashMap<String, String>>()) {
            String cd = data.get("CURRENCY_CD");
            String nm = data.get("CURRENCY_NM");
            // Yen is matched case-insensitively, so "JPN" is left out as well.
            if("jpn".equalsIgnoreCase(cd)) {
                // 円は通換通貨リストに表示しない
                continue;
            }
            currencyNameList.add(nm);
            nameToCode.put(nm, cd);
        }

        // 初期インデックス
        selectedIndexes.add(0);

        DebugLog.logExit();
    }
}
