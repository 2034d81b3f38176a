/*
 * Dialog click handler that stops the alarm screen's preview sound and then dismisses its sound
 * dialog, reading the activity's sound pool, ringtone and dialog fields directly.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class AlarmStopListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;
    public AlarmStopListener(NewSettingAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // A positive stream id wins: the ringtone is checked only when no sound pool stream id is
        // set.
        if (this.activity.soundStreamId > 0) {
            this.activity.soundPool.stop(this.activity.soundStreamId);
        } else if (this.activity.currentRingtone != null && this.activity.currentRingtone.isPlaying()) {
            this.activity.currentRingtone.stop();
        }

        this.activity.cancelSoundDialog.dismiss();

    }
}
