package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** After the login the timeline shows the statements (IF 15); a pull brings the bank's timeline (IF 1801) among them, and reloads keep each statement, once. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The rule supplies app.server, whose bank each test fills and reads.
     */
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(false);

    /** The texts of the rows of every timeline list under the view, as their adapters bind them. */
    static String rows(View v) {
        // Each TextView adds its text and a newline, so a row's texts become separate lines for
        // the split below.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        // A RecyclerView's rows come from ScreensMzSupport.rows, in addition to the children
        // walked below.
        for (View row : v instanceof RecyclerView ? ScreensMzSupport.rows((RecyclerView) v) : Arrays.<View>asList()) {
            s.append(rows(row));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(rows(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void pullBringsTheTimelineAmongTheStatements() throws Exception {
        StandInBankServer.Bank bank = app.server.getBank();
        // Field 2 is the text the timeline row shows. The test expects it only after a pull.
        bank.timeline.add(new String[]{"20261205150000", "CP002", "金利優遇のお知らせ", "http://127.0.0.1/camp/2", "2", "2"});
        Lo0100 lo = Robolectric.buildActivity(Lo0100.class, new Intent(RuntimeEnvironment.getApplication(), Lo0100.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        // Consumes the Lo0400 start, so the next read returns what the login starts.
        shadowOf(lo).getNextStartedActivityForResult();   // the menu Lo0400 over the PIN pad
        // Each PIN key is tagged with its digit's character.
        for (char digit : bank.loginPin.toCharArray()) {
            lo.findViewById(android.R.id.content).findViewWithTag(String.valueOf(digit)).performClick();
        }
        ScreensMzSupport.runComm(lo);
        shadowOf(lo).getNextStartedActivityForResult();   // Ta0000, which goes on to the signed-in screens

        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class,
                new Intent(lo, TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 0)).setup().get();
        ScreensMzSupport.runComm(root);
        View timeline = root.findViewById(R.id.timeline_pager);
        // Field 3 is the amount. "%,d" groups thousands as the rows show them, for example 42000
        // as "42,000" in an English default locale.
        String statement = String.format("%,d", Long.parseLong(bank.statements.get(1)[3]));
        assertTrue(rows(timeline).contains(statement));
        // Before any pull, the timeline entry is absent because the first display brings
        // statements only.
        assertFalse(rows(timeline).contains(bank.timeline.get(0)[2]));

        pull(timeline);
        ScreensMzSupport.runComm(root);
        assertTrue(rows(timeline).contains(statement));
        for (String[] entry : bank.timeline) {
            assertTrue(rows(timeline).contains(entry[2]));
        }

        // The header's reload (IF 14, 15) starts the paging anew, as the first display does: each statement
        // stays shown once, the newest first; so does a later reload, and a later pull brings the timeline again.
        for (int reload = 0; reload < 3; reload++) {
            // The first two rounds use the header reload, and the third uses a pull.
            if (reload < 2) {
                root.findViewById(R.id.tl0200_header_reload).performClick();
            } else {
                pull(timeline);
            }
            ScreensMzSupport.runComm(root);
            List<String> lines = Arrays.asList(rows(timeline).split("\n"));
            int above = -1;
            // Walking from newest to oldest, each amount must sit lower than the one before it. A
            // missing amount has index -1, which fails the order check.
            for (int i = bank.statements.size() - 1; i >= 0; i--) {   // the bank keeps them oldest first
                String amount = String.format("%,d", Long.parseLong(bank.statements.get(i)[3]));
                // The same first and last index means no second line shows the amount.
                assertEquals(lines.indexOf(amount), lines.lastIndexOf(amount));
                assertTrue(lines.indexOf(amount) > above);
                above = lines.indexOf(amount);
            }
        }
        for (String[] entry : bank.timeline) {
            assertTrue(rows(timeline).contains(entry[2]));
        }
        // No page threw on the way (the event bus only logs what its subscribers throw).
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any logged throwable fails the test, with the log message as the failure text.
            assertNull(item.msg, item.throwable);
        }
    }

    /**
     * A pull ends in the spinner's animation, which runs only on drawn frames; the listener that it
     * then calls (the main list's, set when no future entries are held) is run here.
     */
    private static void pull(View timeline) throws Exception {
        // The listener field is private, so reflection reads it from each page's layout. Pages
        // with no listener set are skipped.
        java.lang.reflect.Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int page = 0; page < ((ViewGroup) timeline).getChildCount(); page++) {
            Object pulled = listener.get(((ViewGroup) timeline).getChildAt(page).findViewById(R.id.tl0200_swipyrefreshlayout));
            if (pulled != null) {
                ((SwipyRefreshLayout.OnRefreshListener) pulled).onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        }
    }

    @Test
    public void aStatementsBalloonOpensItsDetail() throws Exception {
        StandInBankServer.Bank bank = app.server.getBank();
        CommActivityTest.login(app.server);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 0)).setup().get();
        ScreensMzSupport.runComm(root);
        String amount = String.format("%,d", Long.parseLong(bank.statements.get(1)[3]));
        ViewGroup pages = root.findViewById(R.id.timeline_pager);
        for (int page = 0; page < pages.getChildCount(); page++) {
            RecyclerView list = pages.getChildAt(page).findViewById(R.id.swipe_target);
            // A page without a swipe_target list gives no rows.
            for (View row : list == null ? Arrays.<View>asList() : ScreensMzSupport.rows(list)) {
                View balloon = row.findViewById(R.id.timeline_listview_row_balloon_wrapper);
                TextView shown = balloon == null ? null : (TextView) balloon.findViewById(R.id.timeline_listview_row_amount);
                if (shown != null && amount.contentEquals(shown.getText())) {
                    balloon.performClick();
                    // The detail is built from the intent that the balloon click started.
                    De0200 detail = Robolectric.buildActivity(De0200.class, shadowOf(root).getNextStartedActivity()).setup().get();
                    assertTrue(ScreensMzSupport.text(detail, R.id.DE0200_TV_MONEY).contains(amount));
                    return;
                }
            }
        }
        // Reached only when no page's balloon shows the amount.
        throw new AssertionError("no balloon shows " + amount);
    }
}
