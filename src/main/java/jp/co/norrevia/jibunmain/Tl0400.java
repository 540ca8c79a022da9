/*
 * Shows a balance transition chart for a term of 12, 36 or 60 months and lets the user change the
 * term through a single-choice dialog. The starting term is read from the chart, and each new
 * choice updates the label, is saved in ChartPreferences with first argument 0, and then redraws
 * and animates the chart. When AppState has no screen helper at creation, onResume loads data once
 * through a communication screen under request 1862. That request's result decides whether the
 * chart is drawn or the screen closes. Results from the account balance screen under request 10001
 * may close this screen and pass their code up to the caller.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.chart.BalanceTransitionView;
import jp.co.norrevia.jibunmain.view.chart.ChartPreferences;

public class Tl0400 extends BaseCommActivity {

    // ==== Private Field =====================================================

    /** 画面表示上の運用期間*/
    private int termMonths;
    /** 画面表示上の選択期間*/
    private String selectedTerm;

    /**
     * Looked up in onCreate; every later chart call relies on onCreate having reached
     * setContentView.
     */
    private BalanceTransitionView chart;




    // ==== Private Field =====================================================

    /** 前回選択したインデックス番号。 キャンセルが押された場合に元に戻すために使用する */
    private int selectedIndex;
    /** ダイアログ内で選択されたインデックス番号を格納する */
    private final List<Integer> selectedItems = new ArrayList<>();

    /**
     * Set in onCreate when AppState has no screen helper and cleared in onResume once the load
     * request starts, so the load runs once; otherwise each resume only redraws the chart.
     */
    private boolean pendingLoad = false;



    // ==== Public Methods ========================================================

    public static void launch(Fragment fragment, int requestCode) {
        // Uses page transition 2, the same value onClickBack passes for the exit animation.
        launchWithPageTran(fragment, requestCode, 2);
    }

    public static void launchWithPageTran(Fragment fragment, int requestCode, int pageTran) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, Tl0400.class);
        intent.putExtra("PageTran", pageTran);
        // Started from the fragment, so this screen's result goes back to that fragment; the enter
        // animation is applied to the host activity after the start call.
        fragment.startActivityForResult(intent, requestCode);
        ActivityTransition.overrideEnterTransition(activity, pageTran);
    }

    /**
     * Maps a month count to its label: 12, 36 and 60 pick TERM_LABELS 0, 1 and 2, and any other
     * count, for example 24, falls back to the first label. termMonths itself is not changed here.
     */
    private void setPageTran(int term) {
        switch (term) {
            case 12:
                selectedTerm = ChartPreferences.TERM_LABELS[0];
                break;
            case 36:
                selectedTerm = ChartPreferences.TERM_LABELS[1];
                break;
            case 60:
                selectedTerm = ChartPreferences.TERM_LABELS[2];
                break;
            default:
                selectedTerm = ChartPreferences.TERM_LABELS[0];
                break;
        }
        final TextView targetTermLabel = (TextView) findViewById(R.id.TL0400_TARGET_TERM);
        targetTermLabel.setText(selectedTerm);
    }


    /**
     * Derives months from the label, so TERM_LABELS[1] gives 36. Text matching none of the three
     * labels keeps the previous termMonths, which is then saved again.
     */
    private void setTermLabel(String text) {
        final TextView targetTermLabel = (TextView) findViewById(R.id.TL0400_TARGET_TERM);
        targetTermLabel.setText(text);

        // 選択された期間から月数に変換する。
        if (text.equals(ChartPreferences.TERM_LABELS[0])) {
            termMonths = 12;
        } else if (text.equals(ChartPreferences.TERM_LABELS[1])) {
            termMonths = 36;
        } else if (text.equals(ChartPreferences.TERM_LABELS[2])) {
            termMonths = 60;
        }

        // 設定値を保存する。
        new ChartPreferences(this).setTargetTerm(0,
                termMonths);
    }

    private void animateChart() {
        chart.animateCharts(1000);
    }

    private void showChartOrError() {
        DebugLog.logEnter();
        // The data error text is set before every reload, so it is in place whatever the reload
        // finds.
        chart.setNoDataText(getString(R.string.TL0300_DATA_ERROR));
        chart.reloadData();
    }



    // ==== Override Methods ======================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // 1862 is the load started in onResume. Any result but -4 draws and animates the chart,
        // and result 0 also refreshes the circle icon first. -4 closes the screen as if back were
        // pressed.
        switch (requestCode) {
            case 1862:
                if (resultCode != -4) {
                    if (resultCode == 0) {
                        chart.refreshCircleIcon();
                    }
                    showChartOrError();
                    animateChart();
                } else {
                    onClickBack(null);
                }
                break;
            // From the account balance screen, results 5 and 9003 are passed to this screen's
            // caller and close it. Any other result falls through to the base class handling, as
            // every other request code does.
            case 10001:
                if ((resultCode == 5)
                        || (resultCode == 9003)) {
                    setResult(resultCode);
                    finish();
                    break;
                } // fall through

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClickAccountBalance(View view) {
        DebugLog.logEnter();
        // Request 10001 routes the balance screen's result into onActivityResult.
        Ab0100.start(this, 10001);
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        // Reports 9003, then plays exit transition 2 after finish. onKeyDown calls this with a
        // null view for the back key.
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this,
                2);
    }

    /** 対象期間ボタンタップ時 */
    public void onClickTargetSelect(View v) {
        // The checked index is rebuilt on each open. It starts at 0 and is replaced by the index
        // whose label equals selectedTerm, so a term matching no label shows the first item
        // checked. selectedIndex keeps that starting index for Cancel.
        DebugLog.logEnter();

        // 選択肢を設定する。
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < ChartPreferences.TERM_LABELS.length; i++) {
            items.add(ChartPreferences.TERM_LABELS[i]);
        }

        // チェックが付いている項目を設定する。
        selectedItems.clear();
        // 初期値として先頭を選択しておく。
        selectedItems.add(0);

        // 元選択値を選択済みに設定する。
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (item.equals(selectedTerm)) {
                // 対象項目を選択状態にする。
                selectedItems.clear();
                selectedItems.add(i);
            }
        }

        // キャンセル時のラジオボタン状態退避。
        selectedIndex = selectedItems.get(0);

        // ダイアログを構築する。
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // Each radio tap replaces the single entry in selectedItems, so it holds exactly one index
        // while the dialog is open.
        builder.setSingleChoiceItems(ChartPreferences.TERM_LABELS, selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 選択状態を保存
                        selectedItems.clear();
                        selectedItems.add(which);
                    }
                });
        // The OK label sits on the negative button and Cancel on the positive one; each handler
        // follows its label, not the button role.
        builder.setNegativeButton(getString(R.string.DIALOG_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OKボタンタップ時に画面にセット
                        String text = items.get(selectedItems.get(0));

                        // Confirming the term already shown only logs. A different term updates
                        // the label, saves its month count, then reloads and animates the chart,
                        // in that order.
                        if (text.equals(selectedTerm)) {
                            DebugLog.logInfo("Tapped the already selected item.");
                        } else {
                            selectedTerm = text;
                            setTermLabel(selectedTerm);

                            showChartOrError();

                            animateChart();
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.DIALOG_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 元選択状態をラジオボタンに復元する。
                        selectedItems.clear();
                        // Cancel restores the index saved when the dialog opened. Closing the
                        // dialog without a button runs neither handler, and the next open rebuilds
                        // selectedItems anyway.
                        selectedItems.add(selectedIndex);
                    }
                });
        builder.show();

        DebugLog.logExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // If the app state is not ready, the top page opens and nothing below runs.
        if (AppState.isNotReady()) {
            openTopPage();
            return;
        }

        openExternalUrl("TL0400");

        setContentView(R.layout.tl0400);

        chart = (BalanceTransitionView) findViewById(R.id.tl0400_bar_chart);

        // The chart supplies the initial term, which only sets the label through setPageTran and
        // is not saved back.
        termMonths = chart.getTargetTerm();
        setPageTran(termMonths);

        // With no screen helper yet, the chart's data has to be requested first; onResume does
        // that on the next resume.
        if (AppState.getScreenHelper() == null) {
            pendingLoad = true;
        }

        chart.refreshCircleIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean retVal = true;
        // Back behaves like the back button and is consumed, search is swallowed, and any other
        // key goes to the base class and returns its answer.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickBack(null);
                break;

            case KeyEvent.KEYCODE_SEARCH:
                // 何もしない
                break;

            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }

        return retVal;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_TL0400));

        // One-time load: offsets are adjusted, a communication screen is started with KEY_DISP_PRD
        // "5" under request 1862, and the flag is cleared so later resumes only redraw. The chart
        // is drawn when that request returns.
        if (pendingLoad) {
            chart.adjustOffsets();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_DISP_PRD", "5");
            startCommActivity(1862, bundle);
            pendingLoad = false;
        } else {
            showChartOrError();
        }
    }

}
