package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.shopkeeper.support.AppUtils;
import d.c.a.database.ShopDatabase;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartEndsOnTheTermsAndConfirmingThemOnTheMainScreen() throws Exception {
        Device device = new Device();
        Activity screen = device.launch();
        System.out.println("started: " + device.started);
        assertEquals(TermsActivity.class, screen.getClass());
        assertNotNull(ShopDatabase.splashScreen.findViewById(R.id.splashProgressBar));

        long before = System.currentTimeMillis();
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        screen = device.settle();
        assertEquals(shopkeeperMain.class, screen.getClass());
        for (String id : new String[] {"main_button1", "main_button2", "main_button3", "main_button4"}) {
            assertEquals(id, View.VISIBLE, device.view(id).getVisibility());
        }
        assertNotNull(device.view("main_listview"));

        // the confirmation time is stored and the server records it for this device
        long confirmed = Long.parseLong(AppUtils.getStringValue(device.app, 20000, "termsConfirm"));
        assertTrue(confirmed >= before && confirmed <= System.currentTimeMillis());
        assertTrue(Device.admin("terms"), Device.admin("terms").startsWith(AppUtils.getUserNo(device.app) + "\t"));
    }

    @Test
    public void aServerThatIsDownStopsTheStartWithItsError() throws Exception {
        Device device = new Device();
        Device.admin("put", "section", "config", "row", "down,1");
        assertNull(device.launch());
        assertEquals(Arrays.asList("splash"), device.started);
        assertTrue(ShadowToast.showedToast(device.app.getString(R.string.update_db_error_msg)));
    }
}
