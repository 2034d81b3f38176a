/*
 * Checks the sales screen built from the background order checks of two saved shops. The test
 * waits until MainService has a non-negative order count for both accounts, so the check results
 * are stored before the screen is opened. Without membership, the sales button goes through a
 * rewarded video, and the screen opens on its reward. The totals are then checked in the adapter's
 * items and in the first drawn row.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.SalesAmountItem;
import host.Device;

/**
 * The expected totals come from the test server's seed orders for the two accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesAmountTest {

    @Test
    public void salesScreenListsEachShopsSalesFromTheChecks() throws Exception {
        Device device = new Device();
        // Each shop is given as "site number/user id/password".
        device.acceptTermsWithShops("901/seller1/alpha-pass1", "902/seller2/beta-pass2");
        device.launch();
        // the first checks log in and store each account's days in sales_day
        device.settleUntil(() -> MainService.orderCounts != null && MainService.orderCounts.length == 2
                && MainService.orderCounts[0] >= 0 && MainService.orderCounts[1] >= 0);

        // not a member: the sales button shows a rewarded video, whose reward opens the screen
        device.view("main_button5").performClick();
        // Waits both for the screen to open and for its adapter to hold one item per shop.
        device.settleUntil(() -> device.current() instanceof SalesAmount && ((SalesAmount) device.current()).adapter.getItemCount() == 2);
        SalesAmount sales = (SalesAmount) device.current();

        // seed: seller1 has orders of 12,000 and 8,000 today and 15,000 + 22,000 yesterday; seller2 5,000 today
        SalesAmountItem alpha = sales.adapter.items.get(0), beta = sales.adapter.items.get(1);
        assertEquals("Alpha Mall", alpha.shopName);
        // 12,000 + 8,000 gives today's 20,000; salesMoney holds the number of orders, 2 here and 1
        // for the other shop.
        assertEquals(20000, alpha.salesIncome);
        assertEquals(2, alpha.salesMoney);
        // Yesterday's two orders give 15,000 + 22,000 = 37,000.
        assertEquals(37000, alpha.salesIncomeYesterday);
        assertEquals("Beta Market", beta.shopName);
        assertEquals(5000, beta.salesIncome);
        assertEquals(1, beta.salesMoney);

        RecyclerView list = sales.findViewById(R.id.recycler_sales_amount);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alpha Mall", ((TextView) row.findViewById(R.id.tv_sales_shop_name)).getText().toString());
        // The row shows the income with a thousands separator.
        assertEquals("20,000", ((TextView) row.findViewById(R.id.tv_sales_income)).getText().toString());
    }
}
