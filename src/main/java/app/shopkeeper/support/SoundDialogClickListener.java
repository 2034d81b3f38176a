/*
 * Confirms the order-sound choice. When the picked index differs from MainService.orderSound, it
 * rebuilds the order notification channel with the new sound and vibration, then saves the choice
 * to preferences. In every case it then stops any playing ringtone and dismisses the dialog. Sound
 * and vibration settings live in static fields on MainService and AppUtils.
 */
package app.shopkeeper.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.List;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class SoundDialogClickListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri soundUri = null;

        AppUtils.logTrace("createDialog", "MainService.piNotiSound = " + MainService.orderSound);
        AppUtils.logTrace("createDialog", "sound_rg.getCheckedRadioButtonId() = " + activity.orderSoundGroup.getCheckedRadioButtonId());

        if (activity.orderSoundIndex != MainService.orderSound) {
            // Channel sound cannot be changed once a channel exists, so on Android 8.0 and later,
            // with a target SDK above 24, old channels are deleted and a fresh one is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(activity.getApplicationContext()) > 24) {
                List<NotificationChannel> channelList = MainService.notificationManager.getNotificationChannels();
                for (NotificationChannel channel : channelList) {
                    String channelId = channel.getId(); // sound channel
                    AppUtils.logTrace("NewSettingAlarmActivity createDialog onClick", "----- sound channel.getId(): " + channelId);
                    // Every channel this code creates shares this prefix, so each change removes
                    // all earlier order-sound channels.
                    if (channelId.startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_order_new6")) {
                        MainService.notificationManager.deleteNotificationChannel(channelId);
                        AppUtils.logTrace("NewSettingAlarmActivity createDialog onClick", "----- sound channel.getId(): " + channelId + " deleted !!!");
                    }
                }

                // The id encodes vibration mode and sound index; for example mode 1 and index 2
                // give "..._new6_1_2".
                AppUtils.channelId = "com.ixrodex.shopkeeper.MainService.soundChannel_order_new6_" + (MainService.vibrationMode) + "_" + (activity.orderSoundIndex);
                MainService.orderChannel = new NotificationChannel(AppUtils.channelId, MainService.orderChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                AppUtils.logTrace("NewSettingAlarmActivity createDialog onClick", "piTmpNotiSound = " + activity.orderSoundIndex);
                // Index 0 is the system default notification sound, and 1 to 3 are bundled
                // resources addressed through an android.resource URI.
                if (activity.orderSoundIndex == 0) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else if (activity.orderSoundIndex == 1 || activity.orderSoundIndex == 2 || activity.orderSoundIndex == 3) {
                    soundUri = Uri.parse("android.resource://" + activity.getApplicationContext().getPackageName() + "/" + AppUtils.getSoundResId(activity.orderSoundIndex));
                } else if (activity.orderSoundIndex == 9999) {
                    // 9999 means silent: low importance plays no sound, and setSound is skipped
                    // below.
                    MainService.orderChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    // Other indices use the tag of the radio child at that position as the URI, so
                    // child order must match the indices.
                    soundUri = Uri.parse(activity.orderSoundGroup.getChildAt(activity.orderSoundIndex).getTag().toString());
                }

                if (activity.orderSoundIndex != 9999) {
                    AppUtils.logTrace("NewSettingAlarmActivity createDialog onClick", "soundUri = " + soundUri);
                    MainService.orderChannel.setSound(soundUri, audioAttributes);
                }

                // Mode 1 turns vibration off on all three channels; otherwise each gets the
                // pattern at vibrationIndex. Only orderChannel is registered again below.
                if (MainService.vibrationMode == 1) {
                    MainService.orderChannel.enableVibration(false);
                    MainService.qnaChannel.enableVibration(false);
                    MainService.cancelChannel.enableVibration(false);
                } else {
                    MainService.orderChannel.enableVibration(true);
                    MainService.qnaChannel.enableVibration(true);
                    MainService.cancelChannel.enableVibration(true);

                    MainService.orderChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
                    MainService.qnaChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
                    MainService.cancelChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
                }
                MainService.notificationManager.createNotificationChannel(MainService.orderChannel);
            }

            // Recorded on every Android version, even when no channel was rebuilt.
            MainService.orderSound = activity.orderSoundIndex;

            // The "sound" key holds an int for silent and otherwise the chosen child's tag string,
            // while "sound_value" always stores the index.
            if (MainService.orderSound == 9999) {
                AppUtils.putPrefInt(activity.getApplicationContext(), 10000, "sound", MainService.orderSound);
            } else {
                AppUtils.putPrefString(activity.getApplicationContext(), 10000, "sound", activity.orderSoundGroup.getChildAt(MainService.orderSound).getTag().toString());
            }

            AppUtils.putPrefInt(activity.getApplicationContext(), 10000, "sound_value", MainService.orderSound);
            AppUtils.writeLog("6, sound : " + MainService.orderSound);
        }
        /* Ringtone 이 Play 중 이면 stop 하기 */
        if ((activity.currentRingtone != null) && activity.currentRingtone.isPlaying()) {
            activity.currentRingtone.stop();
        }

        activity.orderSoundDialog.dismiss();
    }

    public SoundDialogClickListener(NewSettingAlarmActivity activity) {
        this.activity = activity;
    }
}
