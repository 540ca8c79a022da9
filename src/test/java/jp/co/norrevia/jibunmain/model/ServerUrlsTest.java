package jp.co.norrevia.jibunmain.model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerUrlsTest {

    @Before
    @After
    public void clearSetting() {
        System.clearProperty(ServerUrls.BASE_URL_PROPERTY);
    }

    @Test
    public void everyIdHasItsOwnStableUrlUnderTheConfiguredServer() {
        System.setProperty(ServerUrls.BASE_URL_PROPERTY, "http://127.0.0.1:4567/");
        ServerUrls urls = new ServerUrls();
        Set<String> seen = new HashSet<>();
        for (int id = 0; id < 260; id++) {
            String url = urls.getUrl(id, 0);
            if (url == null) {
                continue;   // an optional page URL, set only by a reply
            }
            assertTrue(url, url.startsWith("http://127.0.0.1:4567/"));
            assertTrue(url, seen.add(url));
            assertEquals(url, new ServerUrls().getString(id));
        }
        // The OCR calls lie under the SOAP namespace, which HttpRequestThread sends as text/xml.
        assertTrue(urls.getString(229).startsWith(urls.getString(228)));
        assertTrue(urls.getExchangeCsvUrl(0, "USD", 2).endsWith("/usd/2.csv"));
        assertFalse(urls.isExternalUrl(urls.getUrl(18)));
    }

    @Test
    public void repliesReplaceEntriesAndAClearedRedirectStaysNull() {
        ServerUrls urls = new ServerUrls();
        assertTrue(urls.getUrl(1).startsWith(ServerUrls.DEFAULT_BASE_URL));
        urls.send(28, 0, "http://127.0.0.1:1/return");
        assertEquals("http://127.0.0.1:1/return", urls.getWebViewUrl(28, 0));
        urls.navigate(29, 0, null);
        assertNull(urls.getString(29));
    }
}
