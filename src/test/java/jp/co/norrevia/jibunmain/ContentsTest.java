package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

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
        bank.contents.add(new String[]{"C0002", "投資信託のご案内", "積立の始め方", "http://127.0.0.1/contents/2", "みらい投信"});
        bank.notebook.add("C0002");
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 3);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        ScreensMzSupport.runComm(root);

        RecyclerView pickup = (RecyclerView) root.findViewById(R.id.IN0400_PICKUP_CONTENT_LIST);
        assertEquals(2, pickup.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            pickup.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = pickup.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(bank.contents.get(i)[2], ScreensMzSupport.text(row, R.id.IN_CONTENT_TITLE));
            row.findViewById(R.id.IN_CONTENT_AREA).performClick();
            assertEquals(bank.contents.get(i)[3], shadowOf(root).getNextStartedActivityForResult().intent.getStringExtra("URL"));
        }

        // The notebook (IF 1821) holds the same contents with their title, explanation and provider; taking one
        // out of it asks first, then runs IF 1831 for its contents id, which the bank takes out of its notebook.
        RecyclerView notebook = (RecyclerView) root.findViewById(R.id.IN0500_CONTENT_LIST);
        View row = ScreensMzSupport.rows(notebook).get(1);
        assertEquals(bank.contents.get(1)[1], ScreensMzSupport.text(row, R.id.IN_CONTENT_TITLE));
        assertEquals(bank.contents.get(1)[2], ScreensMzSupport.text(row, R.id.IN_CONTENT_DETAIL));
        assertEquals(bank.contents.get(1)[4], ScreensMzSupport.text(row, R.id.IN_CONTENT_PROVIDER));
        row.findViewById(R.id.IN_CONTENT_FAVORITE_LAYOUT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, ScreensMzSupport.runComm(root));
        assertEquals(1831, bank.received.get(bank.received.size() - 1).ifId);
        assertEquals(java.util.Arrays.asList("C0001"), bank.notebook);
    }

    @Test
    public void allColumnsListsTheColumnsAndHowtos() throws Exception {
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 3);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        ScreensMzSupport.runComm(root);

        View all = root.findViewById(R.id.IN0800_ALL_COLUMN);
        assertTrue(all.isShown());
        all.performClick();
        In0800 list = ScreensMzSupport.next(root, In0800.class);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.IN0800_CONTENT_LIST)).getAdapter().getItemCount());
    }
}
