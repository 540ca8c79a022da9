package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statement of the account, opened as the timeline opens it, reloads the bank's entries (IF 15); a row opens De0200. */
@RunWith(RobolectricTestRunner.class)
public class De0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void termSearchListsOnlyTheTermsRows() throws Exception {
        // the term of one day: the day of the bank's second entry
        String day = app.server.getBank().statements.get(1)[0].substring(0, 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), De0100.class);
        intent.putExtra("KEY_TYPE", 0).putExtra("KEY_FROM_DATE", day).putExtra("KEY_TO_DATE", day);
        De0100 screen = Robolectric.buildActivity(De0100.class, intent).setup().get();
        ScreensMzSupport.runComm(screen);

        // its month's header and its one row
        assertEquals(2, ((ListView) screen.findViewById(R.id.DE0100_LIST)).getAdapter().getCount());
    }

    @Test
    public void rowOpensItsDetail() throws Exception {
        // yesterday: newer than the bank's own entries (the newest is four days old)
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        app.server.getBank().statements.add(new String[] {new SimpleDateFormat("yyyyMMdd").format(yesterday) + "103000", "0004", "D", "7700", "ATM"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), De0100.class);
        intent.putExtra("KEY_TYPE", 2);
        De0100 screen = Robolectric.buildActivity(De0100.class, intent).setup().get();
        // Opened from the timeline it shows the list loaded there; the reload asks the bank.
        ScreensMzSupport.withText(screen.getWindow(), "Reload").performClick();
        ScreensMzSupport.runComm(screen);

        // One header per month plus one row per entry.
        ListView list = (ListView) screen.findViewById(R.id.DE0100_LIST);
        assertTrue(list.getAdapter().getCount() > app.server.getBank().statements.size());
        // The bank answers newest first and the screen lists the other way round: the newest entry is the last row.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 1);
        De0200 detail = Robolectric.buildActivity(De0200.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(yesterday), ScreensMzSupport.text(detail, R.id.DE0200_TV_DATE));
        assertEquals("7,700", ScreensMzSupport.text(detail, R.id.DE0200_TV_MONEY));
        assertEquals("ATM", ScreensMzSupport.text(detail, R.id.DE0200_TV_DETAIL));
        assertEquals(detail.getString(R.string.De0200_TXT06), ScreensMzSupport.text(detail, R.id.DE0200_TV_IN_OUT));

        // The timeline opens the list it loaded once more: the newest entry is still the last row.
        De0100 again = Robolectric.buildActivity(De0100.class, intent).setup().get();
        ListView againList = (ListView) again.findViewById(R.id.DE0100_LIST);
        againList.performItemClick(null, againList.getAdapter().getCount() - 1, 1);
        De0200 againDetail = Robolectric.buildActivity(De0200.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(yesterday), ScreensMzSupport.text(againDetail, R.id.DE0200_TV_DATE));
    }
}
