/*
 * Dialog button handler that stops the sound preview and closes the dialog without saving a
 * choice: a positive SoundPool stream id is stopped, otherwise a playing ringtone is stopped.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class RingtoneCancelListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.soundStreamId > 0) {
            activity.soundPool.stop(activity.soundStreamId);
        } else {
            /* Ringtone 이 Play 중 이면 stop 하기 */
            if ((activity.currentRingtone != null) && activity.currentRingtone.isPlaying()) {
                activity.currentRingtone.stop();
            }
        }

        activity.orderSoundDialog.dismiss();
    }

    public RingtoneCancelListener(NewSettingAlarmActivity activity) {
        this.activity = activity;
    }
}
