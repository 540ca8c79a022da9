package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.norrevia.jibunmain.server.StandInBankServer;
import jp.co.norrevia.jibunmain.session.AppState;

/** The contents tab (IF 1811, 1821) lists the bank's contents; a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void listsTheBanksContentsAndOpensThem() throws Exception {
        StandInBankServer.Bank bank = app.server.getBank();
        // Content fields: 0 is the id, 1 the title, 2 the explanation, 3 the page URL, 4 the
        // provider, 5 and 6 are sent as CampCd and PolicySeq, and 8 is the banner image.
        bank.contents.add(new String[]{"C0002", "投資信託のご案内", "積立の始め方", "http://127.0.0.1/contents/2", "みらい投信", "CP012", "12", "5", "http://127.0.0.1/contents/2.png"});
        // The bank's notebook already holds C0001, so it now holds both contents.
        bank.notebook.add("C0002");
        // Category 3 opens the timeline on the contents tab.
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 3);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        ScreensMzSupport.runComm(root);

        RecyclerView pickup = (RecyclerView) root.findViewById(R.id.IN0400_PICKUP_CONTENT_LIST);
        // The two contents are the bank's first and the one added above, in that order.
        assertEquals(2, pickup.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            pickup.scrollToPosition(i);
            // A view holder exists only once its row is laid out, so each row is scrolled to and
            // the looper run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = pickup.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(bank.contents.get(i)[1], ScreensMzSupport.text(row, R.id.IN_CONTENT_TITLE));
            row.findViewById(R.id.IN_CONTENT_AREA).performClick();
            // A row opens its page by passing the content's URL.
            assertEquals(bank.contents.get(i)[3], shadowOf(root).getNextStartedActivityForResult().intent.getStringExtra("URL"));
        }

        // The notebook (IF 1821) holds the same contents with their title, explanation and provider; taking one
        // out of it asks first, then runs IF 1831 for its ids, which the bank takes out of its notebook.
        RecyclerView notebook = (RecyclerView) root.findViewById(R.id.IN0500_CONTENT_LIST);
        View row = ScreensMzSupport.rows(notebook).get(1);
        assertEquals(bank.contents.get(1)[1], ScreensMzSupport.text(row, R.id.IN_CONTENT_TITLE));
        assertEquals(bank.contents.get(1)[2], ScreensMzSupport.text(row, R.id.IN_CONTENT_DETAIL));
        assertEquals(bank.contents.get(1)[4], ScreensMzSupport.text(row, R.id.IN_CONTENT_PROVIDER));
        row.findViewById(R.id.IN_CONTENT_FAVORITE_LAYOUT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, ScreensMzSupport.runComm(root));
        StandInBankServer.Received sent = bank.received.get(bank.received.size() - 1);
        assertEquals(1831, sent.ifId);
        // The values are compared joined, so this expects "CP012" + "12".
        assertEquals(bank.contents.get(1)[5] + bank.contents.get(1)[6], sent.values.get("CampCd") + sent.values.get("PolicySeq"));
        assertEquals(java.util.Arrays.asList("C0001"), bank.notebook);

        // The app's own notebook follows (opened again, the screen asks no IF 1821): the other content alone,
        // with its mark (4: HOT) and banner.
        root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        // Nothing asks the bank here, so running the looper is enough.
        ScreensMzSupport.idle();
        List<View> rows = ScreensMzSupport.rows((RecyclerView) root.findViewById(R.id.IN0500_CONTENT_LIST));
        assertEquals(1, rows.size());
        assertEquals(bank.contents.get(0)[1], ScreensMzSupport.text(rows.get(0), R.id.IN_CONTENT_TITLE));
        ImageView mark = (ImageView) rows.get(0).findViewById(R.id.IN_CONTENT_MARK);
        assertEquals(R.drawable.in_content_mark_hot, shadowOf(mark.getDrawable()).getCreatedFromResId());
        WebView banner = (WebView) rows.get(0).findViewById(R.id.IN_CONTENT_LIST_IMAGE);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains(bank.contents.get(0)[8]));

        // The taken-out content's pickup row offers to add it (no question): IF 1831 RgstType 1 puts it back in
        // the bank's notebook, and the notebook tab shows it again, first, with its banner.
        View pick = ScreensMzSupport.rows((RecyclerView) root.findViewById(R.id.IN0400_PICKUP_CONTENT_LIST)).get(1);
        // Adding needs no confirmation, so the request starts at once.
        pick.findViewById(R.id.IN_CONTENT_FAVORITE_LAYOUT).performClick();
        assertEquals(0, ScreensMzSupport.runComm(root));
        assertEquals("1", bank.received.get(bank.received.size() - 1).values.get("RgstType"));
        // The bank appends the content last, but the notebook tab lists it first.
        assertEquals(java.util.Arrays.asList("C0001", "C0002"), bank.notebook);
        rows = ScreensMzSupport.rows((RecyclerView) root.findViewById(R.id.IN0500_CONTENT_LIST));
        assertEquals(bank.contents.get(1)[1], ScreensMzSupport.text(rows.get(0), R.id.IN_CONTENT_TITLE));
        banner = (WebView) rows.get(0).findViewById(R.id.IN_CONTENT_LIST_IMAGE);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains(bank.contents.get(1)[8]));
    }

    @Test
    public void allColumnsListsTheColumnsAndHowtos() throws Exception {
        StandInBankServer.Bank bank = app.server.getBank();
        // Column fields: 0 is the category and 1 the title.
        bank.columns.add(new String[]{"投資", "投資信託の選び方"});
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 3);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        ScreensMzSupport.runComm(root);

        View all = root.findViewById(R.id.IN0800_ALL_COLUMN);
        assertTrue(all.isShown());
        all.performClick();
        In0800 list = ScreensMzSupport.next(root, In0800.class);
        List<View> rows = ScreensMzSupport.rows((RecyclerView) list.findViewById(R.id.IN0800_CONTENT_LIST));
        // Three rows means the bank's columns and how-tos together come to three after this
        // addition.
        assertEquals(3, rows.size());
        List<String[]> shown = new ArrayList<>(bank.columns);
        shown.addAll(bank.howtos);
        for (int i = 0; i < 3; i++) {   // the columns first, then the how-to, each with its category and title
            assertEquals(shown.get(i)[0], ScreensMzSupport.text(rows.get(i), R.id.IN_CONTENT_CATEGORY_NAME));
            assertEquals(shown.get(i)[1], ScreensMzSupport.text(rows.get(i), R.id.IN_CONTENT_TITLE));
        }
    }
}
