package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** The yen balance screen, opened from a signed-in screen, loads the balances (IF 14). */
@RunWith(RobolectricTestRunner.class)
public class Ab0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void showsTheTotalOfTheAccounts() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0100.start(host, 10001);
        Ab0100 screen = Robolectric.buildActivity(Ab0100.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        CommActivityTest.runFor(screen);

        StandInBankServer.Bank bank = app.server.getBank();
        long total = bank.yenBalance;
        for (long fx : bank.fxBalances.values()) {
            total += fx;
        }
        assertEquals(new java.text.DecimalFormat("###,###").format(total),
                ((TextView) screen.findViewById(R.id.AB0100_TOTAL_MONEY)).getText().toString());
    }
}
