package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.session.AppState;

/**
 * The economic-indicator list (Tf0600, as the market tab opens it) refined through its menu (Tf0610): a display period
 * chosen on Tf1000 asks the bank (IF 4000) for that month; an importance chosen on Tf0900 leaves only those rows.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorFilterTest extends ScreensMzSupport {

    /**
     * SimpleDateFormat is not thread-safe; these are shared only by the single-threaded tests.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat WEEKDAY = new SimpleDateFormat("E", Locale.JAPANESE);

    @Test
    public void anEarlierMonthListsThatMonthsRelease() throws Exception {
        // 35 days back always lies in an earlier month, since no month has more than 31 days, and
        // outside this week, so the week's list omits it.
        Date earlier = new Date(System.currentTimeMillis() - 35 * 86400000L);
        Tf0600 list = open(indicator(earlier, "2230", "3", "02", "小売売上高"), indicator(new Date(), "2230", "3", "02", "雇用統計"));
        // The list opens on this week, so only today's release shows.
        assertEquals(Arrays.asList("雇用統計"), rows(list));

        Tf0610 menu = (Tf0610) next(list, "Filter");
        Tf1000 period = (Tf1000) next(menu, "Display period");
        Calendar when = Calendar.getInstance();
        when.setTime(earlier);
        withText(period.getWindow(), "Select year").performClick();
        // The year list starts five years back, so this year is item 5 and last year item 4.
        choose(period, when.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - 5));
        period.findViewById(R.id.TF1000_MONTH_SELECT_AREA).performClick();
        // Calendar months count from 0, matching the month list's item index: January is item 0.
        choose(period, when.get(Calendar.MONTH));
        withText(period.getWindow(), "Specify").performClick();
        back(menu, period);
        back(list, menu);
        // Only after both screens have returned does the list ask the bank for the chosen month.
        runComm(list);                                               // IF 4000 for the chosen month

        assertEquals(Arrays.asList("小売売上高"), rows(list));
    }

    @Test
    public void oneImportanceListsOnlyItsRows() throws Exception {
        Tf0600 list = open(indicator(new Date(), "0930", "1", "03", "消費者物価指数"), indicator(new Date(), "2230", "3", "02", "雇用統計"));
        assertEquals(Arrays.asList("消費者物価指数", "雇用統計"), rows(list));

        Tf0610 menu = (Tf0610) next(list, "Filter");
        Tf0900 refiners = (Tf0900) next(menu, "Importance and currency");
        // Leaves only the importance-3 row; the other drops without another IF 4000.
        withText(refiners.getWindow(), refiners.getString(R.string.TF0600_IMPORTANCE_TEXT03)).performClick();
        withText(refiners.getWindow(), "Specify").performClick();
        back(menu, refiners);
        back(list, menu);

        assertEquals(Arrays.asList("雇用統計"), rows(list));
    }

    /** One release of the bank: {yyyyMMddHHmm, weekday, importance, period, country, text, forecast, result, unit}. */
    private static String[] indicator(Date day, String time, String importance, String country, String text) {
        // Date and time join into twelve digits, yyyyMMdd then HHmm such as 2230; period,
        // forecast, empty result and unit are the same for every release.
        return new String[]{DAY.format(day) + time, WEEKDAY.format(day), importance, "11月", country, text, "0.3", "", "%"};
    }

    /** The bank holds the given releases; the list opens as the market tab opens it and shows this week's (IF 4000). */
    private Tf0600 open(String[]... indicators) throws Exception {
        started();
        // Only the given releases are served.
        bank.indicators.clear();
        bank.indicators.addAll(Arrays.asList(indicators));
        Tf0600 list = Robolectric.buildActivity(Tf0600.class,
                new Intent(AppState.getAppContext(), Tf0600.class).putExtra("PageTran", 2)).setup().get();
        runComm(list);
        return list;
    }

    /** Taps the view with the word and opens the screen it starts. */
    private static Activity next(Activity screen, String word) throws Exception {
        withText(screen.getWindow(), word).performClick();
        // Only starts for result are taken; after a plain start this is null and the call throws.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // asSubclass throws at once if the started component is not an Activity.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** Picks the item of the open choice dialog and confirms it. */
    private static void choose(Activity screen, int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position and id are both the item index; no row view is passed.
        dialog.getListView().performItemClick(null, item, item);
        withText(dialog.getWindow(), screen.getString(R.string.DIALOG_OK)).performClick();
        // Lets the dialog's handlers run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The indicator names of the list's rows, in order. */
    private static List<String> rows(Tf0600 list) {
        List<String> shown = new ArrayList<>();
        for (View row : rows((RecyclerView) list.findViewById(R.id.TF0600_ECONOMICINDICATORS_LIST))) {
            if (row.findViewById(R.id.TF0600_ECONOMICINDICATORSITEM_AREA).hasOnClickListeners()) {   // not a date line
                shown.add(text(row, R.id.TF0600_ECONOMICINDICATORS_TEXT));
            }
        }
        return shown;
    }
}
