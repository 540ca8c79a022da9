/*
 * Lets the user pick a year, then a month, then a week of that month for one of two per-currency
 * pages held in AppState, and hands the picks back through that page's CounterSet. onCreate maps
 * the launch extra to an index of 0 or 1, and initSelections builds the year and month choices,
 * zeroes the delta, epsilon and zeta values and preselects from the stored alpha, beta and gamma
 * values. Each picker opens a single-choice dialog through setPageTran. Choosing a year enables
 * the month picker, and choosing a month rebuilds the week list with loadWeekOptions and enables
 * the week picker. Empty text in a picker view marks that level as unchosen, so onClickSpecify
 * writes back only the levels whose views show text.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Tf1000 extends BaseCommActivity {

    TextView yearView;
    TextView monthView;
    TextView weekView;
    /**
     * Always 0 or 1 after onCreate, and used to choose which AppState page's CounterSet is read
     * and written.
     */
    private int currencyIndex;

    /**
     * Seven consecutive years starting five years before the current year, rebuilt by
     * initSelections and onClickReset.
     */
    private int[] years;
    private int[] monthValues = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Rebuilt by every loadWeekOptions call: slot 0 is the default entry with value 0, and slot i
     * holds i.
     */
    private int[] weekValues;
    private String[] yearLabels;
    private String[] monthLabels;
    private String[] weekLabels;
    private int yearIndex;
    private int monthIndex;
    private int weekIndex;

    /**
     * A one-element holder that the dialog listeners can change, because a local captured by an
     * anonymous class must be final; it carries the index the user has highlighted until a button
     * is pressed.
     */
    private final List<Integer> selection = new ArrayList<>();

    public static void launch(Activity parent, int requestCode, int currencyIndex) {
        launchForResult(parent, requestCode, currencyIndex, 2);
    }

    /**
     * Uses the page-transition start when the parent is one of the app's base activities and falls
     * back to a plain startActivityForResult otherwise.
     */
    public static void launchForResult(Activity parent, int requestCode, int currencyIndex, int pageTranType) {
        Intent intent = new Intent(parent.getApplicationContext(), Tf1000.class);
        intent.putExtra("currencyIndex", currencyIndex);

        if (parent instanceof BaseActivity) {
            ((BaseActivity)parent).startActivityForResultWithPageTran(intent, requestCode, pageTranType);
        } else if (parent instanceof BaseCommActivity) {
            ((BaseCommActivity)parent).startActivityForResultWithPageTran(intent, requestCode, pageTranType);
        } else {
            parent.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Clears the current week choice first, then rebuilds weekValues and weekLabels for the given
     * month; month is 1-based, hence the month - 1 passed to Calendar.
     */
    private void loadWeekOptions(int year, int month) {
        // 週の選択を無効化する
        setWeekSelectEnabled(false);



        // 対象月の第一日曜日を取得する
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, (month - 1));
        // Setting DAY_OF_WEEK together with DAY_OF_WEEK_IN_MONTH = 1 makes the calendar resolve to
        // the month's first Sunday, whatever day it held before.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);

        // 第一対象日に対象月の第一日曜日が設定される
        int target = calendar.get(Calendar.DAY_OF_MONTH);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int count = 1;
        // Adds one entry per further 7-day step until the step reaches the month's last day; for a
        // 31-day month whose first Sunday is the 3rd, target runs 3, 10, 17, 24, 31 and count ends
        // at 5, giving six entries including the default.
        while (target < max) {
            count++;
            target += 7;
        }

        weekValues = new int[1 + count];
        weekLabels = new String[1 + count];

        weekValues[0] = 0;
        weekLabels[0] = getString(R.string.TF1000_WEEK_DEFAULT);
        weekIndex = 0;
        for (int i = 1; i < weekValues.length; i++) {
            weekValues[i] = i;
            weekLabels[i] = String.format(Locale.JAPANESE, "%s%d%s", getString(R.string.TF1000_WEEK_FRONT), i, getString(R.string.TF1000_WEEK_REAR));
        }
    }

    /**
     * Disabling also resets monthIndex and clears the month text, which the rest of the class
     * reads as no month chosen.
     */
    private void setMonthSelectEnabled(boolean enable) {
        final View monthArea = findViewById(R.id.TF1000_MONTH_SELECT_AREA);
        monthArea.setFocusable(enable);
        monthArea.setClickable(enable);
        if (enable) {
            findViewById(R.id.TF1000_MONTH_ICON).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.TF1000_MONTH_ICON).setVisibility(View.GONE);
            monthIndex = 0;
            monthView.setText("");
        }
    }

    /**
     * Type 0 picks the year, 1 the month and any other value the week; the dialog starts on that
     * level's current index.
     */
    private void setPageTran(final int type) {
        DebugLog.logEnter();

        // 対象選択肢の一覧を取得する
        final String[] choices;
        final TextView view;
        final int initialIndex;
        switch (type) {
            case 0:
                choices = yearLabels;
                initialIndex = yearIndex;
                view = yearView;
                break;
            case 1:
                choices = monthLabels;
                initialIndex = monthIndex;
                view = monthView;
                break;
            default:
                choices = weekLabels;
                initialIndex = weekIndex;
                view = weekView;
        }

        // Seeds the holder with the current index so that pressing the apply button without
        // touching the list keeps the current item.
        selection.clear();
        selection.add(initialIndex);

        // ダイアログの生成
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setSingleChoiceItems(choices, initialIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 戻り値を格納する
                        selection.clear();
                        selection.add(which);
                    }
                })
                .setNegativeButton(getString(R.string.DIALOG_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedIndex = selection.get(0);
                        String selectedLabel = choices[selectedIndex];

                        // When this level already shows text and the picked label matches the one
                        // shown at open, nothing changes, so the week list is not rebuilt or
                        // cleared; when the view is empty, even the preselected item is applied.
                        if (view.getText().length() != 0
                                && selectedLabel.equals(choices[initialIndex])) {
                            DebugLog.logInfo("Tapped the already selected item.");
                            return;
                        }

                        switch (type) {
                            case 0:
                                yearIndex = selectedIndex;
                                yearView.setText(yearLabels[yearIndex]);
                                setMonthSelectEnabled(true);
                                // Rebuilding the weeks for the new year clears any week choice,
                                // and the week picker is enabled again only if a month is already
                                // shown.
                                loadWeekOptions(years[yearIndex], monthValues[monthIndex]);
                                // monthも選択されていればweekを有効化する
                                if (monthView.getText().length() == 0) {
                                    break;
                                }
                                setWeekSelectEnabled(true);
                                break;
                            case 1:
                                monthIndex = selectedIndex;
                                monthView.setText(monthLabels[monthIndex]);
                                loadWeekOptions(years[yearIndex], monthValues[monthIndex]);
                                // weekの表示を再度有効にする
                                setWeekSelectEnabled(true);
                                break;
                            default:
                                weekIndex = selectedIndex;
                                weekView.setText(weekLabels[weekIndex]);
                        }
                    }
                })
                .setPositiveButton(getString(R.string.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection.clear();
                        selection.add(initialIndex);
                    }
                })
                .show();

        DebugLog.logExit();
    }

    private void setWeekSelectEnabled(boolean enable) {
        final View weekArea = findViewById(R.id.TF1000_WEEK_SELECT_AREA);
        weekArea.setFocusable(enable);
        weekArea.setClickable(enable);
        if (enable) {
            findViewById(R.id.TF1000_WEEK_ICON).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.TF1000_WEEK_ICON).setVisibility(View.GONE);
            weekIndex = 0;
            weekView.setText("");
        }
    }

    /**
     * Runs from onCreate after the three views are bound, because it sets their text and the
     * enabled states of the pickers.
     */
    private void initSelections() {
        final CounterSet routerA = AppState.selectPage(currencyIndex).getPeriod();

        // Zeroing delta, epsilon and zeta here means that a level left empty when onClickSpecify
        // runs stays 0, and cancelling also leaves them 0.
        routerA.setDelta(0);
        routerA.setEpsilon(0);
        routerA.setZeta(0);

        // 5年前から7年分を選択肢とする
        int fst = Calendar.getInstance().get(Calendar.YEAR) - 5;

        years = new int[7];
        for (int idx = 0; idx < years.length; idx++) {
            years[idx] = fst + idx;
        }
        boolean isDefaultSelected = true;

        yearIndex = 0;
        yearLabels = new String[years.length];
        for (int i = 0; i < years.length; i++) {
            yearLabels[i] = String.format(Locale.JAPANESE, "%04d%s", years[i], getString(R.string.TF1000_YEAR));

            // A stored alpha outside the seven offered years leaves isDefaultSelected true, so all
            // pickers below month are reset and the year view stays empty.
            if (routerA.getAlpha() == years[i]) {
                yearIndex = i;
                isDefaultSelected = false;
            }
        }

        monthIndex = 0;
        monthLabels = new String[monthValues.length];
        for (int i = 0; i < monthValues.length; i++) {
            monthLabels[i] = String.format(Locale.JAPANESE, "%d%s", monthValues[i], getString(R.string.TF1000_MONTH));

            // A beta value that matches no month leaves monthIndex at 0, which is January.
            if (routerA.getBeta() == monthValues[i]) {
                monthIndex = i;
            }
        }

        // The week list must exist before the loop that matches gamma against weekValues, which
        // runs under the same beta != 0 condition.
        if (routerA.getBeta() != 0) {
            // 年月を設定する
            loadWeekOptions(years[yearIndex], monthValues[monthIndex]);
        }

        if (isDefaultSelected) {
            yearIndex = 0;
            monthIndex = 0;
            weekIndex = 0;
            setMonthSelectEnabled(false);
            setWeekSelectEnabled(false);
        } else {
            if (routerA.getAlpha() == 0) {
                setMonthSelectEnabled(false);
            } else {
                yearView.setText(yearLabels[yearIndex]);
                setMonthSelectEnabled(true);
            }
            if (routerA.getBeta() == 0) {
                setWeekSelectEnabled(false);
            } else {
                monthView.setText(monthLabels[monthIndex]);
                setWeekSelectEnabled(true);
                // A gamma value outside the list leaves weekIndex at 0, so the default week label
                // is shown.
                for (int idx = 0; idx < weekValues.length; idx++) {
                    if (routerA.getGamma() == weekValues[idx]) {
                        weekIndex = idx;
                    }
                }
                weekView.setText(weekLabels[weekIndex]);
            }
        }

    }

    public void onClickCancel(View view) {
        // Result code 5 means cancel; the back key takes this same path.
        setResult(5);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickMonthSelect(View view) {
        DebugLog.logEnter();
        setPageTran(1);
    }

    /**
     * Changes only the screen: picks are taken from a fresh CounterSet filled by
     * CurrencySchedule.fillCurrentPeriod and are stored only if onClickSpecify runs afterwards.
     */
    public void onClickReset(View view) {
        CounterSet routerA = new CounterSet();
        CurrencySchedule.fillCurrentPeriod(routerA);

        int fst = Calendar.getInstance().get(Calendar.YEAR) - 5;

        years = new int[7];
        for (int i = 0; i < years.length; i++) {
            years[i] = fst + i;

            // If the filled alpha falls outside the rebuilt years, yearIndex keeps its previous
            // value.
            if (years[i] == routerA.getAlpha()) {
                yearIndex = i;
            }
        }

        yearLabels = new String[years.length];
        for (int i = 0; i < years.length; i++) {
            yearLabels[i] = String.format(Locale.JAPANESE, "%04d%s", years[i], getString(R.string.TF1000_YEAR));
        }
        yearView.setText(yearLabels[yearIndex]);

        for (int i = 0; i < monthValues.length; i++) {
            if (monthValues[i] == routerA.getBeta()) {
                monthIndex = i;
            }
        }
        // Relies on monthLabels built earlier by initSelections.
        monthView.setText(monthLabels[monthIndex]);

        loadWeekOptions(years[yearIndex], monthValues[monthIndex]);
        for (int i = 0; i < weekValues.length; i++) {

            if (weekValues[i] == routerA.getGamma()) {
                weekIndex = i;
            }
        }
        weekView.setText(weekLabels[weekIndex]);

        setWeekSelectEnabled(true);
    }

    /**
     * Writes year, month and week into delta, epsilon and zeta only for levels whose views show
     * text; a shown default week label writes 0.
     */
    public void onClickSpecify(View view) {
        // 戻り値を設定する
        CounterSet routerA = AppState.selectPage(currencyIndex).getPeriod();

        if (yearView.getText().length() != 0) {
            int alpha = years[yearIndex];
            routerA.setDelta(alpha);
        }
        if (monthView.getText().length() != 0) {
            int beta = monthValues[monthIndex];
            routerA.setEpsilon(beta);
        }
        if (weekView.getText().length() != 0) {
            int zeta = weekValues[weekIndex];
            routerA.setZeta(zeta);
        }

        // Result code 10 tells the caller that values were stored.
        setResult(10);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickWeekSelect(View view) {
        DebugLog.logEnter();
        setPageTran(2);
    }

    public void onClickYearSelect(View view) {
        DebugLog.logEnter();
        setPageTran(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // Returns before the layout is set when the app state is not ready, after sending the user
        // to the top page.
        if (AppState.isNotReady()) {
            openTopPage();
            return;
        }

        openExternalUrl("Tf1000");

        setContentView(R.layout.tf1000);

        // Any non-zero extra, for example 3, becomes index 1, and a missing extra gives 0.
        int argVal = getIntent().getIntExtra("currencyIndex", 0);
        currencyIndex = 0;
        if (argVal != 0) {
            currencyIndex = 1;
        }

        yearView = findViewById(R.id.TF1000_TARGET_YEAR);
        monthView = findViewById(R.id.TF1000_TARGET_MONTH);
        weekView = findViewById(R.id.TF1000_TARGET_WEEK);
        initSelections();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // Back acts like the cancel button and returns result 5; the search key is consumed
            // and does nothing.
            case KeyEvent.KEYCODE_BACK:
                onClickCancel(null);
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
