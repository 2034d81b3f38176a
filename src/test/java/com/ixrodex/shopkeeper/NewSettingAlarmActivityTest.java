/*
 * Drives the alarm settings screen end to end through the host Device and checks what each choice
 * leaves behind: stored preferences, MainService fields, notification channels and the admin log.
 * The nested provider stands in for the phone's sound list, so the sound dialogs have one device
 * ringtone to offer. The channel helper finds a channel by its id prefix, and pick answers the
 * open sound dialog. The single test must run in order, because later steps check that earlier
 * choices survive: the order sound after a vibration change, for example.
 */
package com.ixrodex.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.shopkeeper.support.AppUtils;
import host.Device;

/** Alarm settings: the three sound pickers and their channels, vibration, duration, the switches. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingAlarmActivityTest {
    /** The phone's notification sounds: one internal ringtone. */
    public static class Sounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // MatrixCursor takes the caller's projection, so a query with no internal match
            // returns an empty cursor with the expected columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only internal-storage queries get a row, so the dialogs list exactly one device
            // ringtone. The four values fill the requested columns by position, and addRow throws
            // if the projection has any other length. The row's id 7 is what the expected content
            // URIs end with.
            if (uri.toString().contains("internal")) cursor.addRow(new Object[] {7, "Chime", uri.toString(), "chime"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the one channel whose id starts with the app's sound-channel prefix plus prefix, or
     * null if there is none. Finding a second match fails the test, so each kind must have had its
     * old channel replaced, not just a new one added.
     */
    private static NotificationChannel channel(Device device, String prefix) {
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel found = null;
        for (NotificationChannel c : manager.getNotificationChannels()) {
            if (c.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_" + prefix)) {
                // Fails if an earlier channel already matched, which catches stale channels left
                // behind after a sound or vibration change.
                assertNull("one channel per kind", found);
                found = c;
            }
        }
        return found;
    }

    /** Picks the entry at position in the open sound dialog and presses its button (1 OK, 2 cancel). */
    private static void pick(Device device, int position, int button) {
        // The helper needs a dialog already open; it reads the radio group from whichever dialog
        // the device shows now.
        Dialog dialog = device.dialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getChildAt(position).performClick();
        // Any button value other than 1 presses the negative button, so 2 and every other number
        // cancel.
        dialog.findViewById(button == 1 ? android.R.id.button1 : android.R.id.button2).performClick();
        device.settle();
    }

    @Test
    public void soundsVibrationDurationAndSwitches() throws Exception {
        Device device = new Device();
        Robolectric.buildContentProvider(Sounds.class).create("media");
        device.launch();
        device.view("cbTerms").performClick();
        device.view("btnConfirm").performClick();
        device.settle();
        device.view("main_button3").performClick();
        device.settle();
        device.view("rl_alarm_settings").performClick();
        // The settings screen is reached as a user would reach it: accept the terms, open the main
        // screen's third button, then tap the alarm settings row.
        assertTrue(device.settle() instanceof NewSettingAlarmActivity);

        device.view("rl_order_sound").performClick();
        TextView title = (TextView) device.dialog().findViewById(R.id.alertTitle);
        assertEquals(device.app.getString(R.string.sound_noti), title.getText().toString());
        RadioGroup entries = (RadioGroup) device.dialog().findViewById(R.id.radioGroup);
        // The order sound dialog lists six entries, with the device ringtone last at position 5,
        // so the five entries before it come from the app.
        assertEquals(6, entries.getChildCount());
        assertEquals("Chime", ((TextView) entries.getChildAt(5)).getText().toString());
        // Choosing entry 2 and then cancelling must leave MainService.orderSound at 0.
        pick(device, 2, 2);
        assertEquals(0, MainService.orderSound);
        device.view("rl_order_sound").performClick();
        pick(device, 2, 1);
        assertNull(device.dialog());
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "sound_value"));
        // The order channel is kept for the end of the test, to check that a vibration change
        // keeps its sound.
        NotificationChannel order = channel(device, "order_new6");
        // Channel ids end with "_<vibration>_<sound>": no vibration and sound 1 give "_0_1".
        assertTrue(order.getId().endsWith("_0_1"));
        // An app sound is stored on the channel as an android.resource URI built from the package
        // name and the resource id that AppUtils maps sound 1 to.
        assertEquals("android.resource://com.ixrodex.shopkeeper/" + AppUtils.getSoundResId(1), order.getSound().toString());
        assertTrue(Device.admin("logs").contains("sound : 1"));

        // the cancel sound is its own choice, whatever the Q&A sound is (here still the default)
        device.view("rl_cancel_sound").performClick();
        // In the cancel and Q&A dialogs, position 1 is the device ringtone and position 0 the
        // default sound, unlike the order dialog.
        pick(device, 1, 1);
        assertEquals("content://media/internal/audio/media/7", channel(device, "cancel_new6").getSound().toString());
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "sound_cancel_value"));
        device.view("rl_qna_sound").performClick();
        pick(device, 1, 1);
        assertTrue(channel(device, "qna_new6").getId().endsWith("_0_1"));
        assertEquals("content://media/internal/audio/media/7", channel(device, "qna_new6").getSound().toString());
        // back to the default sound: stored as the default notification sound's URI
        for (String kind : new String[] {"qna", "cancel"}) {
            device.view("rl_" + kind + "_sound").performClick();
            // Position 0 puts the system default notification URI both on the channel and in the
            // stored sound_<kind> preference.
            pick(device, 0, 1);
            assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel(device, kind + "_new6").getSound());
            assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), AppUtils.getPrefString(device.app, 10000, "sound_" + kind));
        }

        device.view("rl_vibration").performClick();
        pick(device, 1, 1);
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "vibration_value"));
        // With vibration 1, each of the three channels is rebuilt with "_1_" in its id and has
        // vibration turned off.
        for (String kind : new String[] {"order_new6", "qna_new6", "cancel_new6"}) {
            assertTrue(channel(device, kind).getId().contains("_1_"));
            assertFalse(channel(device, kind).shouldVibrate());
        }
        assertEquals(order.getSound(), channel(device, "order_new6").getSound());

        device.view("rl_alarm_duration").performClick();
        device.dialog().findViewById(R.id.duration_radio_1m).performClick();
        // The 1m choice stores 60000 ms with tag 1, and the summary text follows; the 10s choice
        // below stores 10000 and updates MainService.alarmTimeMs too.
        assertEquals(60000, AppUtils.getPrefInt(device.app, 10000, "alarm_time_value"));
        assertEquals(1, AppUtils.getPrefInt(device.app, 10000, "alarm_time_tag"));
        assertEquals(device.app.getString(R.string.i1m), ((TextView) device.view("tv_alarm_duration")).getText().toString());
        device.view("rl_alarm_duration").performClick();
        device.dialog().findViewById(R.id.duration_radio_10s).performClick();
        assertEquals(10000, AppUtils.getPrefInt(device.app, 10000, "alarm_time_value"));
        assertEquals(10000, MainService.alarmTimeMs);
        assertEquals(device.app.getString(R.string.i10s), ((TextView) device.view("tv_alarm_duration")).getText().toString());

        // Pairs of switch view name and preference key, walked two at a time; the key also labels
        // a failing assertion.
        String[] switches = {"switch_order_alarm", "order_alarm_value", "switch_qna_alarm", "qna_alarm_value", "switch_cancel_alarm", "cancel_alarm_value"};
        for (int i = 0; i < switches.length; i += 2) {
            device.view(switches[i]).performClick();
            assertEquals(switches[i + 1], 1, AppUtils.getPrefInt(device.app, 10000, switches[i + 1]));
        }
        // Each switch clicked once leaves its MainService flag at 1, so the three flags sum to 3.
        assertEquals(3, MainService.orderAlarm + MainService.qnaAlarm + MainService.cancelAlarm);
    }
}
