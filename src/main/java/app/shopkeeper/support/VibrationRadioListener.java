/*
 * Radio group listener on the vibration dialog that stops any earlier preview, records the checked
 * button's position as the activity's vibration index, and plays that pattern once as a preview.
 */
package app.shopkeeper.support;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioGroup;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class VibrationRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Vibrator vibrator;
    public final NewSettingAlarmActivity activity;

    public VibrationRadioListener(NewSettingAlarmActivity activity, Vibrator vibrator) {
        this.activity = activity;
        this.vibrator = vibrator;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            vibrator.cancel();
            final View radioButton = group.findViewById(checkedId);
            // The index is the button's position among the group's children; for example, the
            // third child gives 2, so AppUtils.vibrationPatterns must follow the same order.
            activity.vibrationIndex = group.indexOfChild(radioButton);

            // index 1 means no vibration
            if (activity.vibrationIndex != 1) {
                // Above API 25 the waveform API is used; a repeat value of -1 plays the pattern
                // once on both paths.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    vibrator.vibrate(VibrationEffect.createWaveform(AppUtils.vibrationPatterns[activity.vibrationIndex], -1));
                } else {
                    vibrator.vibrate(AppUtils.vibrationPatterns[activity.vibrationIndex], -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
