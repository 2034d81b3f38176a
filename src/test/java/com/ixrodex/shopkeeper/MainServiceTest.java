/*
 * Drives the order monitor on a simulated device. One helper brings up the main screen with a
 * single shop and waits until the service's first reading shows two orders. A second helper adds
 * an order on the mall side, moves the clock on by the check interval and runs the due jobs, and a
 * third filters posted notifications by channel prefix. The tests check that the service stops
 * itself when started with no active network, that a new order raises one alarm and one message,
 * and that an idle scheduled job still finishes.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.JobWorkRunnable;
import host.Device;

/** Monitoring: a new order at a mall, found by the next scheduled check, raises the order alarm. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /** The main screen with Alpha Mall's seller1 set up by the stored keys, after its first reading. */
    public static Device startWithAlphaMall() throws Exception {
        Device device = new Device();
        // One shop at site 901, so orderCounts gets a single cell.
        device.acceptTermsWithShops("901/seller1/alpha-pass1");
        device.launch();
        // orderCounts is static on MainService and is null until a reading has run, so the wait
        // checks null and the length before it reads cell 0.
        device.settleUntil(() -> MainService.orderCounts != null && MainService.orderCounts.length == 1 && MainService.orderCounts[0] == 2);
        assertEquals("first reading", 2, MainService.orderCounts[0]);
        return device;
    }

    /** The home key, a new order at the mall, and the check interval passing: the job runs. */
    public static void newOrderThenNextJob(Device device) throws Exception {
        device.home();
        Device.browse("http://admin.alphamall.example/_mall/item", null, "kind=order");
        // Moving the shadow clock by exactly checkIntervalMs makes the scheduled job due, and
        // runDueJobs then runs it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(MainService.checkIntervalMs));
        device.runDueJobs();
    }

    public static List<Notification> onChannel(Device device, String prefix) {
        // String.valueOf turns a null channel id into "null", so startsWith never throws and a
        // notification without a channel matches no prefix used here.
        return device.notifications().stream().filter(n -> String.valueOf(n.getChannelId()).startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void startedWithoutANetworkTheServiceStopsItself() throws Exception {
        Device device = new Device();
        device.acceptTermsWithShops("901/seller1/alpha-pass1");
        ConnectivityManager connectivity = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the service finds no connection when it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        device.app.startService(new Intent(device.app, MainService.class));
        device.settle();
        // isStoppedBySelf is true only if the service stopped itself, not if the test stopped it.
        assertTrue(shadowOf(device.services.get(MainService.class.getName()).get()).isStoppedBySelf());
    }

    @Test
    public void aNewOrderFoundByTheNextJobRaisesOneOrderNotification() throws Exception {
        Device device = startWithAlphaMall();
        // No order alarm exists before the new order, so the count after the job holds only what
        // the job raised.
        assertEquals(0, onChannel(device, "com.ixrodex.shopkeeper.MainService.soundChannel_order").size());
        newOrderThenNextJob(device);
        device.settleUntil(() -> MainService.orderCounts[0] == 3);
        assertEquals(3, MainService.orderCounts[0]);
        assertEquals("the default alarm length, the settings' 10 s", 10000, MainService.alarmTimeMs);

        List<Notification> order = onChannel(device, "com.ixrodex.shopkeeper.MainService.soundChannel_order");
        assertEquals(1, order.size());
        assertEquals(device.app.getString(R.string.shopkeeper_alarm), order.get(0).extras.getString(Notification.EXTRA_TITLE));
        List<Notification> message = onChannel(device, "com.ixrodex.shopkeeper.MainService.msgChannel");
        assertEquals(1, message.size());
        // The message text is the shop name, the order label and the number of new orders: 3 minus
        // the first reading's 2 gives 1.
        assertEquals("Alpha Mall " + device.app.getString(R.string.text_order) + " 1", message.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** With the day's alarms used up and no ad-free time, the scheduled check does no work but still ends its job. */
    @Test
    public void aCheckWithTheDaysAlarmsUsedUpEndsItsJob() throws Exception {
        Device device = new Device();
        // A count of zero, dated now, is the used-up state that the test's comment describes, and
        // no ad-free time is stored.
        AppUtils.putPrefInt(device.app, 20000, "alarmCountNumber", 0);
        AppUtils.putPrefString(device.app, 20000, "alarmCountNumberDate", String.valueOf(System.currentTimeMillis()));
        SKJobService service = Robolectric.setupService(SKJobService.class);
        // Only the job id is set here; every other constructor slot is null, empty, zero or false.
        JobParameters params = new JobParameters(null, null, AppUtils.jobId, new PersistableBundle(), null, null, 0, false, false, false, null, null, null);
        // run is called directly on the test thread, so the job's work and its finish call
        // complete before the assertion.
        new JobWorkRunnable(service, params).run();
        // This is true only if jobFinished was called, so a job that returned early without
        // calling it would fail here.
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
