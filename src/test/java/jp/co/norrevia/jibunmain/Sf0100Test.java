package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // The click alone does not turn the switch on; it waits for the consent and the PIN.
        assertFalse(biometrics.isChecked());
        Rg0320 rg = ScreensMzSupport.next(settings, Rg0320.class);
        View setting = rg.findViewById(R.id.RG0320_SETTING_BUTTON);
        assertFalse(setting.isEnabled());                       // not before the consent is ticked
        ScreensMzSupport.withText(rg.getWindow(), "Agree").performClick();
        setting.performClick();
        // Rg0320's result, handed back, is what makes Sf0100 start Lo0150.
        ScreensMzSupport.back(settings, rg);

        Lo0150 lo = ScreensMzSupport.next(settings, Lo0150.class);
        for (char digit : app.server.getBank().loginPin.toCharArray()) {
            // The keypad's keys are found by their digit as a tag.
            lo.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        assertEquals(0, ScreensMzSupport.runComm(lo));        // IF 12
        ScreensMzSupport.back(settings, lo);
        assertTrue(biometrics.isChecked());
        // A fresh screen reads the setting again, so this shows it was kept.
        assertTrue(openSwitch().isChecked());
    }
}
