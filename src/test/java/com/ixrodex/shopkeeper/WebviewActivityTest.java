/*
 * Builds WebviewActivity directly with Robolectric, passing an intent with site_no -1, a home URL,
 * an empty script and a name, and checks that its navigation buttons act on its WebView.
 * ShadowWebView records loads but builds no history, so the test pushes HOME, PAGE1 and PAGE2 as
 * history entries by hand. Back and forward then move between PAGE1 and PAGE2, home loads HOME
 * again, and reload is counted once.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Job: WebviewActivity shows a URL; back, forward, home and reload drive its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    static final String HOME = "https://pages.example/alliance/1", PAGE1 = HOME + "/a", PAGE2 = HOME + "/b";

    @Test
    public void browsesBackForwardHomeAndReload() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("site_no", -1).putExtra("target_url", HOME).putExtra("script_string", "").putExtra("site_name", "Alliance");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // Idles the main looper so the load posted during setup has run before the first URL is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(screen.webView);
        assertEquals(HOME, web.getLastLoadedUrl());

        // The WebView's part: each load the app asks for becomes a history entry; the user follows two links.
        web.pushEntryToHistory(HOME);
        WebViewClient client = web.getWebViewClient();
        for (String url : new String[] {PAGE1, PAGE2}) {
            // The app's client is expected to load each followed link itself, which lastLoadedUrl
            // confirms before the entry is pushed.
            client.shouldOverrideUrlLoading(screen.webView, url);
            assertEquals(url, web.getLastLoadedUrl());
            web.pushEntryToHistory(url);
        }

        // With the history at PAGE2, back should step to PAGE1 and forward should return to PAGE2.
        screen.findViewById(R.id.ib_left).performClick();
        assertEquals(PAGE1, screen.webView.getOriginalUrl());
        screen.findViewById(R.id.ib_right).performClick();
        assertEquals(PAGE2, screen.webView.getOriginalUrl());
        screen.findViewById(R.id.ib_home).performClick();
        assertEquals(HOME, web.getLastLoadedUrl());
        screen.findViewById(R.id.ib_reload).performClick();
        // Reload does not change the loaded URL, so the shadow's invocation count is the only
        // evidence that it ran.
        assertEquals(1, web.getReloadInvocations());
    }
}
