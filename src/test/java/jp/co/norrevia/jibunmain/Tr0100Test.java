package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The yen time deposit page, opened from the menu as Tr0100.launch builds it. */
@RunWith(RobolectricTestRunner.class)
public class Tr0100Test extends ScreensMzSupport {

    @Test
    public void pageLoadsItsBannerFromTheServer() throws Exception {
        started();
        Tr0100 page = Robolectric.buildActivity(Tr0100.class, new Intent(AppState.getAppContext(), Tr0100.class)).setup().get();
        runComm(page, 900);
        // The request stores the banner URL in the session under "TR0100_URL", and the web view
        // must have loaded exactly that URL.
        Object banner = AppState.getSession().getValues().get("TR0100_URL");
        assertNotNull(banner);
        WebView webView = page.findViewById(R.id.BANNER_WEBVIEW);
        assertEquals(banner, shadowOf(webView).getLastLoadedUrl());
    }
}
