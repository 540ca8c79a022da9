/*
 * Shows an asset breakdown as a pie chart for the snapshot given through setPLY, with a header
 * describing the filter given through setPLYFilter. Both setters only store their values;
 * updateChart refreshes the header, builds a summary and passes it to setDataSet, so it must run
 * after any change. The summary starts with a date-only item, followed by six fixed categories in
 * a set order, each parsed by makeItem. makeItem's two exceptions choose between the no-data and
 * data-error messages, and the centre text shows the sum of the parsed amounts.
 */
package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.model.AssetSnapshot;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.FilterSettings;
import jp.co.norrevia.jibunmain.session.AppState;

public class MinnaAssetsBreakdownView extends AbstractPieChartView {

    private PieChart pieChart3;
    private AssetSnapshot ply;
    private FilterSettings plyFilter;
    private ViewGroup header;
    private TextView infoText;
    private ImageView icon;

    public MinnaAssetsBreakdownView(Context context) {
        this(context, null);
    }
    public MinnaAssetsBreakdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MinnaAssetsBreakdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.tl0300_listitem_minna, this);
        pieChart3 = (PieChart) rootView.findViewById(R.id.pie_chart);
        header = (ViewGroup) rootView.findViewById(R.id.header);
        infoText = (TextView) rootView.findViewById(R.id.ply_filter_info_text);
        icon = (ImageView) rootView.findViewById(R.id.minna_icon);
        initChart();
    }

    /**
     * "-" means no value and aborts the whole chart. A number that parses, with or without comma
     * separators such as "1,234", is reformatted. Text that does not parse is shown as given with
     * amount 0, so it adds nothing to the total.
     */
    private static PieItem makeItem(Context context, String label, String itemValue, int color)
            throws  NegativeAmountException, NoValueException {

        PieItem res = new PieItem();
        String dash = Character.toString('-');

        // Only the single-character string "-" counts as no value; a longer value such as "-5"
        // goes on to be parsed.
        if (dash.equals(itemValue)) {
            throw new NoValueException();
        }
        try {
            // Commas are removed before parsing and the number is formatted afresh, so "1,234" and
            // "1234" give the same text.
            res.value = Long.parseLong(itemValue.replace(",", ""));

            res.amount = AbstractPieChartView.formatValue(context, Long.toString(res.value, 10));
        } catch (Exception e) {
            // 数値として解釈できない文字列である場合に例外が発生
            res.value = 0;
            // A null value also lands here, because replace fails inside the try, leaving amount
            // null and value 0.
            res.amount = itemValue;
        }
        // Checked after parsing, so only text that parsed as a negative number, such as "-5",
        // raises this; unparsable text has already been set to 0.
        if (res.value < 0) {
            throw new NegativeAmountException();
        }
        res.name = label;
        res.color = color;
        return res;
    }

    static class NegativeAmountException extends Exception{}
    static class NoValueException extends Exception{}

    /**
     * Any exception from makeItem aborts the build, so one bad category discards the whole summary
     * rather than dropping a single slice.
     */
    private static PieSummary buildData(Context context, AssetSnapshot ply)
            throws  NegativeAmountException, NoValueException{
        DebugLog.logEnter();
        List<PieItem> items = new ArrayList<PieItem>();
        PieSummary summary = new PieSummary();
        summary.total = 0;
        ContextCompat.getColor(context, R.color.tl0300_text);

        // The date comes from AppState's helper, not from the snapshot; with no calendar, the
        // blank-date string is shown instead.
        Calendar cal = AppState.getHelper().getCalendar();
        String datetime = null;
        if (cal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    context.getString(R.string.TL0300_MINNA_DATE_FORMAT), Locale.JAPANESE);
            datetime = sdf.format(cal.getTime());
        } else {
            datetime = context.getString(R.string.TL0300_MINNA_BLANK_DATE);
        }
        // The date sits first in the item list as a label-only entry, ahead of the six amount
        // items.
        LabeledPieItem dateItem = new LabeledPieItem();
        dateItem.label = datetime;
        items.add(dateItem);

        PieItem tmp;
        tmp = makeItem(context, context.getString(R.string.PLY_JPY_DEPOSIT),
                ply.getJpyDeposit(), ContextCompat.getColor(context, R.color.ply_jpy_deposit));
        items.add(tmp);

        // The total counts only amounts that parsed; unparsable items add 0, so the centre
        // total can be lower than the values shown.
        summary.total += tmp.value;

        tmp = makeItem(context, context.getString(R.string.PLY_JPY_FIXED_DEPOSIT),
                ply.getJpyFixedDeposit(), ContextCompat.getColor(context, R.color.ply_jpy_fixed_deposit));
        items.add(tmp);
        summary.total += tmp.value;

        tmp = makeItem(context, context.getString(R.string.PLY_FOREIGN_DEPOSIT),
                ply.getForeignDeposit(), ContextCompat.getColor(context, R.color.ply_foreign_deposit));
        items.add(tmp);
        summary.total += tmp.value;

        tmp = makeItem(context, context.getString(R.string.PLY_FOREIGN_FIXED_DEPOSIT),
                ply.getForeignFixedDeposit(), ContextCompat.getColor(context, R.color.ply_foreign_fixed_deposit));
        items.add(tmp);
        summary.total += tmp.value;

        tmp = makeItem(context, context.getString(R.string.PLY_INVESTMENT_TRUST_STOCK_BONDS),
                ply.getInvestmentTrust(), ContextCompat.getColor(context, R.color.ply_investment_trust_stock_bonds));
        items.add(tmp);
        summary.total += tmp.value;

        tmp = makeItem(context, context.getString(R.string.PLY_OTHER),
                ply.getOther(), ContextCompat.getColor(context, R.color.ply_other));
        items.add(tmp);
        summary.total += tmp.value;

        summary.items = items;
        return summary;
    }

    /**
     * Uses the application context for strings; with no filter set, the header text and icon keep
     * their previous contents. A gender value of 2 shows the female icon, and any other value
     * shows the male one.
     */
    public void updateFilterInfo(){
        Context context = AppState.getAppContext();
        FilterSettings settings = plyFilter;
        if (settings != null) {
            String raw = context.getString(R.string.MM0100_PLY_FILTER_SEPARATOR);
            CharSequence text = settings.describe(context, raw);
            infoText.setText(text);
            icon.setImageResource(
                    settings.gender == 2 ?
                            R.drawable.tl0300_icon_female_white : R.drawable.tl0300_icon_male_white);
        }
    }

    public void updateChart() {
        final Context context = getContext();
        updateFilterInfo();
        AssetSnapshot ply = this.ply;

        if ( ply != null) {
            try {
                PieSummary summary = buildData(context, ply);
                // Restores the data-error text as the no-data message, since an earlier
                // NoValueException may have replaced it with TL0300_NO_DATA.
                pieChart3.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
                setDataSet(summary);
                // For example, deposits of "1,000" and "2,500" with every other category "0" give
                // a total of 3500, which is formatted for the centre text.
                String value = AbstractPieChartView.formatValue(
                        context, Long.toString(summary.total, 10));
                pieChart3.setCenterText(
                        context.getString(R.string.TL0300_MINNA_TOTAL)
                                + value + "\n" + context.getString(R.string.TL0300_YEN));
            } catch (NoValueException e) {
                pieChart3.setNoDataText(context.getString(R.string.TL0300_NO_DATA));
                setDataSet(null);
            } catch (NegativeAmountException e) {
                pieChart3.setNoDataText(context.getString(R.string.TL0300_DATA_ERROR));
                setDataSet(null);
            }
        } else {
            // No snapshot leaves the no-data message as it was, so text from setNoDataText or an
            // earlier update still applies.
            setDataSet(null);
        }
        pieChart3.invalidate();
    }

    public AssetSnapshot getPLY() {
        return ply;
    }

    public FilterSettings getPLYFilter(){
        return plyFilter;
    }

    @Override
    public PieChart getPieChart() {
        return pieChart3;
    }

    public void setHeaderVisibility(int v){
        header.setVisibility(v);
    }

    public void setNoDataText(String message) {
        pieChart3.setNoDataText(message);
    }

    /**
     * Only stores the snapshot; the chart changes on the next updateChart.
     */
    public void setPLY(AssetSnapshot ply) {
        this.ply = ply;
    }

    /**
     * Only stores the filter; the header text and icon change on the next updateFilterInfo or
     * updateChart.
     */
    public void setPLYFilter(FilterSettings settings){
        plyFilter = settings;
    }

}
