package jp.co.norrevia.jibunmain;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;

/** The My Page stage screen, opened from My Page as Mp0300.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Mp0300Test extends ScreensMzSupport {

    /**
     * Each count is the server's number followed by the unit string. The unit is read from
     * resources, so changing its wording leaves these asserts valid.
     */
    @Test
    public void stageShowsTheFreeCountsOfTheServer() throws Exception {
        started();
        bank.transferStatus = "APPROVED";   // one free transfer used
        Mp0300 stage = Robolectric.buildActivity(Mp0300.class, new Intent(AppState.getAppContext(), Mp0300.class)).setup().get();
        runComm(stage, 900);
        String unit = stage.getString(R.string.STAGE_INFO_FREE_COUNT_UNIT);
        // IF 1701: ATMRemFreeDebitCount 3, ATMRemFreeJPDebitCount 4, ATMRemFreeCreditCount 2, FurikomiRemFreeCount 2.
        assertEquals("3" + unit, text(stage, R.id.MP0300_WITHDRAWAL_FREE_COUNT));
        assertEquals("4" + unit, text(stage, R.id.MP0300_WITHDRAWAL_JPBANK_FREE_COUNT));
        assertEquals("2" + unit, text(stage, R.id.MP0300_DEPOSIT_FREE_COUNT));
        assertEquals("2" + unit, text(stage, R.id.MP0300_DEPOSIT_JPBANK_FREE_COUNT));
    }
}
