/*
 * Tests the main screen's membership check against a saved membership, the store's purchases and
 * the server's purchase rows. prepare saves a vip_month membership with a given expiry and puts a
 * server row for this device, dated ten days back. startMain launches the app and waits for the
 * first check task to finish, and checked tells a finished later task from an earlier one. The
 * app's debugMode and the visibility of alcntLayout show the verdict.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import billing.PlayStoreBillingService;
import host.Device;

/** Job: the main screen's membership check (store inventory, saved membership, the server's verdict). */
@RunWith(RobolectricTestRunner.class)
public class MembershipCheckTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    /** The saved membership of vip_month ending at expiry; the server's purchase row. */
    static void prepare(Device device, long expiry, String serverState) throws Exception {
        long now = System.currentTimeMillis();
        AppUtils.putPrefString(device.app, 20000, "vipmembershopSku", "vip_month");
        AppUtils.putPrefString(device.app, 20000, "vipmembershopExpiryDate", String.valueOf(expiry));
        // The server row carries this device's id and ends with the given state.
        Device.admin("put", "section", "purchase", "row",
                "GPA.7,vip_month," + (now - 10 * DAY) + ",tok7," + AppUtils.getDeviceId(device.app) + "," + serverState);
    }

    /** Starts the app through splash and waits for the main screen's first membership check to end. */
    static shopkeeperMain startMain(Device device) {
        device.acceptTermsWithShops();
        device.launch();
        device.settleUntil(() -> device.current() instanceof shopkeeperMain && checked((shopkeeperMain) device.current(), null));
        return (shopkeeperMain) device.current();
    }

    /** True once a membership check other than before has ended. */
    static boolean checked(shopkeeperMain main, AsyncTask<Void, Void, Void> before) {
        // Comparing with before by reference means only a newer task counts; with before null, the
        // first finished task counts.
        return main.checkPurchaseTask != null && main.checkPurchaseTask != before && main.checkPurchaseTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Test
    public void savedMembershipIsVipWhileTheServerKeepsItAndIsTakenAwayWhenRevoked() throws Exception {
        Device device = new Device();
        // With twenty days left and the server row in state Y, the check keeps the membership.
        prepare(device, System.currentTimeMillis() + 20 * DAY, "Y");
        shopkeeperMain main = startMain(device);
        shopkeeper app = (shopkeeper) device.app;
        assertTrue(app.debugMode);
        // With VIP, alcntLayout is hidden.
        assertEquals(View.GONE, main.alcntLayout.getVisibility());

        // Revoking on the server and then sending the purchases-updated broadcast starts a new
        // check, which sees the revoked row.
        Device.admin("revoke", "orderId", "GPA.7");
        AsyncTask<Void, Void, Void> first = main.checkPurchaseTask;
        device.app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        device.settleUntil(() -> checked(main, first));
        assertFalse(app.debugMode);
        assertEquals(View.VISIBLE, main.alcntLayout.getVisibility());
    }

    @Test
    public void neitherAnExpiredMembershipNorAnUnverifiedStorePurchaseIsVip() throws Exception {
        Device device = new Device();
        PlayStoreBillingService store = PlayStoreBillingService.create(device.app);
        device.bindBilling(store);
        long expired = System.currentTimeMillis() - DAY;
        // The membership expired a day ago, even though the server row is still in state Y.
        prepare(device, expired, "Y");
        shopkeeperMain main = startMain(device);
        shopkeeper app = (shopkeeper) device.app;
        assertFalse(app.debugMode);

        // the stand-in signs nothing and the app's key stays hidden: the purchase check refuses it
        AsyncTask<Void, Void, Void> first = main.checkPurchaseTask;
        // Adding a store purchase with an empty last argument starts a new check.
        store.addPurchase("vip_month", "ShopKeeper Monthly VIP", "");
        device.settleUntil(() -> checked(main, first));
        assertFalse(app.debugMode);
        assertEquals(View.VISIBLE, main.alcntLayout.getVisibility());
        // The expiry is still the saved one, so the refused purchase did not extend the
        // membership.
        assertEquals(String.valueOf(expired), AppUtils.getPrefString(device.app, 20000, "vipmembershopExpiryDate"));
    }
}
