package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The My Page stage screen, opened from My Page as Mp0300.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Mp0300Test extends ScreensMzSupport {

    @Test
    public void stageShowsTheFreeCountsOfTheServer() throws Exception {
        started();
        Mp0300 stage = Robolectric.buildActivity(Mp0300.class, new Intent(AppState.getAppContext(), Mp0300.class)).setup().get();
        assertEquals(900, runComm(stage).requestCode);
        assertNotNull(AppState.getBridge());
        assertEquals(AppState.getBridge().getFreeCountMonthly(),
                ((TextView) stage.findViewById(R.id.MP0300_WITHDRAWAL_FREE_COUNT)).getText().toString());
    }
}
