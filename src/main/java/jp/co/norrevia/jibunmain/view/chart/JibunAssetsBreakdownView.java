/*
 * Shows the user's own asset breakdown as a pie chart with a title, an as-of date and a total
 * line. It reads everything from the account holdings that AppState's database handler returns.
 * The constructor inflates the layout, looks up the chart and text views, then resets them through
 * initChart; updateChart later fills them. Each position becomes a slice whose colour comes from
 * its currency label and account key, and the holdings total drives both the centre text and the
 * sum line. The titleVisible flag, set by setIsTitleVisibile, decides whether updates may change
 * the title's visibility.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.session.AppState;

public class JibunAssetsBreakdownView extends AbstractPieChartView {

    private PieChart pieChart2;
    private TextView titleView;
    /**
     * When false, setTitleVisibility does nothing, so the title keeps the state that
     * setIsTitleVisibile gave it.
     */
    private boolean titleVisible = true;
    private TextView dateView;
    private TextView sumView;

    public JibunAssetsBreakdownView(Context context) {
        this(context, null);
    }
    public JibunAssetsBreakdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public JibunAssetsBreakdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.tl0300_listitem_jibun, this);
        pieChart2 = (PieChart) rootView.findViewById(R.id.pie_chart);
        titleView = (TextView) rootView.findViewById(R.id.pieChartTitle);
        //円グラフ内検索日付表示
        dateView = (TextView) rootView.findViewById(R.id.pieChartDate);
        //円グラフ総資産額
        sumView = (TextView) rootView.findViewById(R.id.pieChartAssetsSum);
        // Runs after every view lookup because initChart writes to dateView and sumView.
        initChart();
    }

    /**
     * Picks a slice colour: the label must be exactly "JPY" or "FCY", while the key is matched
     * ignoring case against "CH", "TD" or "SD". For example, label "FCY" with key "td" gives the
     * FCY_TD colour. Any other pair, including a null label or key, falls back to black.
     */
    private static int pieColor(Context context, AccountEntry e){

        String label = e.getLabel();
        String key = e.getKey();
        int col = R.color.black;

        if ("JPY".equals(label)){
            if ("CH".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_JPY_CH;
            } else if ("TD".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_JPY_TD;
            } else if ("SD".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_JPY_SD;
            }
        } else if ("FCY".equals(label)){
            if ("CH".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_FCY_CH;
            } else if ("TD".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_FCY_TD;
            } else if ("SD".equalsIgnoreCase(key)){
                col = R.color.tl0300_pie_FCY_SD;
            }
        }
        return ContextCompat.getColor(context, col);
    }

    /**
     * Turns each position into a slice named by its value, with its separator as the amount. An
     * amount equal to the RATE_NG string or containing "-" returns at once, and a negative total
     * or null data skips the loop; in those cases summary.items is never assigned, so any slices
     * collected so far are dropped. The INIT string is formatted for display but counted as 0.
     * Other amounts are formatted, then commas are removed before parsing, so a display form like
     * "12,345" becomes 12345. Null entries are logged and skipped.
     */
    private PieSummary buildData(Iterable<AccountEntry> data, long total) {
        DebugLog.logEnter();
        Context context = getContext();
        List<PieItem> items = new ArrayList<PieItem>();
        PieSummary summary = new PieSummary();
        summary.total = total;
        ContextCompat.getColor(context, R.color.tl0300_text);
        if (total < 0 || data == null) {
            // 表示するデータなし
        } else {
            for (AccountEntry e : data) {
                if (e == null) {
                    DebugLog.logError("ERROR : data is null.");
                } else {
                    PieItem i = new PieItem();
                    i.name = e.getValue();
                    i.amount = e.getSeparator();
                    i.value = 0;
                    if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG).equals(i.amount)) {
                        // RATE_NG の場合はここで処理を終了させる
                        return summary;
                    } else if (context.getString(R.string.TL0300_ACCOUNT_INIT).equals(i.amount)) {
                        i.amount = AbstractPieChartView.formatValue(context, i.amount); //初期値を表示する
                    } else if (i.amount.contains("-")) {
                        // マイナスは負数扱いのためここで処理を終了させる
                        return summary;
                    } else {
                        i.amount = AbstractPieChartView.formatValue(context, i.amount);
                        i.value = Long.parseLong(i.amount.replaceAll(",", ""));
                    }
                    i.color = pieColor(context, e);
                    items.add(i);
                }
            }
            summary.items = items;
        }
        return summary;

    }

    private void setTitleVisibility(int v){
        if (titleVisible) {
            titleView.setVisibility(v);
        }
    }

    @Override
    protected void initChart() {
        Context context = getContext();
        super.initChart();
        //円グラフ内date表示
        dateView.setText("");
        //円グラフ総資産表示
        String sum = context.getString(R.string.TL0300_JIBUN_TOTAL_TOP)+"0"
                + context.getString(R.string.TL0300_YEN);
        sumView.setText(sum);
        sumView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
    }

    /**
     * update chart.
     */
    public void updateChart() {
        Context context = getContext();
        // Stays 0 unless the holdings separator is a normal number; RATE_NG and INIT leave it at 0
        // and mark the data as initial.
        long total = 0;
        // データが初期値またはRATE_NGであるか
        boolean isInitial = false;
        // 表示データ(formatValue を通した後の値）
        String visisbleTotal = "0";
        List<AccountEntry> data = null;
        Calendar date = null;

        Holdings holdings = AppState.getDbHandler().getAccount();
        if (holdings != null) {
            if (context.getString(R.string.TL0300_ACCOUNT_RATE_NG)
                    .equals(holdings.getSeparator()) ||
                    context.getString(R.string.TL0300_ACCOUNT_INIT)
                            .equals(holdings.getSeparator())) {
                // 取得値は初期値またはRATE_NG
                isInitial = true;
            } else {
                // 通常の取得値
                visisbleTotal = AbstractPieChartView.formatValue(
                        context, holdings.getSeparator());
                // Parses the raw separator, not the formatted one, so it must be plain digits with
                // an optional sign, or Long.parseLong throws NumberFormatException.
                total = Long.parseLong(holdings.getSeparator());
            }
            // なんらかの値が内部データとして存在している
            data = AppState.getDbHandler().getAccount().getPositions();
            date = AppState.getDbHandler().getAccount().getParsedDate();
        }

        // 総資産額の表示値がもしマイナスの場合は0として扱う
        if (total <= 0) {
            // A zero or negative total is shown as "0"; for example, a separator of "-500" parses
            // to -500 and displays as 0.
            visisbleTotal = "0";
        }
        // データが存在しなければ、"取得できない旨"を表示
        if(data == null || data.size() <=0) {
            // With no positions the title still shows, the chart shows the data-error text, and
            // the sum and date lines are hidden.
            setTitleVisibility(View.VISIBLE);
            pieChart2.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
            sumView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            pieChart2.clear();
        } else {
            PieSummary value = null;
            if (!isInitial) {
                // Initial or RATE_NG holdings skip buildData, so value stays null and the else
                // branch below hides the title, sum and date.
                value = buildData(data, total);
            }
            setDataSet(value);
            if(date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        context.getString(R.string.TL0300_JIBUN_DATE_FORMAT), Locale.JAPANESE);
                //円グラフ内date表示
                String overText = sdf.format(date.getTime())
                        .concat(context.getString(R.string.TL0300_JIBUN_DATE_LABEL));
                dateView.setText(overText);
            } else {
                dateView.setText("");
            }

            // The views are shown only when buildData attached an items list, which needs its loop
            // to have run to the end.
            if (value != null && value.items != null) {
                setTitleVisibility(View.VISIBLE);
                //円グラフ総資産表示
                sumView.setVisibility(View.VISIBLE);
                //円グラフ内date表示
                dateView.setVisibility(View.VISIBLE);
                pieChart2.setCenterText(
                        context.getString(R.string.TL0300_JIBUN_TOTAL)
                        + visisbleTotal + "\n" + context.getString(R.string.TL0300_YEN));
                //円グラフ総資産表示
                String sum = context.getString(R.string.TL0300_JIBUN_TOTAL_TOP)+visisbleTotal
                        + context.getString(R.string.TL0300_YEN);
                sumView.setText(sum);
            } else {
                // INVISIBLE rather than GONE keeps the space these views take in the layout.
                setTitleVisibility(View.INVISIBLE);
                //円グラフ総資産表示
                sumView.setVisibility(View.INVISIBLE);
                //円グラフ内date表示
                dateView.setVisibility(View.INVISIBLE);
            }
            pieChart2.invalidate();
        }
    }

    @Override
    public PieChart getPieChart() {
        return pieChart2;
    }

    /**
     * Unlike setTitleVisibility, this applies at once, and false also stops later updates from
     * showing the title again.
     */
    public void setIsTitleVisibile(boolean value){
        titleVisible = value;
        titleView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

}
