/*
 * Checks that a scheduled check stays quiet inside an enabled quiet period. It starts MainService
 * with the alpha mall through MainServiceTest and stores one quiet period around the current hour
 * under index 10000. It then adds an order and runs the next job. Finally it asserts that the job
 * ran but the order count and both notification channels stayed unchanged.
 */
package d.c.a.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.MainServiceTest;
import host.Device;

/** The scheduled check keeps quiet inside an enabled quiet period (SleepNotiSetting's sleep_noti_<n>). */
@RunWith(RobolectricTestRunner.class)
public class LoginRequesterTest {
    @Test
    public void anOrderInsideAnEnabledQuietPeriodRaisesNoNotification() throws Exception {
        Device device = MainServiceTest.startWithAlphaMall();
        // every day from an hour ago to an hour from now, as SleepNotiSetting stores a period
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppUtils.putPrefInt(device.app, 10000, "sleep_noti_count", 1);
        // The hour arithmetic wraps at midnight: at 14:xx the period runs from 13:00 to 15:00, and
        // at hour 0 it runs from 23:00 to 01:00.
        AppUtils.putPrefString(device.app, 10000, "sleep_noti_1", "true,true,true,true,true,true,true," + (hour + 23) % 24 + ",0," + (hour + 1) % 24 + ",0,true");

        MainServiceTest.newOrderThenNextJob(device);
        long until = System.currentTimeMillis() + 5000;
        // Waits at most 5 s, or until the count leaves 2, which is its value before the new order.
        device.settleUntil(() -> System.currentTimeMillis() > until || MainService.orderCounts[0] != 2);
        // A stored job start time shows the job ran, while a count still at 2 shows it skipped the
        // check.
        assertFalse("the job ran", AppUtils.getPrefString(device.app, 20000, "jobScheduleStartTime").isEmpty());
        assertEquals("not checked", 2, MainService.orderCounts[0]);
        assertEquals(0, MainServiceTest.onChannel(device, "com.ixrodex.shopkeeper.MainService.soundChannel_order").size());
        assertEquals(0, MainServiceTest.onChannel(device, "com.ixrodex.shopkeeper.MainService.msgChannel").size());
    }
}
