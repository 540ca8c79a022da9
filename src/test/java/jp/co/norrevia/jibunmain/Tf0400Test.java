package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.github.mikephil.charting.charts.CandleStickChart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rate chart of one currency, opened as the market tab's chart row opens it, and its chart type choice. */
@RunWith(RobolectricTestRunner.class)
public class Tf0400Test extends ScreensMzSupport {

    @Test
    public void chartsTheBanksRatesUpToTodayAndSwitchesToRsi() throws Exception {
        started();
        // The first rate comes back as TTB and the second as TTS, as the assertions below check.
        bank.rates.put("USDJPY", new String[] {"151.20", "151.48"});
        Intent intent = new Intent(AppState.getAppContext(), Tf0400.class)
                .putExtra("PageTran", 2).putExtra("Tf0400CurrencyCode", "usd");
        Tf0400 screen = Robolectric.buildActivity(Tf0400.class, intent).setup().get();
        runComm(screen);

        assertEquals("151.48", text(screen, R.id.TF0400_TEXT_TTS));
        assertEquals("151.20", text(screen, R.id.TF0400_TEXT_TTB));
        View chart = screen.findViewById(R.id.TF0400_CANDLESTICK_CHART);
        // The chart's container carries the visibility, not the chart view itself.
        assertEquals(View.VISIBLE, ((View) chart.getParent()).getVisibility());
        // With a single rate pair, the max label shows the higher rate and the min label the
        // lower.
        assertEquals("151.48", text(chart, R.id.candle_stick_chart_maxvalue));
        assertEquals("151.20", text(chart, R.id.candle_stick_chart_minvalue));

        screen.findViewById(R.id.TF0400_TIME_PERIOD_SELECT_AREA).performClick();
        AlertDialog periods = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 3 of the period list is the daily period. The choice is applied by the negative
        // button.
        periods.getListView().performItemClick(null, 3, 3);   // daily
        periods.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runComm(screen, 3000);
        List<String> days = ((CandleStickChart) chart.findViewById(R.id.candle_stick_chart)).getData().getXVals();
        // The last x label must be today's date, formatted in the default locale and time zone.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), days.get(days.size() - 1));   // the last row is today

        screen.findViewById(R.id.TF0400_CHART_TYPE_SELECT_AREA).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The RSI label is read from the dialog's own adapter, so the check holds whatever text
        // the resources give it.
        String rsi = dialog.getListView().getAdapter().getItem(2).toString();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rsi, text(screen, R.id.TF0400_TARGET_CHART_TYPE));
        // Choosing RSI also relabels the lower chart and shows its area.
        assertEquals(screen.getString(R.string.TF0400_CHART_LABEL_RSI),
                text(screen, R.id.TF0400_CHART_BOTTOM_LABEL_TEXT_ONE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.TF0400_BOTTOM_CHART_AREA).getVisibility());
    }

    @Test
    public void allNewsOpensTheNewsList() throws Exception {
        started();
        Intent intent = new Intent(AppState.getAppContext(), Tf0400.class)
                .putExtra("PageTran", 2).putExtra("Tf0400CurrencyCode", "usd");
        Tf0400 screen = Robolectric.buildActivity(Tf0400.class, intent).setup().get();
        runComm(screen);

        View all = screen.findViewById(R.id.TF0400_ALL_FOREX_NEWS_AREA);
        assertEquals(screen.getString(R.string.TF0400_ALL_FOREX_NEWS_TEXT), text(all, R.id.TF0400_ALL_FOREX_NEWS_TEXT));
        all.performClick();
        // The news list is opened for a result.
        assertEquals(Tf0500.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
