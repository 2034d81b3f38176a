/*
 * Applies and saves the vibration choice made in the alarm screen's dialog. An unchanged choice
 * only closes the dialog. Otherwise, on Android 8 and later with a target SDK above 24, the order,
 * qna and cancel notification channels are rebuilt with the new vibration while keeping each
 * channel's previous sound. The new mode is then stored in MainService and written to preferences,
 * and both the dialog and the preview vibration are stopped. It relies on MainService's
 * notification manager, channel names and sound values being set beforehand.
 */
package app.shopkeeper.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

import java.util.List;

public class VibrationConfirmListener implements DialogInterface.OnClickListener {

    public final Vibrator vibrator;
    public final NewSettingAlarmActivity activity;

    public VibrationConfirmListener(NewSettingAlarmActivity activity, Vibrator vibrator) {
        this.activity = activity;
        this.vibrator = vibrator;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        AppUtils.logDebug("createVibrationDialog", "MainService.piVibration = " + MainService.vibrationMode);
        AppUtils.logDebug("createVibrationDialog", "vibration_rg.getCheckedRadioButtonId() = " + this.activity.vibrationGroup.getCheckedRadioButtonId());

        // Returning early skips both the channel rebuild and the preference writes.
        if(this.activity.vibrationIndex == MainService.vibrationMode) {
            this.activity.vibrationDialog.dismiss();
            return;
        }
        // Notification channels only exist from API 26, so older devices skip straight to saving
        // the mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppUtils.getTargetSdkVersion(this.activity.getApplicationContext()) > 24) {
                Uri order_sound_uri = null;
                Uri qna_sound_uri = null;
                Uri cancel_sound_uri = null;

                // 기존 채널의 소리를 가져온 뒤 채널 삭제 (진동 설정은 채널을 다시 만들어야 바뀜)
                List<NotificationChannel> notiChannel = MainService.notificationManager.getNotificationChannels();
                // Channels are matched by id prefix because existing ids end in the previous
                // vibration index and sound value; a URI stays null when no channel has that
                // prefix.
                for (NotificationChannel channel : notiChannel) {
                    AppUtils.logDebug("NewSettingAlarmActivity createVibrationDialog onClick", "----- sound channel.getId(): " + channel.getId());
                    if (channel.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_order_new6")) {
                        order_sound_uri = channel.getSound();
                        MainService.notificationManager.deleteNotificationChannel(channel.getId());
                        AppUtils.logDebug("NewSettingAlarmActivity createVibrationDialog onClick", "----- sound channel.getId(): " + channel.getId() + " deleted !!!");
                    } else if (channel.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6")) {
                        qna_sound_uri = channel.getSound();
                        MainService.notificationManager.deleteNotificationChannel(channel.getId());
                        AppUtils.logDebug("NewSettingAlarmActivity createVibrationDialog onClick", "----- sound channel.getId(): " + channel.getId() + " deleted !!!");
                    } else if (channel.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6")) {
                        cancel_sound_uri = channel.getSound();
                        MainService.notificationManager.deleteNotificationChannel(channel.getId());
                        AppUtils.logDebug("NewSettingAlarmActivity createVibrationDialog onClick", "----- sound channel.getId(): " + channel.getId() + " deleted !!!");
                    }
                }

                // New ids embed the vibration index and sound value; for example, index 2 with
                // order sound 3 gives the order prefix followed by _2_3, so the id changes
                // whenever the index does.
                AppUtils.orderChannelId = "com.ixrodex.shopkeeper.MainService.soundChannel_order_new6_" + this.activity.vibrationIndex + "_" + MainService.orderSound;
                MainService.orderChannel = new NotificationChannel(AppUtils.orderChannelId, MainService.orderChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                AppUtils.qnaChannelId = "com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6_" + this.activity.vibrationIndex + "_" + MainService.qnaSound;
                MainService.qnaChannel = new NotificationChannel(AppUtils.qnaChannelId, MainService.qnaChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                AppUtils.cancelChannelId = "com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6_" + this.activity.vibrationIndex + "_" + MainService.cancelSound;
                MainService.cancelChannel = new NotificationChannel(AppUtils.cancelChannelId, MainService.cancelChannelName, NotificationManager.IMPORTANCE_DEFAULT);


                // One set of audio attributes is shared by the sounds of all three channels.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                AppUtils.logDebug("NewSettingAlarmActivity createVibrationDialog onClick", "piTmpVibration = " + this.activity.vibrationIndex);

                // A sound value of 9999 gives the channel low importance instead of a copied
                // sound; any other value reuses the URI read from the deleted channel, which may
                // be null.
                if (MainService.orderSound == 9999) {
                    MainService.orderChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    MainService.orderChannel.setSound(order_sound_uri, audioAttributes);
                }

                if (MainService.qnaSound == 9999) {
                    MainService.qnaChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    MainService.qnaChannel.setSound(qna_sound_uri, audioAttributes);
                }

                if (MainService.cancelSound == 9999) {
                    MainService.cancelChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    MainService.cancelChannel.setSound(cancel_sound_uri, audioAttributes);
                }



                // Index 1 turns vibration off on all three channels; any other index turns it on
                // and uses the pattern at that index in AppUtils.vibrationPatterns.
                if(this.activity.vibrationIndex == 1) {
                    MainService.orderChannel.enableVibration(false);
                    MainService.qnaChannel.enableVibration(false);
                    MainService.cancelChannel.enableVibration(false);
                } else {
                    MainService.orderChannel.enableVibration(true);
                    MainService.qnaChannel.enableVibration(true);
                    MainService.cancelChannel.enableVibration(true);
                    MainService.orderChannel.setVibrationPattern(AppUtils.vibrationPatterns[this.activity.vibrationIndex]);
                    MainService.qnaChannel.setVibrationPattern(AppUtils.vibrationPatterns[this.activity.vibrationIndex]);
                    MainService.cancelChannel.setVibrationPattern(AppUtils.vibrationPatterns[this.activity.vibrationIndex]);
                }
                // Creation comes last so the system registers each channel with the sound,
                // importance and vibration set above.
                MainService.notificationManager.createNotificationChannel(MainService.orderChannel);
                MainService.notificationManager.createNotificationChannel(MainService.qnaChannel);
                MainService.notificationManager.createNotificationChannel(MainService.cancelChannel);
            }
        }

        // The mode is saved even when the channel rebuild was skipped; the same value is written
        // under two keys, with 10000 passed to putPrefInt.
        MainService.vibrationMode = this.activity.vibrationIndex;
        AppUtils.putPrefInt(this.activity.getApplicationContext(), 10000, "vibration_value", MainService.vibrationMode);
        AppUtils.putPrefInt(this.activity.getApplicationContext(), 10000, "vibration_tag", MainService.vibrationMode);
        AppUtils.writeLog("6, vibration : " + MainService.vibrationMode);
        this.activity.vibrationDialog.dismiss();
        // The preview vibration started by the radio listener is stopped only after the dialog
        // closes.
        this.vibrator.cancel();
    }
}
