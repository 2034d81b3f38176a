/*
 * Dialog button handler that silences the sound preview and closes the question sound dialog of
 * NewSettingAlarmActivity.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class RingtoneStopClickListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A positive SoundPool stream id takes priority; the Ringtone is stopped only when no pool
        // stream is active.
        if (this.activity.soundStreamId > 0) {
            this.activity.soundPool.stop(this.activity.soundStreamId);
        } else if (this.activity.currentRingtone != null && this.activity.currentRingtone.isPlaying()) {
            this.activity.currentRingtone.stop();
        }
        this.activity.qnaSoundDialog.dismiss();
    }

    public RingtoneStopClickListener(NewSettingAlarmActivity newSettingAlarmActivity) {
        this.activity = newSettingAlarmActivity;
    }
}
