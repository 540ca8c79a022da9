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
        bank.rates.put("USDJPY", new String[]{"149.50", "149.53"});
        bank.offers.get(0)[0] = "外貨定期預金キャンペーン";
        CommActivityTest.run(CommActivityTest.comm(2));   // the start-up reply with the currencies, as St0100 has it
        root = Robolectric.buildActivity(TimelineRootActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 1)).setup().get();
        CommActivityTest.runFor(root);
    }

    @Test
    public void chartRowsShowTheBanksRates() {
        RecyclerView charts = (RecyclerView) root.findViewById(R.id.MK0100_EXCHANGE_CHART_LIST);
        int row = 0;
        for (String[] rate : bank.rates.values()) {   // one row per currency of the start-up reply, in the same order
            RecyclerView.ViewHolder shown = charts.getAdapter().createViewHolder(charts, 0);
            charts.getAdapter().bindViewHolder(shown, row++);
            assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, rate[1]),
                    ((TextView) shown.itemView.findViewById(R.id.mk0100_chart_tts)).getText().toString());
            assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, rate[0]),
                    ((TextView) shown.itemView.findViewById(R.id.mk0100_chart_ttb)).getText().toString());
        }
        assertEquals(2, row);
    }

    @Test
    public void assetPageShowsTheFirstRate() {
        root.findViewById(R.id.timeline_root_menu_tl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bank.rates.get("USDJPY")[0], ((TextView) root.findViewById(R.id.Item2_4)).getText().toString());
    }

    @Test
    public void timelineShowsTheBanksNotice() throws Exception {
        root.findViewById(R.id.timeline_root_menu_tl).performClick();
        CommActivityTest.runFor(root);
        assertTrue(TimelineTest.rows(root.findViewById(R.id.timeline_pager)).contains(bank.offers.get(0)[0]));
    }

    @Test
    public void indicatorDetailShowsTheBanksPastRecord() throws Exception {
        // two releases of one indicator: last month's and today's, which the week's list shows
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Date earlier = new Date(System.currentTimeMillis() - 35 * 86400000L);
        bank.indicators.clear();
        bank.indicators.add(new String[]{day.format(earlier) + "2230", "金", "3", "10月", "US", "小売売上高", "0.3", "0.6", "%"});
        bank.indicators.add(new String[]{day.format(new Date()) + "2230", "月", "3", "11月", "US", "小売売上高", "0.5", "", "%"});
        Tf0600 list = Robolectric.buildActivity(Tf0600.class, new Intent(root, Tf0600.class)).setup().get();
        CommActivityTest.runFor(list);                           // IF 4000
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.TF0600_ECONOMICINDICATORS_LIST);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder shown = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(shown, i);
            View item = shown.itemView.findViewById(R.id.TF0600_ECONOMICINDICATORSITEM_AREA);
            if (item != null && item.hasOnClickListeners()) {
                item.performClick();                             // today's release
                break;
            }
        }
        Tf0700 detail = Robolectric.buildActivity(Tf0700.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        CommActivityTest.runFor(detail);                         // IF 3001

        ViewGroup record = (ViewGroup) detail.findViewById(R.id.TF0700_PAST_RECORD_LIST);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < record.getChildCount(); i++) {
            TextView date = record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_DATE);
            if (date != null) {
                shown.add(date.getText() + " " + ((TextView) record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_FORECAST)).getText()
                        + " " + ((TextView) record.getChildAt(i).findViewById(R.id.TF0700_PAST_RECORD_ITEM_RESULT)).getText());
            }
        }
        SimpleDateFormat monthDay = new SimpleDateFormat("MM/dd");
        assertEquals(Arrays.asList(monthDay.format(earlier) + " 0.3% 0.6%", monthDay.format(new Date()) + " 0.5% "), shown);
    }

    @Test
    public void reloadShowsTheBanksNewRate() throws Exception {
        bank.rates.put("USDJPY", new String[]{"151.20", "151.23"});
        ScreensMzSupport.withText(root.getWindow(), "Reload").performClick();
        CommActivityTest.runFor(root);
        RecyclerView charts = (RecyclerView) root.findViewById(R.id.MK0100_EXCHANGE_CHART_LIST);
        RecyclerView.ViewHolder shown = charts.getAdapter().createViewHolder(charts, 0);
        charts.getAdapter().bindViewHolder(shown, new java.util.ArrayList<>(bank.rates.keySet()).indexOf("USDJPY"));
        assertEquals(root.getString(R.string.MK0100_CHART_PANEL_TTS_TTB_VALUE, "151.23"),
                ((TextView) shown.itemView.findViewById(R.id.mk0100_chart_tts)).getText().toString());
    }

    @Test
    public void aiPredictionPageOffersTheFxDeposits() throws Exception {
        ScreensMzSupport.withText(root.getWindow(), "AI prediction").performClick();
        Br0100 page = Robolectric.buildActivity(Br0100.class, shadowOf(root).getNextStartedActivityForResult().intent).setup().get();
        while (shadowOf(page).getNextStartedActivity() != null) {   // the AI tutorial
        }
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.BR0100_WEBVIEW);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jibunmain://aiforeigncurrency");   // the page's link
        ScreensMzSupport.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow(), "FX time deposit").performClick();
        assertEquals(Tr0400.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allNewsListsTheBanksNewsAndARowOpensAPage() throws Exception {
        View all = root.findViewById(R.id.MK0100_ALL_FOREX_NEWS_AREA);
        assertEquals(root.getString(R.string.MK0100_ALL_FOREX_NEWS_TEXT),
                ((TextView) all.findViewById(R.id.MK0100_ALL_FOREX_NEWS_TEXT)).getText().toString());
        all.performClick();
        Tf0500 news = Robolectric.buildActivity(Tf0500.class, shadowOf(root).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = (RecyclerView) news.findViewById(R.id.TF0500_NEWS_LIST);
        RecyclerView.ViewHolder shown = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(1));
        rows.getAdapter().bindViewHolder(shown, 1);              // the first news, under its date line
        View item = shown.itemView.findViewById(R.id.TF0500_NEWSITEM_AREA);
        String time = bank.news.get(0)[0];
        assertEquals(time.substring(8, 10) + ":" + time.substring(10, 12),
                ((TextView) item.findViewById(R.id.TF0500_TIME)).getText().toString());
        assertEquals(bank.news.get(0)[1], ((TextView) item.findViewById(R.id.TF0500_NEWS)).getText().toString());
        assertEquals(bank.news.get(0)[3], ((TextView) item.findViewById(R.id.TF0500_CATEGORY)).getText().toString());
        item.performClick();
        Intent page = shadowOf(news).getNextStartedActivity();             // the news page, at the news' URL
        String opened = page.getDataString();
        for (String key : page.getExtras() == null ? java.util.Collections.<String>emptySet() : page.getExtras().keySet()) {
            opened += page.getExtras().get(key);
        }
        assertTrue(opened, opened.contains(bank.news.get(0)[2]));
    }
}
