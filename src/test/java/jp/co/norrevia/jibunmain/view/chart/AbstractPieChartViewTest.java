package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;

import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import jp.co.norrevia.jibunmain.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How an asset breakdown becomes pie slices: each slice is its share of the total in percent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbstractPieChartViewTest {

    private static AbstractPieChartView.PieItem item(String name, String amount, long value) {
        AbstractPieChartView.PieItem item = new AbstractPieChartView.PieItem();
        item.name = name;
        item.amount = amount;
        item.value = value;
        return item;
    }

    @Test
    public void slicesAreSharesOfTheTotalAndLabelsShowTheAmount() {
        Context context = RuntimeEnvironment.getApplication();
        MinnaAssetsBreakdownView view = new MinnaAssetsBreakdownView(context);
        AbstractPieChartView.LabeledPieItem date = new AbstractPieChartView.LabeledPieItem();
        date.label = "2026/12";
        AbstractPieChartView.PieSummary summary = new AbstractPieChartView.PieSummary();
        summary.total = 1000;
        summary.items = Arrays.asList(date, item("deposit", "250", 250), item("fx", "750", 750));

        PieData data = view.buildPieData(summary);

        assertEquals(Arrays.asList("2026/12", "deposit:\t250" + context.getString(R.string.TL0300_YEN),
                "fx:\t750" + context.getString(R.string.TL0300_YEN)), data.getXVals());
        assertEquals(0f, data.getDataSet().getEntryForIndex(0).getVal(), 0f);
        assertEquals(25f, data.getDataSet().getEntryForIndex(1).getVal(), 0.001f);
        assertEquals(75f, data.getDataSet().getEntryForIndex(2).getVal(), 0.001f);
    }

    @Test
    public void zeroTotalGivesEmptySlicesAndNegativeTotalGivesNoData() {
        MinnaAssetsBreakdownView view = new MinnaAssetsBreakdownView(RuntimeEnvironment.getApplication());
        AbstractPieChartView.PieSummary summary = new AbstractPieChartView.PieSummary();
        summary.items = Arrays.asList(item("deposit", "0", 0));

        summary.total = 0;
        assertEquals(0f, view.buildPieData(summary).getDataSet().getEntryForIndex(0).getVal(), 0f);

        summary.total = -1;
        assertNull(view.buildPieData(summary));
    }
}
