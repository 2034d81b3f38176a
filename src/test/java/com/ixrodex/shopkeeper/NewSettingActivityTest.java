/*
 * Walks the settings screen on one simulated device. It stores a shop directly in preferences,
 * accepts the terms and waits for the first reading, then changes the poll interval, turns on
 * Wi-Fi only and refreshes the database from the about dialog. Between the steps it adds order
 * rows to the mall, so each check that runs shows up as a higher orderCounts[0]. scheduledCheck
 * runs cell 0's request on its own thread and joins it before settling, as the service's polls
 * call it.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.shopkeeper.support.AppUtils;
import d.c.a.database.LoginRequester;
import host.Device;

/** Settings: the poll interval, Wi-Fi only and the scheduled checks, the about dialog's database refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {
    @Test
    public void intervalWifiAndAboutRefresh() throws Exception {
        Device device = new Device();
        // The shop is stored by hand rather than through acceptTermsWithShops, so the test clicks
        // the terms checkbox and the confirm button itself.
        AppUtils.putPrefString(device.app, 9999, "usrSite", "901");
        AppUtils.putPrefString(device.app, 0, "id", "seller1");
        AppUtils.putPrefString(device.app, 0, "pwd", "alpha-pass1");
        device.launch();
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        // orderCounts[0] only needs to exist here, since the starting number of orders is read
        // from it afterwards.
        device.settleUntil(() -> MainService.orderCounts[0] >= 0);
        int orders = MainService.orderCounts[0];
        // An order added before the interval change, which the check set off by the change finds.
        Device.admin("put", "section", "mallItem", "row", "90,901/seller1,order,5000,0");
        device.view("main_button3").performClick();
        assertTrue(device.settle() instanceof NewSettingActivity);

        device.view("rl_reload_interval").performClick();
        device.view("interval_radio_30M").performClick();
        device.settle();
        // 30 minutes is 30 × 60 × 1000 = 1800000 ms, stored in milliseconds and used as the
        // pending job's minimum latency.
        assertEquals(1800000, AppUtils.getPrefInt(device.app, 10000, "interval_value"));
        assertEquals(device.app.getString(R.string.i30m), ((TextView) device.view("tv_interval")).getText().toString());
        // Reads only the first pending job.
        JobInfo job = ((JobScheduler) device.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(1800000, job.getMinLatencyMillis());
        device.settleUntil(() -> MainService.orderCounts[0] == orders + 1);
        assertEquals("each shop checked again", orders + 1, MainService.orderCounts[0]);
        assertTrue(Device.admin("logs").contains("interval_time : 1"));

        device.view("switch_wifi_only").performClick();
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "wifi_value"));
        // The switch writes both the preference and MainService's static copy.
        assertEquals(1, MainService.wifiSetting);
        Device.admin("put", "section", "mallItem", "row", "91,901/seller1,order,5000,0");
        ConnectivityManager network = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected mobile network with Wi-Fi only on, the check skips its work, so the new
        // order stays uncounted.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        scheduledCheck(device);
        assertEquals("no scheduled check off Wi-Fi", orders + 1, MainService.orderCounts[0]);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the same check finds the order, one more than before.
        scheduledCheck(device);
        assertEquals(orders + 2, MainService.orderCounts[0]);

        // Takes the first line after the [siteInfo] header in the admin state and puts it back
        // with the site renamed, so the refresh has a changed name to fetch.
        Device.admin("put", "section", "siteInfo", "row", Device.admin("state").split("\\[siteInfo\\]\n")[1].split("\n")[0]
                .replace("901,Alpha Mall,", "901,Alpha Mall Plus,"));
        device.view("rl_about").performClick();
        TextView version = (TextView) device.view("tvVersionText");
        assertTrue(version.getText().toString().endsWith("(65." + AppUtils.versionCode + ")"));
        // Pressing button2 on the about dialog starts the refresh, and a second dialog reports the
        // result.
        device.dialog().findViewById(android.R.id.button2).performClick();
        device.settleUntil(() -> device.dialog() != null);
        Dialog ok = device.dialog();
        assertEquals(device.app.getString(R.string.msg_refresh_db_ok),
                ((TextView) ok.findViewById(android.R.id.message)).getText().toString());
        // Reads the app's database directly to confirm that the refresh wrote the new site name.
        try (Cursor c = device.app.openOrCreateDatabase("shopKeeper.db", 0, null)
                .rawQuery("SELECT site_name FROM siteInfo WHERE site_no = ?", new String[] {"901"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Alpha Mall Plus", c.getString(0));
        }
    }

    /** A check of cell 0 as the service's scheduled polls run it (not manual, off the main thread). */
    private static void scheduledCheck(Device device) throws InterruptedException {
        // join waits until the request returns, and settle then runs whatever it posted to the
        // main looper.
        Thread check = new Thread(() -> LoginRequester.request(device.app, 0, false, false, false));
        check.start();
        check.join();
        device.settle();
    }
}
