package jp.co.norrevia.jibunmain.view.chart;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The order of the asset-summary charts (Tl0300) that the user rearranges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChartIdStoreTest {

    @Test
    public void storedOrderIsKeptAndOnlyMissingCurrencyAndMinnaChartsAreAppended() {
        Context context = RuntimeEnvironment.getApplication();
        new ChartIdStore(context).setChartIds(new ArrayList<>(Arrays.asList("PIECHART", "BARCHART")));

        List<String> visible = new ArrayList<>(new ChartIdStore(context).getVisibleCharts());

        assertEquals(Arrays.asList("PIECHART", "BARCHART", "MINNACHART", "GAIKACHARTUSD", "GAIKACHARTEUR",
                "GAIKACHARTAUD", "GAIKACHARTCNY", "GAIKACHARTBRL", "GAIKACHARTKRW", "GAIKACHARTZAR",
                "GAIKACHARTNZD", "GAIKACHARTALL"), visible);
    }
}
