package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ATM map, opened from the ATM search As0100: the bank's ATMs near the location get markers. */
@RunWith(RobolectricTestRunner.class)
public class As0200Test extends ScreensMzSupport {

    /** Whether the map shows a marker of that title. */
    private static boolean shows(As0200 map, String title) {
        ArrayList<View> found = new ArrayList<View>();
        map.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !found.isEmpty();
    }

    @Test
    public void mapShowsTheAtmsNearThePoint() throws Exception {
        started();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        As0200 map = Robolectric.buildActivity(As0200.class, new Intent(AppState.getAppContext(), As0200.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the device finds itself next to the first of the bank's ATMs
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(bank.atms.get(0)[0]));
        here.setLongitude(Double.parseDouble(bank.atms.get(0)[1]));
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // markers for the ATMs within the distance (the first two), none for the one across town
        assertTrue(shows(map, bank.atms.get(0)[3]));
        assertTrue(shows(map, map.getString(R.string.As0200_ENET_ATM_NAME)));
        assertFalse(shows(map, bank.atms.get(2)[3]));
    }
}
