/*
 * Tests the VIP membership screen, reached from the main screen's fourth button and driven through
 * a fresh host Device per test. open() is shared by all three tests. The first test checks each
 * plan's price against the billing service's product table, then runs a monthly purchase that
 * comes back cancelled. The second seeds a membership end time and checks that one rewarded video
 * adds a minute. The third checks that slide paging stops after the screen is closed.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import billing.PlayStoreBillingService;
import host.Device;

/** Job: the VIP screen, opened from the main screen: its plans, a purchase, the rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class VipMembershipActivityTest {
    /**
     * Starts the main screen through MembershipCheckTest.startMain, taps main_button4 and settles;
     * the cast throws ClassCastException if the tap lands on any other screen.
     */
    static VipMembershipActivity open(Device device) {
        MembershipCheckTest.startMain(device);
        device.view("main_button4").performClick();
        return (VipMembershipActivity) device.settle();
    }

    @Test
    public void plansShowTheStorePricesAndAPurchaseComesBackUnpaid() throws Exception {
        Device device = new Device();
        VipMembershipActivity vip = open(device);
        // Element 2 of a product entry is the price text, shown verbatim for lifetime; the year
        // and month plans append "/" and the localized unit.
        assertEquals(PlayStoreBillingService.product("vip_lifetime")[2], vip.lifetimePrice.getText().toString());
        assertEquals(PlayStoreBillingService.product("vip_year3")[2] + "/" + vip.getString(R.string.str_year), vip.yearPrice.getText().toString());
        assertEquals(PlayStoreBillingService.product("vip_month")[2] + "/" + vip.getString(R.string.str_month), vip.monthPrice.getText().toString());

        vip.monthLayout.performClick();
        MainService.debugLogging = true; // the screen tells why a purchase failed only in the app's debug mode
        // The finally block resets the static flag so later tests in the same JVM do not inherit
        // debug logging.
        try {
            vip.continueButton.performClick();
            device.settle();
        } finally {
            MainService.debugLogging = false;
        }
        // Device records started activities by simple name, so the last entry shows that the
        // billing flow opened PurchaseScreen.
        assertEquals("PurchaseScreen", device.started.get(device.started.size() - 1));
        // Once the purchase screen finishes, Device pops it and resumes the VIP screen, so the
        // same instance is back on top.
        assertSame(vip, device.current());
        String said = ((TextView) device.view("message")).getText().toString();
        // The message must begin with the purchase error text and name the cancel reason; the
        // actual text is passed as the failure message.
        assertTrue(said, said.startsWith(vip.getString(R.string.msg_iab_error_purchasing)) && said.contains("User canceled"));
        shopkeeper app = (shopkeeper) device.app;
        assertFalse(app.sslEnabled || app.cacheEnabled || app.offlineMode);
        // The stored SKU under index 20000 stays empty, so no plan was recorded.
        assertEquals("", AppUtils.getPrefString(device.app, 20000, "vipmembershopSku"));
        assertTrue(vip.continueButton.isEnabled());
    }

    @Test
    public void aWatchedRewardedVideoExtendsTheAdFreeTime() throws Exception {
        Device device = new Device();
        // The end time is ten minutes ahead: 10 * 60000 = 600000 ms past now.
        long end = System.currentTimeMillis() + 10 * 60000L;
        AppUtils.putPrefString(device.app, 20000, "vipMembershipEndtime", String.valueOf(end));
        VipMembershipActivity vip = open(device);
        assertTrue(vip.watchAdsButton.isEnabled());
        vip.watchAdsButton.performClick();
        device.settle();
        // One watched video adds exactly 60000 ms, moving the end from now+10 min to now+11 min.
        assertEquals(end + 60000L, Long.parseLong(AppUtils.getPrefString(device.app, 20000, "vipMembershipEndtime")));
        String remain = vip.remainTimeText.getText().toString();
        // The remaining time shows as HH:MM:SS; both 00:10 and 00:11 are accepted because seconds
        // pass between seeding the time and reading it.
        assertTrue(remain, remain.matches("00:1[01]:\\d\\d"));
    }

    @Test
    public void theSlidesStopOnceTheScreenIsClosed() throws Exception {
        Device device = new Device();
        VipMembershipActivity vip = open(device);
        vip.finish();
        device.settle();
        assertTrue(vip.isDestroyed());
        // The page is captured after destruction, so any later change could only come from a slide
        // timer still running.
        int page = vip.currentPage;
        Thread.sleep(3500); // longer than a slide's 3 s
        device.settle();
        assertEquals(page, vip.currentPage);
    }
}
