/*
 * Drives the quiet-hours screens: the list, the editor and the trash. Each entry is stored as
 * sleep_noti_<n>, numbered from 1, with sleep_noti_count holding the count. The stored text is
 * seven day flags starting with Sunday, then start hour, start minute, stop hour, stop minute and
 * an on/off flag. The steps build on each other in order, ending with a delete that renumbers the
 * rest. LoginRequester.isSleepTime is checked against a period placed around the current hour.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import d.c.a.database.LoginRequester;
import host.Device;

/** Quiet hours: add, edit, switch off and delete with renumbering; checks are quiet inside them. */
@RunWith(RobolectricTestRunner.class)
public class SleepNotiTableTest {
    /**
     * A missing entry reads as the empty string, which the end of the test relies on after a
     * delete.
     */
    private static String entry(Device device, int n) {
        return AppUtils.getPrefString(device.app, 10000, "sleep_noti_" + n);
    }

    /**
     * Looks up the row's view id by its resource name at run time, and clicks in a row already
     * laid out, since getChildAt counts only drawn rows.
     */
    private static void row(Device device, int position, String idName) {
        ListView list = (ListView) device.view("sleepNotiList");
        list.getChildAt(position).findViewById(device.app.getResources().getIdentifier(idName, "id", device.app.getPackageName())).performClick();
        device.settle();
    }

    /**
     * Sets the picker to the hour with minute 0 and confirms with the positive button.
     */
    private static void setTime(Device device, String idName, int hour) {
        device.view(idName).performClick();
        TimePickerDialog picker = (TimePickerDialog) device.dialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addEditSwitchAndDelete() throws Exception {
        Device device = new Device();
        device.app.startActivity(new Intent(device.app, SleepNotiTable.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        shadowOf(device.current()).clickMenuItem(R.id.plus);
        assertTrue(device.settle() instanceof SleepNotiSetting);
        // A new period starts at 18:00 and ends at 06:00 the next day.
        assertEquals("18:00", ((TextView) device.view("tvTimeStart")).getText().toString());
        assertEquals(device.app.getString(R.string.next_day) + " 06:00", ((TextView) device.view("tvTimeStop")).getText().toString());
        device.view("btnDaysSu").performClick();
        device.view("btnSleepNotiSave").performClick();
        assertTrue(device.settle() instanceof SleepNotiTable);
        // Clearing Sunday sets only the first day flag to false: the 18:00 to 06:00 default is
        // stored as 18,0,6,0 with the period on.
        assertEquals("false,true,true,true,true,true,true,18,0,6,0,true", entry(device, 1));
        shadowOf(device.current()).clickMenuItem(R.id.plus);
        device.settle();
        device.view("btnSleepNotiSave").performClick();
        device.settle();
        assertEquals(2, AppUtils.getPrefInt(device.app, 10000, "sleep_noti_count"));
        assertEquals(2, ((ListView) device.view("sleepNotiList")).getAdapter().getCount());

        // Switching row 0 off changes only the last flag of entry 1.
        row(device, 0, "onOff");
        assertEquals("false,true,true,true,true,true,true,18,0,6,0,false", entry(device, 1));
        ListView list = (ListView) device.view("sleepNotiList");
        // A row drawn fresh with no recycled view must read the switch state from storage.
        Switch rebound = list.getAdapter().getView(0, null, list).findViewById(R.id.onOff);
        assertFalse("a row drawn again shows the switch as stored", rebound.isChecked());
        // The start is one hour back and the stop two hours ahead, both modulo 24; at 23:00 that
        // gives 22 and 1. The period wraps past midnight and still contains the current time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        row(device, 1, "sleepNotiTableItemText");
        setTime(device, "tvTimeStart", (hour + 23) % 24);
        setTime(device, "tvTimeStop", (hour + 2) % 24);
        device.view("btnSleepNotiSave").performClick();
        device.settle();
        String edited = "true,true,true,true,true,true,true," + (hour + 23) % 24 + ",0," + (hour + 2) % 24 + ",0,true";
        assertEquals(edited, entry(device, 2));
        assertEquals(2, AppUtils.getPrefInt(device.app, 10000, "sleep_noti_count"));
        // The edited period is on and covers now, so checks are quiet; switching it off ends that.
        assertTrue("a scheduled check is quiet now", LoginRequester.isSleepTime(device.app));
        row(device, 1, "onOff");
        assertFalse(LoginRequester.isSleepTime(device.app));

        shadowOf(device.current()).clickMenuItem(R.id.trash);
        assertTrue(device.settle() instanceof SleepNotiTrash);
        ((ListView) device.view("SleepNotiTrashListView")).getChildAt(0).findViewById(R.id.trashCheckBox).performClick();
        shadowOf(device.current()).clickMenuItem(R.id.delete_menu);
        device.dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(device.settle() instanceof SleepNotiTable);
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "sleep_noti_count"));
        // Deleting the first entry moves entry 2 into slot 1, with its flag false from the
        // switch-off, and clears slot 2.
        assertEquals(edited.replaceAll("true$", "false"), entry(device, 1));
        assertEquals("", entry(device, 2));
        assertEquals(1, ((ListView) device.view("sleepNotiList")).getAdapter().getCount());
    }
}
