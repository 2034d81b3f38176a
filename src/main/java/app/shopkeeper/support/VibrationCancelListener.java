/*
 * Dialog button handler that drops a vibration choice: it stops any preview vibration and closes
 * the dialog without saving the chosen index.
 */
package app.shopkeeper.support;

import android.content.DialogInterface;
import android.os.Vibrator;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class VibrationCancelListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;
    public final Vibrator vibrator;

    public VibrationCancelListener(NewSettingAlarmActivity activity, Vibrator vibrator) {
        this.activity = activity;
        this.vibrator = vibrator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        vibrator.cancel();
        this.activity.vibrationDialog.dismiss();
    }
}
