package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/**
 * The market tab (Mk0100) loads the bank's rates with its charts and the bank's notices (IF 6); the timeline's asset page
 * shows the first rate, the timeline the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);
    private StandInBankServer.Bank bank;
    private TimelineRootActivity root;

    @Before
    public void openMarket() throws Exception {
        bank = app.server.getBank();
        // Index 0 is shown as TTB and index 1 as TTS.
        bank.rates.put("USDJPY", new String[]{"149.50", "149.53"});
        // Renames the bank's first notice so the timeline test can find it by its text.
        bank.offers.get(0)[0] = "外貨定期預金キャンペーン";
        ScreensMzSupport.run(CommActivityTest.comm(2));   // the start-up reply with the currencies, as St0100 has it
        root = Robolectric.buildActivity(TimelineRootActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 1)).setup().get();
        ScreensMzSupport.runComm(root);
    }

    @Test
    public void chartRowsShowTheBanksRates() {
        List<View> charts = ScreensMzSupport.rows((RecyclerView) root.findViewById(R.id.MK0100_EXCHANGE_CHART_LIST));
        int row = 0;
        // bank.rates must iterate in the start-up reply's order, since rows are matched by
        // position.
        for (String[] rate : bank.rates.values()) {   // one row per currency of the start-up reply, in the same order
            View shown = charts.get(row++);
            assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, rate[1]),
                    ScreensMzSupport.text(shown, R.id.mk0100_chart_tts));
            assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, rate[0]),
                    ScreensMzSupport.text(shown, R.id.mk0100_chart_ttb));
        }
        // Two currencies in the start-up reply, so two rows.
        assertEquals(2, row);
    }

    @Test
    public void assetPageShowsTheFirstRate() {
        root.findViewById(R.id.timeline_root_menu_tl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item2_4 shows the TTB of USDJPY, the first rate.
        assertEquals(bank.rates.get("USDJPY")[0], ScreensMzSupport.text(root, R.id.Item2_4));
    }

    @Test
    public void timelineShowsTheBanksNotice() throws Exception {
        root.findViewById(R.id.timeline_root_menu_tl).performClick();
        // Opening the timeline loads its notices from the bank.
        ScreensMzSupport.runComm(root);
        assertTrue(TimelineTest.rows(root.findViewById(R.id.timeline_pager)).contains(bank.offers.get(0)[0]));
    }

    @Test
    public void indicatorDetailShowsTheBanksPastRecord() throws Exception {
        // two releases of one indicator: last month's and today's, which the week's list shows
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // 35 days back always lies in an earlier month and outside this week, so the week's list
        // shows only today's release.
        Date earlier = new Date(System.currentTimeMillis() - 35 * 86400000L);
        bank.indicators.clear();
        // The weekday texts are fixed and need not match the dates.
        bank.indicators.add(new String[]{day.format(earlier) + "2230", "金", "3", "10月", "US", "小売売上高", "0.3", "0.6", "%"});
        bank.indicators.add(new String[]{day.format(new Date()) + "2230", "月", "3", "11月", "US", "小売売上高", "0.5", "", "%"});
        Tf0600 list = Robolectric.buildActivity(Tf0600.class, new Intent(root, Tf0600.class)).setup().get();
        ScreensMzSupport.runComm(list);                           // IF 4000
        for (View row : ScreensMzSupport.rows((RecyclerView) list.findViewById(R.id.TF0600_ECONOMICINDICATORS_LIST))) {
            View item = row.findViewById(R.id.TF0600_ECONOMICINDICATORSITEM_AREA);
            if (item != null && item.hasOnClickListeners()) {
                // The earlier release is outside the week, so the first clickable row is today's.
                item.performClick();                             // today's release
                break;
            }
        }
        Tf0700 detail = ScreensMzSupport.next(list, Tf0700.class);
        // IF 3001 brings the indicator's past releases.
        ScreensMzSupport.runComm(detail);                         // IF 3001

        ViewGroup record = (ViewGroup) detail.findViewById(R.id.TF0700_PAST_RECORD_LIST);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < record.getChildCount(); i++) {
            TextView date = record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_DATE);
            // Rows without a date view are skipped.
            if (date != null) {
                shown.add(date.getText() + " " + ((TextView) record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_FORECAST)).getText()
                        + " " + ((TextView) record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_RESULT)).getText());
            }
        }
        SimpleDateFormat monthDay = new SimpleDateFormat("MM/dd");
        // Forecast and result get the unit appended; today's empty result leaves "0.5% " with a
        // trailing space.
        assertEquals(Arrays.asList(monthDay.format(earlier) + " 0.3% 0.6%", monthDay.format(new Date()) + " 0.5% "), shown);
    }

    @Test
    public void reloadShowsTheBanksNewRate() throws Exception {
        // A new rate at the bank shows only after Reload asks for it again.
        bank.rates.put("USDJPY", new String[]{"151.20", "151.23"});
        ScreensMzSupport.withText(root.getWindow(), "Reload").performClick();
        ScreensMzSupport.runComm(root);
        View shown = ScreensMzSupport.rows((RecyclerView) root.findViewById(R.id.MK0100_EXCHANGE_CHART_LIST))
                .get(new ArrayList<>(bank.rates.keySet()).indexOf("USDJPY"));
        assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, "151.23"), ScreensMzSupport.text(shown, R.id.mk0100_chart_tts));
    }

    @Test
    public void aiPredictionPageOffersTheFxDeposits() throws Exception {
        ScreensMzSupport.withText(root.getWindow(), "AI prediction").performClick();
        Br0100 page = ScreensMzSupport.next(root, Br0100.class);
        // Drains the tutorial's starts so the next start read is the one the dialog makes.
        while (shadowOf(page).getNextStartedActivity() != null) {   // the AI tutorial
        }
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.BR0100_WEBVIEW);
        // The page's link is fed to the client directly, since Robolectric's WebView follows no
        // links.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jibunmain://aiforeigncurrency");   // the page's link
        ScreensMzSupport.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow(), "FX time deposit").performClick();
        assertEquals(Tr0400.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allNewsListsTheBanksNewsAndARowOpensAPage() throws Exception {
        View all = root.findViewById(R.id.MK0100_ALL_FOREX_NEWS_AREA);
        assertEquals(root.getString(R.string.MK0100_ALL_FOREX_NEWS_TEXT),
                ScreensMzSupport.text(all, R.id.MK0100_ALL_FOREX_NEWS_TEXT));
        all.performClick();
        Tf0500 news = ScreensMzSupport.next(root, Tf0500.class);
        RecyclerView rows = (RecyclerView) news.findViewById(R.id.TF0500_NEWS_LIST);
        // Row 0 is the date line, so the first news is row 1.
        View item = ScreensMzSupport.rows(rows).get(1).findViewById(R.id.TF0500_NEWSITEM_AREA);   // the first news, under its date line
        String time = bank.news.get(0)[0];
        // The time is the HHmm part of yyyyMMddHHmm: a value ending in 1430 shows "14:30".
        assertEquals(time.substring(8, 10) + ":" + time.substring(10, 12),
                ScreensMzSupport.text(item, R.id.TF0500_TIME));
        assertEquals(bank.news.get(0)[1], ScreensMzSupport.text(item, R.id.TF0500_NEWS));
        assertEquals(bank.news.get(0)[3], ScreensMzSupport.text(item, R.id.TF0500_CATEGORY));
        item.performClick();
        Intent page = shadowOf(news).getNextStartedActivity();             // the news page, at the news' URL
        String opened = page.getDataString();
        // The URL may come as data or as an extra, so all are joined before looking for it; a
        // missing data string joins as "null".
        for (String key : page.getExtras() == null ? java.util.Collections.<String>emptySet() : page.getExtras().keySet()) {
            opened += page.getExtras().get(key);
        }
        assertTrue(opened, opened.contains(bank.news.get(0)[2]));
    }
}
