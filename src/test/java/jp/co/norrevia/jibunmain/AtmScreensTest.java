package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smartphone ATM's quick withdrawal amounts Sa0300, and the ATM map As0200 opened from the ATM guide As0100 with a marker's balloon. */
@RunWith(RobolectricTestRunner.class)
public class AtmScreensTest extends ScreensMzSupport {

    /** Opens the quick withdrawal amounts as the ATM menu does. */
    private static Sa0300 presets() {
        // A plain activity hosts the start, so next() can pick up the Sa0300 it starts.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Sa0300.start(menu, 1430);
        return next(menu, Sa0300.class);
    }

    @Test
    public void quickWithdrawalAmountIsChosenAndEdited() throws Exception {
        started();
        Sa0300 presets = presets();
        CheckBox third = presets.findViewById(R.id.CheckBox02);
        // The amounts act as one choice: checking the third clears the first.
        third.performClick();
        assertFalse(((CheckBox) presets.findViewById(R.id.CheckBox00)).isChecked());
        ArrayList<View> edit = new ArrayList<>();
        presets.getWindow().getDecorView().findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_TEXT);
        // The third "Edit" in window order belongs to the third amount.
        edit.get(2).performClick();

        Sa0310 amount = next(presets, Sa0310.class);
        EditText money = amount.findViewById(R.id.SA0300_MONEY);
        View ok = amount.findViewById(R.id.BUTTON_NARROWDOWN);
        money.setText("1500");
        // An amount of 1,500 leaves OK disabled, while 30,000 enables it.
        assertFalse(ok.isEnabled());
        money.setText("30000");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // This returns Sa0310's result to the amounts screen, which relabels the third box.
        back(presets, amount);
        // The expected label uses the app's own money format, so the test does not depend on how
        // 30,000 is written.
        String shown = presets.getString(R.string.SA0300_YEN, WebViewActivity2.formatMoney(presets, 30000));
        assertEquals(shown, third.getText().toString());

        withText(presets.getWindow(), "Complete").performClick();
        // Only after "Complete" does a fresh Sa0300 show the edited amount, checked.
        CheckBox saved = presets().findViewById(R.id.CheckBox02);
        assertTrue(saved.isChecked());
        assertEquals(shown, saved.getText().toString());
    }

    @Test
    public void atmMarkerOpensItsBalloon() throws Exception {
        started();
        // Location permission is granted before the guide opens, so the map can use the device's
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        As0100 guide = Robolectric.buildActivity(As0100.class, new Intent(AppState.getAppContext(), As0100.class)).setup().get();
        withText(guide.getWindow(), "Search").performClick();
        Activity map = next(guide, As0200.class);
        shadowOf(Looper.getMainLooper()).idle();

        // For an ATM entry, elements 0 and 1 are latitude and longitude, and element 3 is its
        // marker's content description.
        String[] atm = bank.atms.get(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(atm[0]));
        here.setLongitude(Double.parseDouble(atm[1]));
        // The device is placed on ATM 0, so that ATM falls within the search distance.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the ATM's marker opens the balloon that the map fills for it.
        ArrayList<View> pins = new ArrayList<>();
        map.findViewById(R.id.map_relative_layout).findViewsWithText(pins, atm[3], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        pins.get(0).performClick();
        // Each marker view carries its Marker as its tag.
        assertTrue(((Marker) pins.get(0).getTag()).isInfoWindowShown());
        // none for the bank's ATM across town, beyond the search distance
        ArrayList<View> far = new ArrayList<>();
        map.getWindow().getDecorView().findViewsWithText(far, bank.atms.get(2)[3], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(far.isEmpty());
    }
}
