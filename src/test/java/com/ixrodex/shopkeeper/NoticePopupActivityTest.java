/*
 * Opens the notice popup directly and checks both of its buttons. Opening it clears
 * MainService.justStarted. "Do not show" saves today's date as yyyyMMdd under notice_popup_date
 * and closes the popup, and "close" only closes it. A null result from settle means no activity is
 * left on screen.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** The notice popup: "do not show today" stores today's date and closes; close just closes. */
@RunWith(RobolectricTestRunner.class)
public class NoticePopupActivityTest {
    @Test
    public void doNotShowTodayStoresTheDate() throws Exception {
        Device device = new Device();
        MainService.justStarted = true;
        device.app.startActivity(new Intent(device.app, NoticePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(device.settle() instanceof NoticePopupActivity);
        // The popup resets the flag that was set just before it opened.
        assertFalse(MainService.justStarted);
        device.view("btn_do_not_show").performClick();
        assertEquals(null, device.settle());
        // The expected value uses the same pattern and clock as the app, so the test holds on any
        // day.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), AppUtils.getPrefString(device.app, 20000, "notice_popup_date"));

        device.app.startActivity(new Intent(device.app, NoticePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        device.view("btn_close").performClick();
        assertEquals(null, device.settle());
    }
}
