package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notification settings, opened from the menu as Pn0300.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Pn0300Test extends ScreensMzSupport {

    @Test
    public void campaignSwitchFollowsAndChangesTheServerSetting() throws Exception {
        started();
        // the user allowed pushes at St0100's question
        AppState.getHttpClient().setPermission(AppState.getAppContext(), 1);
        Pn0300 settings = Robolectric.buildActivity(Pn0300.class, new Intent(AppState.getAppContext(), Pn0300.class)).setup().get();
        assertEquals(900, runComm(settings).requestCode);
        ToggleButton campaign = settings.findViewById(R.id.PN0300_INFO_SWITCH);
        assertTrue(campaign.isChecked());

        campaign.performClick();
        assertEquals(2003, runComm(settings).requestCode);
        assertEquals("0", bank.campaignFlag);
    }
}
