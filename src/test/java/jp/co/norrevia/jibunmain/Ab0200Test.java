package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The foreign currency balances, opened from the yen balances' CH row, load IF 19 and 1866; the TD tab follows. */
@RunWith(RobolectricTestRunner.class)
public class Ab0200Test extends ScreensMzSupport {

    /** Opens the balances signed in, as the yen balances' CH row does, and runs their requests. */
    private Ab0200 open() throws Exception {
        signedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0200.launch(host, "CH", 10001);
        Ab0200 screen = next(host, Ab0200.class);
        // This runs both requests before any row is read.
        runComm(screen, 900);           // IF 19, 1866
        return screen;
    }

    @Test
    public void listsTheDepositsOfTheBankAndSwitchesToTimeDeposits() throws Exception {
        // This replaces the bank's USD balance. At the bid of 150.12, 310,000 becomes 46,537,200.
        bank.fxBalances.put("USD", 310000L);
        Ab0200 screen = open();

        assertEquals("310,000.00", text(screen, 0, R.id.AB0200_CREDIT_FOREIGN));
        assertEquals("46,537,200", text(screen, 0, R.id.AB0200_CREDIT_YEN));   // at the bank's bid, 150.12
        assertTrue(text(screen, 0, R.id.AB0200_MONEY_RATE).endsWith(" 150.12"));
        // The test puts no EUR balance, so the 120,000 EUR in row 1 is already held by the bank.
        assertEquals("120,000.00", text(screen, 1, R.id.AB0200_CREDIT_FOREIGN));
        assertEquals(bank.currencies.get("eur")[0], text(screen, 1, R.id.AB0200_MONEY_NAME));

        // The bank holds no time deposits: the TD tab lists its currencies without amounts.
        withText(screen.getWindow(), "Time deposits").performClick();
        assertEquals(screen.getString(R.string.AB0200_BUTTON_TOP_TD),
                text(screen, R.id.AB0200_BUTTON_TOP));
        assertEquals(bank.currencies.get("usd")[0], text(screen, 0, R.id.AB0200_MONEY_NAME));
        // A currency with no time deposit shows "-" instead of an amount.
        assertEquals("-", text(screen, 0, R.id.AB0200_CREDIT_FOREIGN));
    }

    /**
     * This builds row `row` of the list straight from its adapter, so no scrolling or layout is
     * needed.
     */
    private static String text(Activity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.AB0200_COUNTRY_LIST);
        return text(list.getAdapter().getView(row, null, list), id);
    }

    @Test
    public void allTabValuesTheDepositAtTheBanksRateAgainstItsAverageRate() throws Exception {
        // Of the pair, the screen values the deposit at the first rate, 152.00.
        bank.rates.put("USDJPY", new String[] {"152.00", "152.03"});
        bank.fxAverageRates.put("USD", "150.00");
        Ab0200 screen = open();
        withText(screen.getWindow(), "All").performClick();

        // the summary: 250,000 USD at 152.00 and 120,000 EUR at 162.30; bought at 150.00 and 160.80 on average
        assertEquals(screen.getString(R.string.AB0200_MONEY, "57,476,000"), text(screen, 0, R.id.AB0200_ALL_YEN_EXCH_BAL_MONEY));
        // Row 0 is the summary. EUR gains 120,000 × (162.30 − 160.80) = 180,000, plus USD's
        // 500,000, giving 680,000. Here the plus sign sits outside the money format.
        assertEquals(screen.getString(R.string.AB0200_MONEY_FORMAT_PLUS) + screen.getString(R.string.AB0200_MONEY, "680,000"),
                text(screen, 0, R.id.AB0200_ALL_ESTM_SMRY_PRFTLS_MONEY));
        // 250,000 USD at 152.00 and bought at 150.00 on average
        assertEquals(screen.getString(R.string.AB0200_MONEY, "38,000,000"), text(screen, 1, R.id.AB0200_YEN_EXCH_BAL_MONEY));
        // Row 1 is USD: 250,000 × (152.00 − 150.00) = 500,000. Unlike the summary, the plus sign
        // sits inside the money format.
        assertEquals(screen.getString(R.string.AB0200_MONEY, screen.getString(R.string.AB0200_MONEY_FORMAT_PLUS) + "500,000"),
                text(screen, 1, R.id.AB0200_ESTM_SMRY_PRFTLS_MONEY));
        assertEquals(screen.getString(R.string.AB0200_MONEY, "150.00"), text(screen, 1, R.id.AB0200_AVE_DEPO_RATE_MONEY));
    }
}
