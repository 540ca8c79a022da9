/*
 * Shows the detail screen for one yen currency pair, or for "ALL", whose code arrives as an Intent
 * extra. onCreate binds the chart and radio views, then initialize() sets up the three charts, and
 * buildTransactionDialog() builds the operation dialog once. onResume() creates a new MenuHistory,
 * fills the header from AppState settings and loads chart data from AppState. The chart type and
 * target term are stored per currency in ChartPreferences under the index from
 * currencyChartIndex(). Dialog buttons promote an entry in the menu history before starting
 * another screen with request code 10001, and a result of 5 from that screen closes this one with
 * the same result.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.ItemGroupList;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.model.Contact;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.chart.ChartPreferences;
import jp.co.norrevia.jibunmain.view.chart.DetailGaikaBalanceView;
import jp.co.norrevia.jibunmain.view.chart.DetailGaikaGainsView;
import jp.co.norrevia.jibunmain.view.chart.DetailGaikaSalesVolumeView;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

/**
 * TL0600 External Currency Detail Screen Activity Class.
 *
 */
public class Tl0600 extends BaseCommActivity {

    /**
     * Starts this activity for result.
     *
     * @param fragment a fragment to send the result to
     * @param requestCode request code
     * @param pageTran page transition code {@link jp.co.norrevia.jibunmain.analytics.ActivityTransition}
     * @param currencyCode currency code (e.g. USDJPY)
     */
    public static void launchForResult(Fragment fragment, int requestCode, int pageTran, String currencyCode) {
        // Writes the two extras that initialize() and the transition logic read back:
        // "Tl0600CurrencyCode" holds the pair code, and "PageTran" holds the transition code. The
        // enter transition is overridden after the start call, using the same pageTran value.
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, Tl0600.class);
        intent.putExtra("PageTran", pageTran);
        intent.putExtra("Tl0600CurrencyCode", currencyCode);
        fragment.startActivityForResult(intent, requestCode);
        ActivityTransition.overrideEnterTransition(activity, pageTran);
    }

    public static void launchWithDefaultPage(Fragment fragment, int requestCode, String currencyCode) {
        // Uses page transition 2, the same code onClickBack passes when it overrides the exit
        // transition.
        launchForResult(fragment, requestCode, 2, currencyCode);
    }

    /**
     * Index into ChartPreferences.TERM_LABELS, captured when the term dialog opens so the Cancel
     * button can put it back.
     */
    private int selectedTermIndex;       // The index of currently selected item
    /**
     * Must equal one of TERM_LABELS for the term dialog to preselect it; otherwise the dialog
     * preselects index 0.
     */
    private String targetTermLabel; // 現在選択中の目標設定期間 (e.g. "1年")
    /**
     * Kept in step with targetTermLabel by applyTargetTerm: label 0 is 12, label 1 is 36, label 2
     * is 60.
     */
    private int targetMonths;    // 現在選択中の目標設定期間 (e.g. "12")
    /**
     * Must be non-null once initialize() has run, because currencyName, currencyChartIndex and
     * updateCurrencyHeader each switch on it.
     */
    private String currencyCode; // 通貨種別: Intent により呼出し元から渡される

    private DetailGaikaBalanceView lineChart;  // 折れ線グラフ
    private DetailGaikaSalesVolumeView barChart;   // 棒グラフ
    private DetailGaikaGainsView barLineChart;  // 棒線グラフ
    /**
     * Holds the three chart-type radios; its checked button mirrors the chart type saved for this
     * currency.
     */
    private RadioGroup chartTypeGroup;
    private RadioButton lineChartRadio;
    private RadioButton barChartRadio;
    private RadioButton barLineChartRadio;

    private Dialog transactionDialog;     // オペレーション選択ダイアログ
    /**
     * getMenuHistory reads screenTracker at call time, so it gives null until the first onResume
     * has run.
     */
    private MenuHost screenHost;
    /**
     * Replaced with a fresh instance on every onResume.
     */
    private MenuHistory screenTracker;

    /**
     * Holds a single index, the term currently highlighted in the term dialog. The list is final
     * so that the dialog's anonymous listeners can change it.
     */
    private final List<Integer> pendingTermSelection = new ArrayList<>();

    /**
     * Maps a radio id to "line", "bar" or "barline" and saves it for this currency; an unknown id
     * changes nothing.
     */
    private void setPageTran(int checkedId) {
        String timelineCategory = "line";
        boolean error = false;
        switch (checkedId) {
            case R.id.TL0600_RADIO_LINE:
                timelineCategory = "line";
                break;
            case R.id.TL0600_RADIO_BAR:
                timelineCategory = "bar";
                break;
            case R.id.TL0600_RADIO_BARLINE:
                timelineCategory = "barline";
                break;
            default:
                error = true;
                break;
        }
        if (!error) {
            new ChartPreferences(this).setChartType(currencyChartIndex(), timelineCategory);
            // When the radio for checkedId is not checked yet, clearing and then checking again
            // forces the group's state to match checkedId. A tapped radio is left to the group.
            if (!((RadioButton) findViewById(checkedId)).isChecked()) {
                chartTypeGroup.clearCheck();
                chartTypeGroup.check(checkedId);
            }
        }
    }

    /* (非 Javadoc)
     * 数値フォーマット変換  --- 金額
     *
     */
    private String formatInteger(String data) {
        // Formats an amount string. The RATE_NG text becomes the INIT text, and the INIT text is
        // returned unchanged. Text that fails to parse as a long also becomes INIT, so "12.5" or
        // null gives INIT. Zero is returned as typed, so "0" stays "0". Any other whole number is
        // formatted with the FORMAT01 pattern.
        DebugLog.logEnter();

        String fmtString;
        boolean ngFlg = false;
        if ((getString(R.string.TL0300_ACCOUNT_RATE_NG)).equals(data)) {
            fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
            ngFlg = true;
        } else {
            fmtString = data;
        }
        long setValue = 0;
        // Parsing is attempted only when the input is not already one of the two placeholder
        // strings.
        if (!(getString(R.string.TL0300_ACCOUNT_INIT)).equals(data) && false == ngFlg) {
            DecimalFormat df;
            try {
                setValue = Long.valueOf(data);
            } catch (NumberFormatException e) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
                ngFlg = true;
            }
            if (!ngFlg) {
                // A zero value skips formatting, so the raw input text is what gets shown.
                if (setValue != 0) {
                    df = new DecimalFormat(getString(R.string.TL0300_GAIKA_MONEY_FORMAT01));
                    fmtString = df.format(setValue);
                }
            }
        }
        return fmtString;
    }

    // アプリステータスの値が "none" でなければ表示する
    private static boolean showErrorDialog(int buttonCode) {
        // Returns true for every status except "none", including a null status; the dialog uses
        // codes 155 and 188 to decide whether to show the FDR and AIAF buttons.
        DebugLog.logEnter();
        String errorCode = AppState.getLifecycleManager().getStatus(buttonCode, 0);
        if (errorCode != null) {
            return !errorCode.equals("none");
        }
        return true;
    }

    /**
     * 数値フォーマット変換 --- レート
     *
     */
    private String formatRate(String data) {
        // Same placeholder handling as formatInteger, but parses a double and formats it with the
        // FORMAT04 pattern. Zero is formatted here too, so "0" goes through the pattern rather
        // than coming back unchanged.
        DebugLog.logEnter();

        String fmtString;
        boolean ngFlg = false;
        if ((getString(R.string.TL0300_ACCOUNT_RATE_NG)).equals(data)) {
            fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
            ngFlg = true;
        } else {
            fmtString = data;
        }
        double setValue = 0.0;
        if (!(getString(R.string.TL0300_ACCOUNT_INIT)).equals(data) && false == ngFlg) {
            DecimalFormat df;
            try {
                setValue = Double.valueOf(data);
            } catch (NumberFormatException e) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
                ngFlg = true;
            }
            if (!ngFlg) {
                df = new DecimalFormat(getString(R.string.TL0300_GAIKA_MONEY_FORMAT04));
                fmtString = df.format(setValue);
            }
        }
        return fmtString;
    }


    /**
     * Turns a month count into its term label: 12 gives label 0, 36 gives label 1, 60 gives label
     * 2. Any other count falls back to label 0 but leaves targetMonths as it was. The label is
     * then written to the target-term text view.
     */
    private void openTimelineCategory(int selectedTimeline) {
        switch (selectedTimeline) {
            case 12:
                targetTermLabel = ChartPreferences.TERM_LABELS[0];
                break;
            case 36:
                targetTermLabel = ChartPreferences.TERM_LABELS[1];
                break;
            case 60:
                targetTermLabel = ChartPreferences.TERM_LABELS[2];
                break;
            default:
                targetTermLabel = ChartPreferences.TERM_LABELS[0];
                break;
        }
        TextView tx = (TextView) findViewById(R.id.TL0600_TARGET_TERM);
        tx.setText(targetTermLabel);
    }

    /* (非 Javadoc)
     * 数値フォーマット変換 --- 評価損益
     *
     */
    private String formatSignedMoney(String data) {
        // Handles placeholders, parse failures and zero like formatInteger. A positive value is
        // prefixed with the PLUS string and then formatted with FORMAT01, while a negative value
        // is formatted by the pattern alone. For example "500" becomes the PLUS string followed by
        // the formatted 500.
        DebugLog.logEnter();

        String fmtString;
        boolean ngFlg = false;
        if ((getString(R.string.TL0300_ACCOUNT_RATE_NG)).equals(data)) {
            fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
            ngFlg = true;
        } else {
            fmtString = data;
        }
        long setValue = 0;
        if (!(getString(R.string.TL0300_ACCOUNT_INIT)).equals(data) && false == ngFlg) {
            DecimalFormat df;
            try {
                setValue = Long.valueOf(data);
            } catch (NumberFormatException e) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                fmtString = getString(R.string.TL0300_ACCOUNT_INIT);
                ngFlg = true;
            }
            if (!ngFlg) {
                if (setValue != 0) {
                    df = new DecimalFormat(getString(R.string.TL0300_GAIKA_MONEY_FORMAT01));
                    if (setValue > 0) {
                        fmtString = getString(R.string.TL0300_GAIKA_MONEY_FORMAT_PLUS) + df.format(setValue);
                    } else {
                        fmtString = df.format(setValue);
                    }
                }
            }
        }
        return fmtString;
    }

    /**
     * オペレーション選択ダイアログで選択された処理を行う
     */
    private void openTransaction(String operationSelected) {
        // Compares the code case-insensitively: "TD" opens TR0400, "SD" opens TR0500, and any
        // other code, including "CH", opens TR0300. Each launch uses request code 10001, which
        // onActivityResult handles.
        DebugLog.logEnter();
        // Gives screenTracker, which is null before the first onResume.
        MenuHistory menuHistory = screenHost.getMenuHistory();
        if ("TD".equalsIgnoreCase(operationSelected)) {
            // The screen id is promoted in the history before the launch, on every branch.
            menuHistory.promote("TR0400");
            Tr0400.launch(this, 10001);
        } else if ("SD".equalsIgnoreCase(operationSelected)) {
            menuHistory.promote("TR0500");
            Tr0500.launch(this, 10001);
        } else {
            menuHistory.promote("TR0300");
            Tr0300.launch(this, 10001);
        }
        DebugLog.logExit();
    }

    /**
     * Shows the chosen label, converts it to months and saves the months for this currency. A
     * label outside TERM_LABELS keeps the earlier targetMonths, and that earlier value is saved
     * again.
     */
    private void applyTargetTerm(String selectedTarget) {

        TextView tx = (TextView) findViewById(R.id.TL0600_TARGET_TERM);
        tx.setText(selectedTarget);
        if (selectedTarget.equals(ChartPreferences.TERM_LABELS[0])) {
            targetMonths = 12;
        } else if (selectedTarget.equals(ChartPreferences.TERM_LABELS[1])) {
            targetMonths = 36;
        } else if (selectedTarget.equals(ChartPreferences.TERM_LABELS[2])) {
            targetMonths = 60;
        }
        int chartIndex = currencyChartIndex();
        new ChartPreferences(this).setTargetTerm(chartIndex, targetMonths);
    }

    /**
     * 画面内容を初期化する。
     */
    private void initialize() {
        // Reads the currency code first, since the title, the chart setup and the radio choice all
        // depend on it.
        Intent intent = getIntent();
        currencyCode = intent.getStringExtra("Tl0600CurrencyCode");
        ((TextView) findViewById(R.id.TL0600_TITLE)).setText(getString(R.string.TL0600_TITLE) + currencyName());

        // Each chart receives the currency before its setup method runs.
        lineChart.setChartCurrency(currencyCode);
        barChart.setChartCurrency(currencyCode);
        barLineChart.setChartCurrency(currencyCode);

        lineChart.setupChart();
        barChart.setupCharts();
        barLineChart.initCharts();

        // The saved radio is checked before any listeners are attached, so this first check does
        // not write back to ChartPreferences.
        chartTypeGroup.check(chartTypeRadioId());
        CompoundButton.OnCheckedChangeListener listener =  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change in the group fires for the button that lost the check as well as the
                // one that gained it; only the newly checked one is acted on.
                if (isChecked) {
                    setPageTran(buttonView.getId());
                }
            }
        };

        lineChartRadio.setOnCheckedChangeListener(listener);
        barChartRadio.setOnCheckedChangeListener(listener);
        barLineChartRadio.setOnCheckedChangeListener(listener);
        // The initial term comes from the line chart, and openTimelineCategory converts it into
        // the label shown on screen.
        targetMonths = lineChart.getTargetTerm();

        openTimelineCategory(targetMonths); // 初期の目標期間を表示する。
    }

    private void animateCharts() {
        // Runs a 1000 ms animation on all three charts; it is called after a new target term is
        // applied.
        int duration = 1000;
        lineChart.animateChart(duration);
        barChart.animateCharts(duration);
        barLineChart.animateCharts(duration);
    }

    /**
     * オペレーション選択ダイアログを作成する。
     */
    private void buildTransactionDialog() {
        final LayoutInflater inflater = LayoutInflater.from(Tl0600.this);

        // オペレーション選択ダイアログ
        final View dialogLayoutView = inflater.inflate(R.layout.cm0500, null);

        // CH ボタンにリスナを指定
        dialogLayoutView.findViewById(R.id.CM0500_BUTTON_CH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the launch before the dismiss, so a dismiss failure cannot undo the screen
                // change.
                DebugLog.logEnter();
                openTransaction("CH");
                // An IllegalArgumentException from dismiss is ignored; the same pattern appears in
                // each button below.
                try {
                    transactionDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        });
        // TD ボタンにリスナを指定
        dialogLayoutView.findViewById(R.id.CM0500_BUTTON_TD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                openTransaction("TD");
                try {
                    transactionDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        });

        // SD ボタンにリスナを指定
        dialogLayoutView.findViewById(R.id.CM0500_BUTTON_SD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logEnter();
                openTransaction("SD");
                try {
                    transactionDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        });

        // ■ アプリステータスの判定
        // 155: FDR ボタン, 188: AIAF ボタンの表示判定

        // FDR振替指定ボタンにリスナを指定
        boolean displayFlg = showErrorDialog(155);
        if (displayFlg) {
            LinearLayout fdrLn = (LinearLayout) dialogLayoutView.findViewById(R.id.CM0500_BUTTON_FDR_AREA);
            if (fdrLn.getVisibility() != View.VISIBLE) {
                fdrLn.setVisibility(View.VISIBLE);
            }
            dialogLayoutView.findViewById(R.id.CM0500_BUTTON_FDR).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logEnter();
                    openFdrScreen();
                    try {
                        transactionDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            });
        }

        // AIAフリー指定ボタンにリスナを指定
        displayFlg = showErrorDialog(188);
        if (displayFlg) {
            LinearLayout aiafLn = (LinearLayout) dialogLayoutView.findViewById(R.id.CM0500_BUTTON_AIAF_AREA);
            if (aiafLn.getVisibility() != View.VISIBLE) {
                aiafLn.setVisibility(View.VISIBLE);
            }
            dialogLayoutView.findViewById(R.id.CM0500_BUTTON_AIAF).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logEnter();
                    openAiafScreen();
                    try {
                        transactionDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            });
        }

        // 閉じるボタンにリスナを指定
        dialogLayoutView.findViewById(R.id.CM0500_CLOSE_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logEnter();

                try {
                    transactionDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        });
        // The listeners above read the transactionDialog field when they are clicked, so creating
        // the dialog after them is fine.
        transactionDialog = new Dialog(this);
        // ColorDrawable(0) is fully transparent, so only the inflated layout draws the dialog's
        // look.
        transactionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Android requires requestWindowFeature to be called before setContentView.
        transactionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        transactionDialog.setContentView(dialogLayoutView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sets the dialog width to 80% of the screen width; a 1080-pixel-wide screen gives 864.
        int targetWidth = (int) (metrics.widthPixels * 0.80f);

        WindowManager.LayoutParams params = transactionDialog.getWindow().getAttributes();
        params.width = targetWidth;
        transactionDialog.getWindow().setAttributes(params);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String currencyName() {
        String currencyname = "";
        String currencyCdSelect = "";

        switch (currencyCode) {
            case "USDJPY":
                currencyCdSelect = "usd";
                break;

            case "EURJPY":
                currencyCdSelect = "eur";
                break;

            case "AUDJPY":
                currencyCdSelect = "aud";
                break;

            case "CNYJPY":
                currencyCdSelect = "cny";
                break;

            case "BRLJPY":
                currencyCdSelect = "brl";
                break;

            case "KRWJPY":
                currencyCdSelect = "krw";
                break;

            case "ZARJPY":
                currencyCdSelect = "zar";
                break;

            case "NZDJPY":
                currencyCdSelect = "nzd";
                break;

        }

        if (!currencyCdSelect.isEmpty()) {
            // Each element is cast to a HashMap of strings and read by its CURRENCY_CD and
            // CURRENCY_NM keys.
            ArrayList currencyNameList = AppState.getHelper().getRecords();
            // 可能通貨ループ
            for (Object aCurrencyNameList : currencyNameList) {
                // 可能通貨数分処理実行
                HashMap<String, String> currencyNmlist = (HashMap<String, String>) aCurrencyNameList;
                // 通貨コード(ex.USD)を取得
                String currencyCdNm = currencyNmlist.get("CURRENCY_CD");
                // 通貨名称を取得
                String currencyNmNm = currencyNmlist.get("CURRENCY_NM");
                // 通貨コードが合致する場合、通貨名称を取得
                if (currencyCdSelect.equalsIgnoreCase(currencyCdNm)) {
                    currencyname = currencyNmNm;
                    break;
                }
            }
        } else {
            currencyname = getString(R.string.TL0300_GAIKA_CURRENCY_ALL);
        }
        return currencyname;
    }

    /**
     * Gives the ChartPreferences key for this currency: USDJPY through NZDJPY map to 2 through 9,
     * and every other code, including "ALL", maps to 10.
     */
    private int currencyChartIndex() {
        int index;
        switch (currencyCode) {
            default:
                index = 10;
                break;
            case "USDJPY":
                index = 2;
                break;
            case "EURJPY":
                index = 3;
                break;
            case "AUDJPY":
                index = 4;
                break;
            case "CNYJPY":
                index = 5;
                break;
            case "BRLJPY":
                index = 6;
                break;
            case "KRWJPY":
                index = 7;
                break;
            case "ZARJPY":
                index = 8;
                break;
            case "NZDJPY":
                index = 9;
                break;
        }
        return index;
    }

    /**
     * Works in two steps. The saved chart type string becomes 0, 1, 2 or -1, and that number
     * becomes a radio id. For example, "bar" gives 0 and then TL0600_RADIO_BAR. An unrecognised
     * type gives -1, which falls through the shared default label to the line radio.
     */
    private int chartTypeRadioId() {
        int currencyIndex = currencyChartIndex();
        int checkedId;
        String chartType = new ChartPreferences(this).getChartType(currencyIndex);
        switch (chartType) {
            case "barline":
                checkedId = 1;
                break;
            case "line":
                checkedId = 2;
                break;
            case "bar":
                checkedId = 0;
                break;
            default:
                checkedId = -1;
                break;
        }
        switch (checkedId) {
            default:
            case 2:
                checkedId = R.id.TL0600_RADIO_LINE;
                break;
            case 1:
                checkedId = R.id.TL0600_RADIO_BARLINE;
                break;
            case 0:
                checkedId = R.id.TL0600_RADIO_BAR;
                break;
        }
        return checkedId;
    }

    /* (非 Javadoc)
     * AIAF 画面(Tr1600)を開く
     * 
     */
    private void openAiafScreen() {
        // Promotes TR1600 in the history, then starts Tr1600 with request code 10001 and page
        // transition 2.
        DebugLog.logEnter();
        MenuHistory menuHistory = screenHost.getMenuHistory();
        menuHistory.promote("TR1600");
        Tr1600.startForResult(this, 10001, 2);
        DebugLog.logExit();
    }

    /* (非 Javadoc)
     * FDR 画面(Tr1100)を開く
     * 
     */
    private void openFdrScreen() {
        // Promotes TR1100 in the history, then starts Tr1100 with request code 10001 and page
        // transition 2.
        DebugLog.logEnter();

        MenuHistory menuHistory = screenHost.getMenuHistory();
        menuHistory.promote("TR1100");
        Tr1100.startForResult(this, 10001, 2);
        DebugLog.logExit();
    }

    /* (非 Javadoc)
     * グラフのデータを再設定します。
     *
     */
    private void reloadChartData() {
        // Loads each chart's data set from AppState and runs that chart's own viewport or setup
        // step. All three views are invalidated last so they redraw with the new data. Called from
        // onResume and after a term change.
        DebugLog.logEnter();

        GroupHolder drawList = AppState.getLoader();
        ItemGroupList barData = AppState.getNotifier();
        GroupList barLineList = AppState.getOrientation();

        lineChart.setDataSet(drawList);
        lineChart.refreshViewport();
        barChart.setDataSet(barData);
        barChart.syncViewPorts();
        barLineChart.setDataSet(barLineList);
        barLineChart.setupLineChart();

        lineChart.invalidate();
        barChart.invalidate();
        barLineChart.invalidate();
    }

    /**
     * 通貨ヘッダの表示を更新する
     */
    private void updateCurrencyHeader() {
        DebugLog.logEnter();

        // Local indexes for the title icon; ALL is 8, so it never clashes with the eight pairs 0
        // to 7.
        final int ALL = 8;
        final int USDJPY = 0;
        final int EURJPY = 1;
        final int AUDJPY = 2;
        final int CNYJPY = 3;
        final int BRLJPY = 4;
        final int KRWJPY = 5;
        final int ZARJPY = 6;
        final int NZDJPY = 7;

        // -1 matches none of the cases below, so an unknown code leaves both images as the layout
        // set them.
        int imageIdTitle = -1;
        int imageIdBalance = -1;

        ImageView current_currency_mark = (ImageView) findViewById(R.id.TL0600_CURRENCY_MARK);
        TextView current_currency_name = (TextView) findViewById(R.id.TL0600_CURRENCY_NAME);
        ImageView balance_currency = (ImageView) findViewById(R.id.TL0600_CURRENCY_ICON);


        // 通貨ごとのアイコンを決定する
        switch (currencyCode) {
            case "USDJPY":
                imageIdTitle = USDJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_usd;
                break;

            case "EURJPY":
                imageIdTitle = EURJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_eur;
                break;

            case "AUDJPY":
                imageIdTitle = AUDJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_aud;
                break;

            case "CNYJPY":
                imageIdTitle = CNYJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_cny;
                break;

            case "BRLJPY":
                imageIdTitle = BRLJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_brl;
                break;

            case "KRWJPY":
                imageIdTitle = KRWJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_krw;
                break;

            case "ZARJPY":
                imageIdTitle = ZARJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_zar;
                break;

            case "NZDJPY":
                imageIdTitle = NZDJPY;
                imageIdBalance = R.drawable.tl0300_currency_unit_nzd;
                break;

            case "ALL":
                imageIdTitle = ALL;
                break;


        }

        // The second switch sets the title mark. The balance icon is set for the eight pairs only,
        // and "ALL" sets just the mark.
        switch (imageIdTitle) {

            case USDJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_usd);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case EURJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_eur);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case AUDJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_aud);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case CNYJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_cny);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case BRLJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_brl);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case KRWJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_krw);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case ZARJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_zar);
                balance_currency.setImageResource(imageIdBalance);
                break;

            case NZDJPY:
                current_currency_mark.setImageResource(R.drawable.currency_icon_nzd);
                balance_currency.setImageResource(imageIdBalance);
                break;

            // 全通貨の場合
            case ALL:
                current_currency_mark.setImageResource(R.drawable.currency_icon_all);
                break;

            default:
                break;

        }
        current_currency_name.setText(currencyName());

        ArrayList<Contact> contactInfo;
        int detailSize;
        String convertedYen;
        String targetBalanceTemp;
        DetailHolder settings = AppState.getSettings();
        contactInfo = settings.getDetails();
        detailSize = contactInfo.size();
        // Every detail whose name equals the currency code fills the texts, so a later match
        // overwrites an earlier one. With no match, the texts keep what they showed before.
        for (int i = 0; i < detailSize; i++) {
            if (contactInfo.get(i).getName().equals(currencyCode)) {
                TextView converted_Yen = (TextView) findViewById(R.id.TL0600_CONVERT_YEN);
                TextView targetBalance = (TextView) findViewById(R.id.TL0600_DEPOSIT_BALANCE);
                TextView proc_datetime = (TextView) findViewById(R.id.TL0600_PROC_DATETIME);
                TextView valuationLoss = (TextView) findViewById(R.id.TL0600_VALUATION_LOSS);
                // The converted yen amount comes from the note field, is formatted with
                // formatInteger and is then placed into the MONEY_FORMAT01 string.
                convertedYen = contactInfo.get(i).getNote();
                convertedYen = formatInteger(convertedYen);
                convertedYen = getString(R.string.TL0600_MONEY_FORMAT01, convertedYen);
                converted_Yen.setText(convertedYen);
                targetBalanceTemp = contactInfo.get(i).getAddress();

                // The balance text is hidden for "ALL" instead of being formatted; for a single
                // pair, the address field is formatted with formatRate.
                if (currencyCode.equals("ALL")) {
                    targetBalance.setVisibility(View.GONE);
                } else {
                    targetBalanceTemp = formatRate(targetBalanceTemp);
                    targetBalance.setText(targetBalanceTemp);
                }

                // The settings calendar is formatted with the resource pattern in the Japanese
                // locale, and the date label is appended.
                DateFormat df = new SimpleDateFormat(getString(R.string.TL0600_CHART_DATE_FORMAT), Locale.JAPANESE);
                String todayConfirm = df.format(settings.getCalendar().getTime());
                proc_datetime.setText(todayConfirm + getString(R.string.TL0600_CHART_DATE_LABEL));

                String valuation;
                // 評価損益
                valuation = contactInfo.get(i).getEmail();
                valuation = formatSignedMoney(valuation);
                valuationLoss.setText(getString(R.string.TL0600_MONEY_FORMAT02, valuation));
            }
        }
    }


    // ==================================================
    //    Standard Life Cycle
    // ==================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();

        // Request 10001 comes from the operation screens. Result 5 is passed on as this screen's
        // own result and the screen finishes, so the caller also receives 5. Every other result
        // goes to the base class.
        switch (requestCode) {
            case 10001:
                if (resultCode == 5) {
                    setResult(resultCode);
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }

    }


    // 戻るボタンを処理する
    public void onClickBack(View v) {
        DebugLog.logEnter();
        // Result code 9003 tells the caller the user went back; the exit transition uses code 2.
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickTargetSelect(View v) {
        // Builds the term choices, preselects the one matching targetTermLabel (index 0 if none
        // matches) and shows a single-choice dialog. The negative button, labelled OK, applies the
        // choice. The positive button, labelled Cancel, puts back the index captured on opening.
        DebugLog.logEnter();

        final List<String> targets = new ArrayList<>();
        for (int i = 0; i < ChartPreferences.TERM_LABELS.length; ++i) {
            targets.add(ChartPreferences.TERM_LABELS[i]);
        }

        // Reset on every opening, so a selection left over from a dialog closed by back is
        // discarded here.
        pendingTermSelection.clear();
        pendingTermSelection.add(0);
        for (int i = 0; i < targets.size(); i++) {
            String currentItem = targets.get(i);
            if (currentItem.equals(targetTermLabel)) {
                pendingTermSelection.clear();
                pendingTermSelection.add(i);
            }
        }
        selectedTermIndex = pendingTermSelection.get(0);
        new AlertDialog.Builder(Tl0600.this)
                .setCancelable(true)
                .setSingleChoiceItems(ChartPreferences.TERM_LABELS, selectedTermIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A tap only records the index; nothing is saved until OK.
                        pendingTermSelection.clear();
                        pendingTermSelection.add(i);
                    }
                })
                .setNegativeButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When the chosen label differs from the current one, it is saved, the
                        // chart data is reloaded and the charts animate; picking the same label
                        // does nothing except log.
                        String selectedTarget = targets.get(pendingTermSelection.get(0));
                        if (selectedTarget.equals(targetTermLabel)) {
                            DebugLog.logInfo("Tapped the already selected item.");
                        } else {
                            targetTermLabel = selectedTarget;
                            applyTargetTerm(targetTermLabel);
                            reloadChartData();
                            animateCharts();
                        }
                    }
                })
                .setPositiveButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Puts back the index that was highlighted when the dialog opened.
                        pendingTermSelection.clear();
                        pendingTermSelection.add(selectedTermIndex);
                    }
                })
                .show();

        DebugLog.logExit();
    }

    /**
     * オペレーション選択ボタンをクリックした際の処理を行う
     */
    public void onClickTransaction(View v) {
        DebugLog.logEnter();
        // Shows the same dialog instance built once in onCreate.
        transactionDialog.show();
    }


    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When AppState is not ready, the method opens the top page and returns before
        // setContentView, so no view field is bound.
        if (AppState.isNotReady()) {
            openTopPage();
            return;
        }
        openExternalUrl("TL0600");
        setContentView(R.layout.tl0600);

        lineChart = (DetailGaikaBalanceView) findViewById(R.id.TL0600_GAIKA_LINE_CHART);
        barChart = (DetailGaikaSalesVolumeView) findViewById(R.id.TL0600_GAIKA_BAR_CHART);
        barLineChart = (DetailGaikaGainsView) findViewById(R.id.TL0600_GAIKA_BARLINE_CHART);
        chartTypeGroup = (RadioGroup) findViewById(R.id.TL0600_RADIO_GROUP);
        lineChartRadio = (RadioButton) findViewById(R.id.TL0600_RADIO_LINE);
        barChartRadio = (RadioButton) findViewById(R.id.TL0600_RADIO_BAR);
        barLineChartRadio = (RadioButton) findViewById(R.id.TL0600_RADIO_BARLINE);

        // The host returns null for its activity and fragment; getMenuHistory hands back whatever
        // screenTracker holds at call time.
        screenHost = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return null;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return screenTracker;
            }

            @Override
            public Fragment getFragment() {
                return null;
            }
        };

        // initialize() needs the view fields bound above, and the dialog is built after it.
        initialize();
        buildTransactionDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        // The search key is consumed with no action. Back is routed to onClickBack, so it sets the
        // same result and transition as the back button. Every other key goes to the base class.
        boolean stat = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // NOP
                break;
            case KeyEvent.KEYCODE_BACK:
                onClickBack(null);
                break;
            default:
                stat = super.onKeyDown(keyCode, event);
                break;
        }
        return stat;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name to analytics on every resume.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TL0600));

        screenTracker = new MenuHistory(getApplicationContext());

        // The header and charts are re-read from AppState on every resume, including the return
        // from a launched operation screen.
        updateCurrencyHeader();
        reloadChartData();
    }
}
