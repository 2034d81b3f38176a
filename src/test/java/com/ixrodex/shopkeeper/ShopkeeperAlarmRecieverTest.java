package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** The boot start that the settings' auto-start switch stores (the switch is shown up to Android 9). */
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
}
