/*
 * Checks the main screen's pull-to-refresh with two shops, sites 901 and 902, seeded as cells 0
 * and 1. The test waits for MainService's first counts, adds items on each mall through the
 * server's test endpoints, pulls, and reads each row's order, qna and cancel text from the static
 * adapter. It then expires cell 0's mall session, adds one more order and pulls again. It checks
 * that the count rose and that the server lists a session for 901/seller1 again.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** The main screen's pull-to-refresh: each shop's counts on its row; an expired mall session is logged into again. */
@RunWith(RobolectricTestRunner.class)
public class shopkeeperMainTest {
    Device device;
    shopkeeperMain main;

    /**
     * Builds a new row view from the static adapter for a position and returns one TextView's
     * text, so it reads the adapter's data rather than a view on screen.
     */
    static String row(int position, int id) {
        View view = shopkeeperMain.siteAdapter.getView(position, null, shopkeeperMain.siteListView);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user's pull on the list, once the previous reload has ended. */
    void pull() throws Exception {
        device.settleUntil(() -> main.reloadEnabled);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // calls onRefresh exactly as a user's pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.swipeRefresh)).onRefresh();
    }

    /**
     * Returns the body of the server's mallSession rows; the test looks for the "site/id" key in
     * it.
     */
    static String sessions() throws Exception {
        return Device.browse("http://shop-server.example/_admin/rows?section=mallSession", null, null)[0];
    }

    @Test
    public void pullToRefreshPutsEachShopsCountsOnItsRowAndLogsAnExpiredSessionInAgain() throws Exception {
        device = new Device();
        device.acceptTermsWithShops("901/seller1/alpha-pass1", "902/seller2/beta-pass2");
        device.launch();
        main = (shopkeeperMain) AppUtils.mainActivity;
        // Waits until both cells hold a non-negative order count, which shows the refresh after
        // launch has finished for each shop.
        device.settleUntil(() -> MainService.orderCounts != null && MainService.orderCounts.length == 2 && MainService.orderCounts[0] >= 0 && MainService.orderCounts[1] >= 0);

        // One POST adds an order on the alpha mall, and the next adds a question on the beta
        // market.
        Device.browse("http://admin.alphamall.example/_mall/item", null, "kind=order");
        Device.browse("http://seller.betamarket.example/_mall/item", null, "kind=qna");
        pull();
        // The expected result is "3 : 1" for cell 0's orders after the new order and "3" for cell
        // 1's questions after the new question.
        device.settleUntil(() -> row(0, R.id.order).equals("3 : 1") && row(1, R.id.qna).equals("3"));
        String[][] rows = {{"3 : 1", "1", "1"}, {"1 : 1", "3", "0"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(rows[i][0], row(i, R.id.order));
            assertEquals(rows[i][1], row(i, R.id.qna));
            assertEquals(rows[i][2], row(i, R.id.cancel));
        }
        // The refresh also stores a before-delivery count in the preferences under index 1,
        // expected to be 1.
        assertEquals(1, AppUtils.getPrefInt(device.app, 1, "beforeDelivery"));

        // Drops the server-side session of 901/seller1, which the next line confirms.
        Device.browse("http://admin.alphamall.example/_mall/expire", null, "account=901/seller1");
        assertFalse(sessions().contains("901/seller1"));
        Device.browse("http://admin.alphamall.example/_mall/item", null, "kind=order");
        pull();
        // Orders can move from "3 : 1" to "4 : 1" only if the refresh logged into the mall again.
        device.settleUntil(() -> row(0, R.id.order).equals("4 : 1"));
        assertEquals("4 : 1", row(0, R.id.order));
        assertTrue("logged in again", sessions().contains("901/seller1"));
    }
}
