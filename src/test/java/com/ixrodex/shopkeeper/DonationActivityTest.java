/*
 * Checks the donation screen, reached through customer service. Its names, prices and descriptions
 * are compared with the product rows that PlayStoreBillingService returns for the monthly, yearly
 * and lifetime items. Tapping the monthly item must start a purchase screen while leaving the
 * donation screen current. After that no membership flag may be set and no SKU stored, which is
 * how the test sees that the donation came back unpaid.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import billing.PlayStoreBillingService;
import host.Device;

/** Job: the donation screen, opened from customer service: its items and prices, a donation attempt. */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {
    @Test
    public void itemsShowTheStorePricesAndADonationComesBackUnpaid() throws Exception {
        Device device = new Device();
        MembershipCheckTest.startMain(device);
        device.view("main_button2").performClick();
        device.settle();
        device.view("tv_custom_service_donation").performClick();
        DonationActivity donation = (DonationActivity) device.settle();

        String[] month = PlayStoreBillingService.product("vip_month"), year = PlayStoreBillingService.product("vip_year3");
        // The name shown is the first word of field 5 of the monthly row, and field 2 is its
        // price, shown with the per-month suffix.
        assertEquals(month[5].split(" ")[0], donation.tvVipMonth.getText().toString());
        assertEquals(month[2] + "/" + donation.getString(R.string.str_month), donation.tvVipMonthPrice.getText().toString());
        // the yearly price shown per month, and the yearly price put into its description
        assertEquals("₩2,750/" + donation.getString(R.string.str_month), donation.tvVipYearPrice.getText().toString());
        assertEquals(year[6].replace("$yearly$", year[2]), donation.tvVipYearDesc.getText().toString());
        assertEquals(PlayStoreBillingService.product("vip_lifetime")[2], donation.tvVipLifetimePrice.getText().toString());

        donation.rlVipMonth.performClick();
        device.settle();
        // The last entry started is the purchase screen, while the donation screen stays in front.
        assertEquals("PurchaseScreen", device.started.get(device.started.size() - 1));
        assertSame(donation, device.current());
        shopkeeper app = (shopkeeper) device.app;
        // Neither flag may be set and vipmembershopSku must stay empty, since the purchase was not
        // paid.
        assertFalse(app.sslEnabled || AppUtils.hasMonthlyVip);
        assertEquals("", AppUtils.getPrefString(device.app, 20000, "vipmembershopSku"));
    }
}
