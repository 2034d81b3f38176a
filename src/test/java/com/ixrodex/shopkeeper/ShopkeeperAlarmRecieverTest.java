package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** The boot start that the settings' auto-start switch stores (the switch is shown up to Android 9), and a cell's alarm. */
@RunWith(RobolectricTestRunner.class)
public class ShopkeeperAlarmRecieverTest {
    @Test
    public void bootStartsTheAppOnlyWhenAutostartIsOn() throws Exception {
        Device device = new Device();
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        assertFalse(device.started.contains("splash"));
        AppUtils.putPrefInt(device.app, 10000, "autostart_value", 0);
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        assertEquals("splash", device.started.get(0));
    }

    @Test
    public void theAlarmOfACellOpenedInTheDefaultBrowserChecksItAsTheManualRequestItWas() throws Exception {
        Device device = new Device();
        MainBrowserTest.change("siteInfo", "901", 5, "3");
        device.acceptTermsWithShops("901/seller1/alpha-pass1");
        device.launch();
        device.settleUntil(() -> MainService.orderCounts != null && MainService.orderCounts.length == 1 && MainService.orderCounts[0] == 2);
        // the row's link button: the shop opens in the default browser, a manual request for the cell
        ListView list = shopkeeperMain.siteListView;
        list.getAdapter().getView(0, null, list).findViewById(R.id.link).performClick();
        device.settle();
        device.home();
        // every day from an hour ago to an hour from now, as SleepNotiSetting stores a period
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppUtils.putPrefInt(device.app, 10000, "sleep_noti_count", 1);
        AppUtils.putPrefString(device.app, 10000, "sleep_noti_1", "true,true,true,true,true,true,true," + (hour + 23) % 24 + ",0," + (hour + 1) % 24 + ",0,true");
        Device.browse("http://admin.alphamall.example/_mall/item", null, "kind=order");

        device.app.sendBroadcast(new Intent(device.app, ShopkeeperAlarmReciever.class).putExtra("intentAlarm", 0));
        device.settleUntil(() -> MainService.orderCounts[0] == 3);
        assertEquals(3, MainService.orderCounts[0]);
    }
}
