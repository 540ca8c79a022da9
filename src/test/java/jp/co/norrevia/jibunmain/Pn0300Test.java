package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification settings, opened from the menu as Pn0300.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Pn0300Test extends ScreensMzSupport {

    /**
     * Opens the settings already signed up, with pushes allowed, and runs its first request.
     */
    private Pn0300 open() throws Exception {
        started();
        // the user allowed pushes at St0100's question
        AppState.getHttpClient().setPermission(AppState.getAppContext(), 1);
        Pn0300 settings = Robolectric.buildActivity(Pn0300.class, new Intent(AppState.getAppContext(), Pn0300.class)).setup().get();
        runComm(settings, 900);
        return settings;
    }

    @Test
    public void campaignSwitchFollowsAndChangesTheServerSetting() throws Exception {
        Pn0300 settings = open();
        ToggleButton campaign = settings.findViewById(R.id.PN0300_INFO_SWITCH);
        // The switch starts from the server's campaign setting, which is on.
        assertTrue(campaign.isChecked());

        campaign.performClick();
        runComm(settings, 2003);
        // One tap turns it off, and the request stores "0" on the server.
        assertEquals("0", bank.campaignFlag);
    }


    /** Runs Pn0400 as Pn0300 started it, with its rates request, hands its result back and resumes it. */
    private Pn0400 openRate(Pn0300 settings) throws Exception {
        // The request runs between pause and resume, the order a screen goes through while another
        // activity is in front of it.
        ActivityController<Pn0400> rate = Robolectric.buildActivity(Pn0400.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        rate.pause();
        runComm(rate.get());
        rate.resume();
        return rate.get();
    }

    @Test
    public void rateAlertAddedOnPn0400IsListedChangedThenDeletedAndTheAiSettingSwitches() throws Exception {
        // The rate pair is bid then ask. TTS shows index 1 and TTB shows index 0, as the two
        // asserts below check.
        bank.currencies.put("usd", new String[]{"アメリカドル", "ドル"});
        bank.rates.put("USDJPY", new String[]{"148.20", "148.26"});
        Pn0300 settings = open();
        ViewGroup rows = settings.findViewById(R.id.PN0300_RATE_CONTAINER);
        // One row per alert the bank holds. The first is the USD alert, shown under the currency's
        // name.
        assertEquals(bank.rateAlerts.size(), rows.getChildCount());
        assertTrue(text(rows.getChildAt(0), R.id.PN0300_RATE_TYPE).contains("アメリカドル"));

        withText(settings.getWindow(), "New rate alert").performClick();
        Pn0400 add = openRate(settings);
        TextView reference = add.findViewById(R.id.PN0400_REF_RATE);
        assertEquals(add.getString(R.string.PN0400_REF_RATE, bank.rates.get("USDJPY")[1]), reference.getText());   // TTS: the ask
        add.findViewById(R.id.PN0400_TTB_BUTTON).performClick();
        assertEquals(add.getString(R.string.PN0400_REF_RATE, bank.rates.get("USDJPY")[0]), reference.getText());   // TTB: the bid
        ((EditText) add.findViewById(R.id.PN0400_RATE_EDIT)).setText("145.5");
        add.findViewById(R.id.PN0400_RATE_BUTTON_LESSTHAN).performClick();
        add.findViewById(R.id.PN0400_BUTTON_REGIST).performClick();
        runComm(add, 2003);
        back(settings, add);
        // The bank's one alert stays at index 0, so the new alert is row 1.
        assertEquals(2, rows.getChildCount());
        View added = rows.getChildAt(1);
        // LESSTHAN marks the alert as "under" the target rate.
        assertEquals(settings.getString(R.string.PN0300_RATE_UNDER), ((TextView) added.findViewById(R.id.PN0300_RATE_TARGET)).getText());
        assertTrue(text(added, R.id.PN0300_TARGET).contains("145.5"));

        added.findViewById(R.id.PN0300_RATE_CONTENT).performClick();
        Pn0400 change = openRate(settings);
        ((EditText) change.findViewById(R.id.PN0400_RATE_EDIT)).setText("146.25");
        withText(change.getWindow(), "Change").performClick();
        runComm(change, 2003);
        back(settings, change);
        assertTrue(text(rows.getChildAt(1), R.id.PN0300_TARGET).contains("146.25"));

        rows.getChildAt(1).findViewById(R.id.PN0300_RATE_CONTENT).performClick();
        Pn0400 edit = openRate(settings);
        withText(edit.getWindow(), "Delete").performClick();
        // Runs the posted work so the confirmation dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the OK label sits on the negative button
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runComm(edit);
        back(settings, edit);
        // Deleting takes the list back to the bank's single alert.
        assertEquals(1, rows.getChildCount());

        ToggleButton ai = settings.findViewById(R.id.PN0300_AI_FOREIGN_CURRENCY_SWITCH);
        // The AI switch starts off. Each tap sends its own request, and two taps end where it
        // began.
        assertFalse(ai.isChecked());
        ai.performClick();
        runComm(settings);
        assertTrue(ai.isChecked());
        ai.performClick();
        runComm(settings);
        assertFalse(ai.isChecked());
        assertEquals("{USD=0, EUR=0}", bank.aiSettings.toString());   // every currency off, no ALL among them
    }

    /**
     * An alert registered with no rate is refused by the bank. The editor stays open and the bank
     * keeps its one alert.
     */
    @Test
    public void alertWithoutARateShowsTheBanksErrorAndKeepsTheScreen() throws Exception {
        Pn0300 settings = open();
        withText(settings.getWindow(), "New rate alert").performClick();
        Pn0400 add = openRate(settings);
        add.findViewById(R.id.PN0400_BUTTON_REGIST).performClick();    // the rate left empty
        runComm(add, 2003);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("通知レートの設定に誤りがあります。", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error leaves Pn0400 open, so the user can correct the rate.
        assertFalse(add.isFinishing());
        assertEquals(1, bank.rateAlerts.size());
        // the push reply's param1 is kept as the server date
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), AppState.getResourceLoader().formatTimestamp().substring(0, 10));
    }
}
