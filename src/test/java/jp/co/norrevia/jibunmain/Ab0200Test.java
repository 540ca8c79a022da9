package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The foreign currency balances, opened from the yen balances' CH row, load IF 19 and 1866; the TD tab follows. */
@RunWith(RobolectricTestRunner.class)
public class Ab0200Test extends ScreensMzSupport {

    @Test
    public void listsTheDepositsOfTheBankAndSwitchesToTimeDeposits() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        bank.fxBalances.put("USD", 310000L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0200.launch(host, "CH", 10001);
        Ab0200 screen = Robolectric.buildActivity(Ab0200.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(900, runComm(screen).requestCode);

        assertEquals("310,000.00", text(screen, 0, R.id.AB0200_CREDIT_FOREIGN));
        assertEquals("120,000.00", text(screen, 1, R.id.AB0200_CREDIT_FOREIGN));
        assertEquals(bank.currencies.get("eur")[0], text(screen, 1, R.id.AB0200_MONEY_NAME));

        // The bank holds no time deposits: the TD tab lists its currencies without amounts.
        withText(screen.getWindow(), "Time deposits").performClick();
        assertEquals(screen.getString(R.string.AB0200_BUTTON_TOP_TD),
                ((TextView) screen.findViewById(R.id.AB0200_BUTTON_TOP)).getText().toString());
        assertEquals(bank.currencies.get("usd")[0], text(screen, 0, R.id.AB0200_MONEY_NAME));
        assertEquals("-", text(screen, 0, R.id.AB0200_CREDIT_FOREIGN));
    }

    private static String text(Activity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.AB0200_COUNTRY_LIST);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void allTabValuesTheDepositAtTheBanksRateAgainstItsAverageRate() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        bank.rates.put("USDJPY", new String[] {"152.00", "152.03"});
        bank.fxAverageRates.put("USD", "150.00");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0200.launch(host, "CH", 10001);
        Ab0200 screen = Robolectric.buildActivity(Ab0200.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(900, runComm(screen).requestCode);           // IF 19, 1866
        withText(screen.getWindow(), "All").performClick();

        // 250,000 USD at 152.00 and bought at 150.00 on average
        assertEquals(screen.getString(R.string.AB0200_MONEY, "38,000,000"), text(screen, 1, R.id.AB0200_YEN_EXCH_BAL_MONEY));
        assertEquals(screen.getString(R.string.AB0200_MONEY, screen.getString(R.string.AB0200_MONEY_FORMAT_PLUS) + "500,000"),
                text(screen, 1, R.id.AB0200_ESTM_SMRY_PRFTLS_MONEY));
        assertEquals(screen.getString(R.string.AB0200_MONEY, "150.00"), text(screen, 1, R.id.AB0200_AVE_DEPO_RATE_MONEY));
    }
}
