package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** The yen balance screen, opened from a signed-in screen, loads the balances (IF 14); the foreign currency row opens Ab0200. */
@RunWith(RobolectricTestRunner.class)
public class Ab0100Test {
    /**
     * Each test starts the app, registers and signs in this device, and stops the bank when the
     * test ends.
     */
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void showsTheTotalOfTheAccountsAndAForeignRowOpensItsBalances() throws Exception {
        StandInBankServer.Bank bank = app.server.getBank();
        // This puts a EUR balance beside the bank's USD. The total and the FX row below are
        // computed from these two.
        bank.fxBalances.put("EUR", 98000L);
        // Without this start-up reply, the screen has no currencies to convert the foreign
        // balances with.
        ScreensMzSupport.run(CommActivityTest.comm(2));   // the start-up reply with the currencies, as St0100 has it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0100.start(host, 10001);
        Ab0100 screen = ScreensMzSupport.next(host, Ab0100.class);
        // This runs the screen's request (IF 14). The rows and the total stay empty until it has
        // run.
        ScreensMzSupport.runComm(screen);

        // 1,234,567 yen, 250,000 USD at the bank's bid 150.12 and 98,000 EUR at 162.30
        assertEquals("54,669,967", ScreensMzSupport.text(screen, R.id.AB0100_TOTAL_MONEY));

        // one FX ordinary deposit row, every currency in yen: 37,530,000 + 15,905,400
        ViewGroup rows = screen.findViewById(R.id.AB0100_MONEY_DETAIL);
        // The FX row is the second of the two rows, so child 1 is taken below.
        assertEquals(2, rows.getChildCount());
        assertTrue(ScreensMzSupport.text(rows.getChildAt(1), R.id.AB0100_LISTVIEW_MONEY).contains("53,435,400"));
        rows.getChildAt(1).findViewById(R.id.AB0100_LISTVIEW).performClick();
        Ab0200 fx = ScreensMzSupport.next(screen, Ab0200.class);
        ScreensMzSupport.runComm(fx);
        ListView list = fx.findViewById(R.id.AB0200_COUNTRY_LIST);
        // Position 1 is EUR. A null convertView makes the adapter build a new row each time.
        android.view.View eur = list.getAdapter().getView(1, null, list);
        // The currency map is keyed by lower-case code, and element 0 is the name the row shows.
        assertEquals(bank.currencies.get("eur")[0], ScreensMzSupport.text(eur, R.id.AB0200_MONEY_NAME));
        assertEquals("98,000.00", ScreensMzSupport.text(eur, R.id.AB0200_CREDIT_FOREIGN));

        // the FX ordinary deposit's page (Tr0300, opened from the menu) shows the same row
        Tr0300.launch(host, 10001);
        // Tr0300 is opened from the plain host, not from Ab0100, and still shows the same yen
        // total.
        assertTrue(ScreensMzSupport.text(ScreensMzSupport.next(host, Tr0300.class), R.id.TR0300_DEPOSITS).contains("53,435,400"));
    }
}
