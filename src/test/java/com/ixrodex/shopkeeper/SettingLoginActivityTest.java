package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        server.Server.stop();
        try {
            device.view("bt_regist").performClick();
            device.settleUntil(() -> network.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.Server.start();
        }
        assertEquals(network, ShadowToast.getTextOfLatestToast());
        assertEquals(SettingLoginActivity.class, device.current().getClass());
        assertTrue(device.view("bt_regist").isEnabled());

        device.view("bt_regist").performClick();
        assertEquals(manage, device.settleUntil(() -> device.current() == manage));
        assertEquals("seller1", ManageMallActivity.mySiteList.get(0).userId);
    }
}
