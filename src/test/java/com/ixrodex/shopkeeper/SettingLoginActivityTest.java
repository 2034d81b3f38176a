/*
 * Tests the login screen for a new shop, reached from shop management. The test server is stopped
 * around the register or check step, and a finally block restarts it whether or not the wait
 * succeeds, so later steps and tests find it running. A failed attempt must toast the network
 * message and enable the button again. A successful attempt returns to the same management screen.
 * The last test copies site 901's catalog row as site 69 to check what the web check passes on.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** The test login of a new shop while the mall's server is down, then once it is back. */
@RunWith(RobolectricTestRunner.class)
public class SettingLoginActivityTest {
    @Test
    public void aServerThatIsDownIsReportedAndTheLoginSucceedsOnceItIsBack() throws Exception {
        Device device = new Device();
        device.acceptTermsWithShops();
        device.launch();
        device.view("main_button1").performClick();
        ManageMallActivity manage = (ManageMallActivity) device.settle();
        int alpha = 0;
        while (manage.siteCatalog.get(alpha).siteNo != 901) alpha++;
        ManageMallActivityTest.row(manage.siteListView, alpha).findViewById(R.id.key).performClick();
        assertEquals(SettingLoginActivity.class, device.settle().getClass());
        ((EditText) device.view("etID")).setText("seller1");
        ((EditText) device.view("etPassword")).setText("alpha-pass1");

        String network = device.app.getString(R.string.check_network);
        // With the server stopped, the register attempt can only fail with the network message.
        server.Server.stop();
        try {
            device.view("bt_regist").performClick();
            device.settleUntil(() -> network.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.Server.start();
        }
        assertEquals(network, ShadowToast.getTextOfLatestToast());
        assertEquals(SettingLoginActivity.class, device.current().getClass());
        // The button is enabled again after the failure, so the same screen can retry.
        assertTrue(device.view("bt_regist").isEnabled());

        device.view("bt_regist").performClick();
        // Once the server is back, the same click succeeds and returns to the very management
        // activity that opened the login.
        assertEquals(manage, device.settleUntil(() -> device.current() == manage));
        // The new shop is stored first in the saved list with the entered id.
        assertEquals("seller1", ManageMallActivity.mySiteList.get(0).userId);
    }

    /** The login screen of a new shop on site siteNo, from shop management. */
    private static void openLogin(Device device, int siteNo) {
        device.acceptTermsWithShops();
        device.launch();
        device.view("main_button1").performClick();
        ManageMallActivity manage = (ManageMallActivity) device.settle();
        int site = 0;
        while (manage.siteCatalog.get(site).siteNo != siteNo) site++;
        ManageMallActivityTest.row(manage.siteListView, site).findViewById(R.id.key).performClick();
        assertEquals(SettingLoginActivity.class, device.settle().getClass());
    }

    @Test
    public void aWebLoginThatFailsGivesTheRegisterButtonBack() throws Exception {
        Device device = new Device();
        // Site 16 goes through the web login path; a failure there must also toast the message,
        // re-enable the button and leave no dialog open.
        openLogin(device, 16);
        ((EditText) device.view("etID")).setText("storeseller");
        ((EditText) device.view("etPassword")).setText("store-pass1");
        server.Server.stop();
        try {
            device.view("bt_regist").performClick();
            device.settle();
        } finally {
            server.Server.start();
        }
        assertEquals(device.app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(device.view("bt_regist").isEnabled());
        assertNull(device.dialog());
    }

    @Test
    public void theWebCheckOfASiteWhoseShopIdIsTheUserIdSendsIt() throws Exception {
        Device device = new Device();
        // Takes the first line after the "[siteInfo]" header in the server's state dump, the row
        // of site 901.
        String alpha = Device.admin("state").split("\\[siteInfo\\]\n")[1].split("\n")[0];
        // Adds a copy of that row as site 69, renamed and with its trailing site number changed
        // too, so site 69 behaves like site 901.
        Device.admin("put", "section", "siteInfo", "row", alpha.replaceFirst("^901,Alpha Mall,", "69,Delta Mall,").replaceFirst(",901$", ",69"));
        openLogin(device, 69);
        ((EditText) device.view("etID")).setText("seller1");
        device.view("tv_web_check").performClick();
        Activity check = device.settleUntil(() -> device.current() instanceof loginCheckActivity2);
        // For this site, the web check screen receives the typed user id as its shopId extra.
        assertEquals("seller1", check.getIntent().getStringExtra("shopId"));
    }
}
