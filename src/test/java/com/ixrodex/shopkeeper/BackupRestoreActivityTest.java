/*
 * Checks that restoring a backup puts the stored settings back and that MainService reads them
 * again. The test stores the terms, the shop and the id, turns Wi-Fi only on in the settings
 * screen and takes a backup. It then changes the switch, the check interval, the shop list and the
 * terms value and restores. Afterwards the backed-up values are back while termsConfirm keeps its
 * newer value. The restarted service's static fields and the pending job show Wi-Fi only on, one
 * shop and the ten-minute interval.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.shopkeeper.support.AppUtils;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    @Test
    public void aRestoredBackupBringsBackTheSettingsAndTheServiceReadsThem() throws Exception {
        Device device = new Device();
        // The current time in milliseconds serves as the terms value, so the later value with a
        // "1" appended can be told apart from it.
        String terms = String.valueOf(System.currentTimeMillis());
        AppUtils.putPrefString(device.app, 20000, "termsConfirm", terms);
        AppUtils.putPrefString(device.app, 9999, "usrSite", "901");
        AppUtils.putPrefString(device.app, 0, "id", "seller1");
        device.launch();
        device.view("main_button3").performClick();
        NewSettingActivity settings = (NewSettingActivity) device.settle();
        // Turning Wi-Fi only on before the backup means the backup holds wifi_value 1.
        device.view("switch_wifi_only").performClick();

        device.view("rl_backup_restore").performClick();
        assertEquals(BackupRestoreActivity.class, device.settle().getClass());
        device.view("btn_backup").performClick();
        assertEquals(device.app.getString(R.string.backup_restore_backup_done), ShadowToast.getTextOfLatestToast());
        device.current().onBackPressed();
        assertEquals(settings, device.settle());

        // changed after the backup: Wi-Fi only off again, checks every 30 minutes, another shop, the terms accepted anew
        device.view("switch_wifi_only").performClick();
        device.view("rl_reload_interval").performClick();
        device.view("interval_radio_30M").performClick();
        device.settle();
        // Choosing 30 minutes reschedules the pending job at 1800000 ms (30 × 60 × 1000), and the
        // service now sees Wi-Fi only as off (0).
        assertEquals(1800000, pendingJob(device).getMinLatencyMillis());
        assertEquals(0, MainService.wifiSetting);
        AppUtils.putPrefString(device.app, 9999, "usrSite", "901,902");
        AppUtils.putPrefString(device.app, 20000, "termsConfirm", terms + "1");

        device.view("rl_backup_restore").performClick();
        device.settle();
        device.view("btn_restore").performClick();
        assertEquals(device.app.getString(R.string.backup_restore_restore_done), ShadowToast.getTextOfLatestToast());
        // A restore ends with the service starting again, so the test waits until its static
        // fields show one shop and Wi-Fi only on.
        device.settleUntil(() -> MainService.siteNos != null && MainService.siteNos.length == 1 && MainService.wifiSetting == 1);
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "wifi_value"));
        assertEquals("901", AppUtils.getPrefString(device.app, 9999, "usrSite"));
        assertEquals("seller1", AppUtils.getPrefString(device.app, 0, "id"));
        // termsConfirm is not taken from the backup: it keeps the value set after the backup was
        // made.
        assertEquals(terms + "1", AppUtils.getPrefString(device.app, 20000, "termsConfirm"));
        // the restarted service read the switch set in the settings screen back from the store
        assertEquals(1, MainService.wifiSetting);
        assertEquals(1, MainService.siteNos.length);
        // the backup's interval (the default 10 minutes) applies to the checks at once
        assertEquals(600000, MainService.checkIntervalMs);
        // 600000 ms is 10 × 60 × 1000, and the pending job is rescheduled with that delay as soon
        // as the restore is done.
        assertEquals(600000, pendingJob(device).getMinLatencyMillis());
    }

    /**
     * Expects at least one pending job and returns the first one in the scheduler's list.
     */
    static JobInfo pendingJob(Device device) {
        return ((JobScheduler) device.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
    }
}
