package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.fragments.Tl0300;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.chart.BalanceTransitionView;
import jp.co.norrevia.jibunmain.view.chart.DepositTransitionView;
import jp.co.norrevia.jibunmain.view.chart.MinnaAssetsBreakdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline's charts page (Tl0300) and the screens its charts open: Tl0400, Tl0500 and Mm0100. */
@RunWith(RobolectricTestRunner.class)
public class Tl0300Test extends ScreensMzSupport {
    private TimelineRootActivity root;

    @Test
    public void chartsOpenTheMonthsBalanceDepositsAndAssets() throws Exception {
        bank.statements.add(new String[] {"20261211090000", "0004", "C", "42000", "フリコミ"});
        // 1,234,567 + 250,000 × 150.12 + 120,000 × 162.30 = 1,234,567 + 37,530,000 + 19,476,000 =
        // 58,240,567 yen.
        long in = 0, out = 0, total = 58240567;   // 1,234,567 yen, 250,000 USD at the bank's bid 150.12, 120,000 EUR at 162.30
        for (String[] s : bank.statements) {
            // Credits ("C") count as money in and every other kind as money out, including the
            // 42000 credit added above.
            if ("C".equals(s[2])) in += Long.parseLong(s[3]); else out += Long.parseLong(s[3]);
        }
        RecyclerView charts = chartsPage().getView().findViewById(R.id.Tl0300_RecyclerView);
        assertTrue(text(root, R.id.Item2_2).contains("58,240,567"));   // Tl0100's total

        Activity tl0400 = open(charts, BalanceTransitionView.class);
        // Bars are drawn in units of 10,000 yen, so 420,000 yen in shows as 42.0. Money out is
        // drawn downward, which makes its minimum negative.
        assertEquals(in / 10000f, ((BarChart) tl0400.findViewById(R.id.bar_chart_top)).getData().getYMax(), 0.0001f);
        assertEquals(-out / 10000f, ((BarChart) tl0400.findViewById(R.id.bar_chart_lower)).getData().getYMin(), 0.0001f);

        Activity tl0500 = open(charts, DepositTransitionView.class);
        // The stacked bar tops out at the whole assets: 58,240,567 / 10,000 = 5,824.0567.
        assertEquals(total / 10000f, ((BarChart) tl0500.findViewById(R.id.stacked_chart)).getData().getYMax(), 0.0001f);
        assertTrue(text(tl0500, R.id.stackedBarChartAssetsSum).contains(new DecimalFormat("#,###").format(total)));

        Activity mm0100 = open(charts, MinnaAssetsBreakdownView.class);
        assertTrue(text(mm0100, R.id.pieChartAssetsSum).contains(new DecimalFormat("#,###").format(total)));
        View sample = rows((RecyclerView) mm0100.findViewById(R.id.recycler_view)).get(0);
        // Only the first breakdown row is checked, for its percent sign.
        assertTrue(text(sample, R.id.percentage_of_total).endsWith("%"));
    }

    /**
     * Signs in, opens the timeline as the login does, runs the requests it makes (whose results every
     * page hears, the charts page too), then taps the charts tab and runs its requests; returns the page.
     */
    private Fragment chartsPage() throws Exception {
        signedIn();
        // The watcher is registered before the timeline is created, so throws during the first
        // requests are caught too.
        Thrown watcher = new Thrown();
        EventBus.getDefault().register(watcher);
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 0);
        root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        // Each request screen is started for a result. Running them until none is pending lets
        // chained requests finish.
        while (shadowOf(root).peekNextStartedActivityForResult() != null) {
            runComm(root);
        }
        ((View) withText(root.getWindow(), root.getString(R.string.MENU_TL0300)).getParent()).performClick();
        while (shadowOf(root).peekNextStartedActivityForResult() != null) {
            runComm(root);
        }
        // Unregistered before the assertion, so a failure leaves no subscriber on the shared
        // default bus.
        EventBus.getDefault().unregister(watcher);
        assertEquals(new ArrayList<>(), watcher.thrown);
        // Position 2 of the tab pager is the charts page, found by FragmentPagerAdapter's tag.
        return root.getSupportFragmentManager().findFragmentById(R.id.timeline_root_container)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":2");
    }

    /** What the event bus reports of the charts page having thrown on an event. */
    public static class Thrown {
        final List<Throwable> thrown = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            // Throws from other subscribers are left out.
            if (event.causingSubscriber instanceof Tl0300) {
                thrown.add(event.throwable);
            }
        }
    }

    /** Taps the chart of the given class and runs the screen it opens with its request, if any. */
    private Activity open(RecyclerView charts, Class<? extends View> chart) throws Exception {
        // Bound afresh: the list takes its chart views back whenever it lays itself out.
        for (View row : rows(charts)) {
            // Every row holding the chart is clicked, but only the first started screen is read
            // below.
            View found = find(row, chart);
            if (found != null) {
                found.performClick();
            }
        }
        // If no screen was started for a result, this throws a NullPointerException.
        Intent started = shadowOf(root).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        // Mm0100 finds the assets that the charts page loaded; the others ask the bank.
        if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
            runComm(screen);
        }
        return screen;
    }

    /**
     * Depth-first search that returns the first view of the type, or null if there is none.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
