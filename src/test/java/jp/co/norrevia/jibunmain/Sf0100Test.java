package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The biometric login setting (menu SF0100): the switch goes on after Rg0320's consent and the PIN (IF 12). */
@RunWith(RobolectricTestRunner.class)
public class Sf0100Test {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    private static ToggleButton openSwitch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sf0100.class);
        Sf0100 settings = Robolectric.buildActivity(Sf0100.class, intent).setup().get();
        return (ToggleButton) settings.findViewById(R.id.SF0100_BIOMETRICS_SWITCH);
    }

    @Test
    public void switchGoesOnAfterTheConsentAndThePin() throws Exception {
        ToggleButton biometrics = openSwitch();
        Sf0100 settings = (Sf0100) biometrics.getContext();
        biometrics.performClick();
        assertFalse(biometrics.isChecked());
        ShadowActivity.IntentForResult consent = shadowOf(settings).getNextStartedActivityForResult();
        Rg0320 rg = Robolectric.buildActivity(Rg0320.class, consent.intent).setup().get();
        View setting = rg.findViewById(R.id.RG0320_SETTING_BUTTON);
        assertFalse(setting.isEnabled());                       // not before the consent is ticked
        ScreensMzSupport.withText(rg.getWindow(), "Agree").performClick();
        setting.performClick();
        shadowOf(settings).receiveResult(consent.intent, shadowOf(rg).getResultCode(), null);

        ShadowActivity.IntentForResult pinPad = shadowOf(settings).getNextStartedActivityForResult();
        Lo0150 lo = Robolectric.buildActivity(Lo0150.class, pinPad.intent).setup().get();
        for (char digit : app.server.getBank().loginPin.toCharArray()) {
            lo.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        assertEquals(0, shadowOf(CommActivityTest.runFor(lo)).getResultCode());        // IF 12
        shadowOf(settings).receiveResult(pinPad.intent, shadowOf(lo).getResultCode(), null);
        assertTrue(biometrics.isChecked());
        assertTrue(openSwitch().isChecked());
    }
}
