/*
 * Checks the app start: first launch ending on the terms, confirming them, launching with two
 * saved shops, a server that reports itself down, and a newer server version. Each test builds a
 * fresh Device and sets server state through admin calls before launch. The results are read from
 * the screen reached, device.started, stored preferences, toasts and the server's records. The
 * native graphics test lets the alliance images decode as they would on a device.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
        // Prints the screens started so far, to make a failing run easier to read.
        System.out.println("started: " + device.started);
        assertEquals(TermsActivity.class, screen.getClass());
        // The splash screen that ShopDatabase keeps is still reachable and still holds its
        // progress bar.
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
        long confirmed = Long.parseLong(AppUtils.getPrefString(device.app, 20000, "termsConfirm"));
        // The stored confirmation time must lie between the click and now, so it is a millisecond
        // clock value taken at confirmation.
        assertTrue(confirmed >= before && confirmed <= System.currentTimeMillis());
        // The server's terms record starts with this device's id followed by a tab.
        assertTrue(Device.admin("terms"), Device.admin("terms").startsWith(AppUtils.getDeviceId(device.app) + "\t"));
    }

    /** Drawn as the start draws (native graphics): the alliance images load, and the main screen is whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withTwoShopsTheStartShowsBothRowsWithTheirCountsAndTheAlliances() throws Exception {
        Device device = new Device();
        device.acceptTermsWithShops("901/seller1/alpha-pass1", "902/seller2/beta-pass2");
        assertEquals(shopkeeperMain.class, device.launch().getClass());
        assertEquals(2, AlliancesDiscount2.arrAlliancesDiscountItems.size());
        // The second alliance item holds a decoded main bitmap, which needs native graphics.
        assertNotNull(AlliancesDiscount2.arrAlliancesDiscountItems.get(1).get("bitmap_main"));
        assertEquals(View.VISIBLE, device.view("main_button6").getVisibility());

        // Row counts come from the background checks, so the test waits until the second row shows
        // "1 : 1" before comparing both rows.
        device.settleUntil(() -> shopkeeperMain.siteAdapter != null && shopkeeperMain.siteAdapter.getCount() == 2
                && shopkeeperMainTest.row(1, R.id.order).equals("1 : 1"));
        assertEquals("2 : 1", shopkeeperMainTest.row(0, R.id.order));
        assertEquals("1 : 1", shopkeeperMainTest.row(1, R.id.order));
    }

    @Test
    public void aServerThatIsDownStopsTheStartWithItsError() throws Exception {
        Device device = new Device();
        Device.admin("put", "section", "config", "row", "down,1");
        // When the server's config row is down,1, launch reaches no screen, only the splash was
        // started, and the database error toast is shown.
        assertNull(device.launch());
        assertEquals(Arrays.asList("splash"), device.started);
        assertTrue(ShadowToast.showedToast(device.app.getString(R.string.update_db_error_msg)));
    }

    /** A newer version on the server: its dialog's OK leaves for the store, and still exits on a device with none. */
    @Test
    public void aNewerVersionsOkExitsEvenWithNoStoreInstalled() throws Exception {
        Device device = new Device();
        Device.admin("put", "section", "config", "row", "appVersion,9.0");
        device.acceptTermsWithShops();
        Activity main = device.launch();
        assertEquals(shopkeeperMain.class, main.getClass());
        AlertDialog update = (AlertDialog) device.dialog();
        assertEquals(device.app.getString(R.string.update_please), shadowOf(update).getMessage().toString());

        // Makes the shadow app throw ActivityNotFoundException for intents that no installed
        // activity resolves, as on a device with no store app; OK must still finish the main
        // screen.
        shadowOf(device.app).checkActivities(true);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(main.isFinishing());
    }
}
