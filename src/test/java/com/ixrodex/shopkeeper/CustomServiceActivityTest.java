/*
 * Checks the customer-service screen. The inquiry item opens WebviewActivity on the service page,
 * with the device id, app version, device model, SDK level and shop list in the query. The test
 * fetches that address itself to see the values the server echoes back. It then returns and checks
 * that the donation item opens DonationActivity.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceActivityTest {

    @Test
    public void inquiryOpensTheServicePageWithTheDiagnosticsAndDonationOpensItsScreen() throws Exception {
        Device device = new Device();
        // Two shops are registered, so etc1 lists both as index:site:id entries, each ending in a
        // semicolon.
        device.acceptTermsWithShops("901/seller1/alpha-pass1", "902/seller2/beta-pass2");
        device.launch();
        device.view("main_button2").performClick();
        assertEquals(CustomServiceActivity.class, device.settle().getClass());

        device.view("tv_custom_service_inquiry").performClick();
        WebviewActivity page = (WebviewActivity) device.settle();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // user_no must be the first parameter and app_version must follow it, and the trailing &
        // shows that more parameters come after.
        assertTrue(url, url.startsWith("https://shop-server.example/shopkeeper/customer_service.php?user_no="
                + AppUtils.getDeviceId(device.app) + "&app_version=" + AppUtils.getAppVersion(device.app) + "&"));
        assertTrue(url, url.contains("&device_model=" + Build.MODEL + "&") && url.contains("&version_sdk=" + Build.VERSION.SDK_INT + "&etc1="));

        // the WebView's part: the page the server serves for that address shows what it was sent
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        assertTrue(html, html.contains("<td>user_no</td><td>" + AppUtils.getDeviceId(device.app) + "</td>"));
        // For the two shops above, etc1 reads 0:901:seller1;1:902:seller2; with both indexes taken
        // from the order of registration.
        assertTrue(html, html.contains("<td>etc1</td><td>0:901:seller1;1:902:seller2;</td>"));

        // Back on the page returns to the customer-service screen, whose donation item is clicked
        // next.
        page.onBackPressed();
        device.settle();
        device.view("tv_custom_service_donation").performClick();
        assertEquals(DonationActivity.class, device.settle().getClass());
    }
}
