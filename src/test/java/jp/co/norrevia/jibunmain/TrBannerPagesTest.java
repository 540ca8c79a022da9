package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The product pages Tr1600-Tr2000, opened from the menu, load their banners from the URLs the bank lists (IF 501). */
@RunWith(RobolectricTestRunner.class)
public class TrBannerPagesTest extends ScreensMzSupport {

    @Test
    public void eachPageShowsItsBanners() throws Exception {
        started();
        // Each call names the page, then a layout id and session key for each of its banner areas.
        banners(Tr1600.class, R.id.TR1600_BANNER_LAYOUT, "TR1600_URL");
        banners(Tr1700.class, R.id.TR1700_BANNER_LAYOUT, "TR1700_URL");
        banners(Tr1800.class, R.id.TR1800_BANNER_LAYOUT, "TR1800_URL");
        banners(Tr1900.class, R.id.TR1900_BANNER_LAYOUT01, "TR1900_01_URL", R.id.TR1900_BANNER_LAYOUT02, "TR1900_02_URL");
        banners(Tr2000.class, R.id.TR2000_BANNER_LAYOUT, "TR2000_URL");
    }

    /** Opens the page, runs its request and checks each banner area (id, session key, ...). */
    private void banners(Class<? extends Activity> page, Object... areas) throws Exception {
        Activity screen = Robolectric.buildActivity(page, new Intent(AppState.getAppContext(), page)).setup().get();
        runComm(screen);
        // Areas come in (layout id, session key) pairs. An odd count throws on the missing key.
        for (int i = 0; i < areas.length; i += 2) {
            View area = screen.findViewById((Integer) areas[i]);
            Object url = AppState.getSession().getValues().get(areas[i + 1]);
            // The request must have stored a URL under each key, and each area must be shown.
            assertNotNull(url);
            assertEquals(View.VISIBLE, area.getVisibility());
            // Tr1900's two areas each hold their own web view; the others share the screen's.
            View holder = page == Tr1900.class ? area : screen.getWindow().getDecorView();
            assertEquals(url, shadowOf((WebView) holder.findViewById(R.id.BANNER_WEBVIEW)).getLastLoadedUrl());
        }
    }
}
