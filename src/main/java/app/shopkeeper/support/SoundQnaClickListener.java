/*
 * Confirm handler for the question notification sound dialog. When the chosen sound index differs
 * from MainService.qnaSound, it rebuilds the question notification channel with the new sound and
 * vibration, then saves the choice to preferences. The channel is rebuilt only on Android O or
 * newer with a target SDK above 24, while the saved index and preferences are updated on every
 * version. Whatever the choice, a playing preview Ringtone is stopped and the dialog is dismissed.
 */
package app.shopkeeper.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

import app.util.text.TextBuilders;

import java.util.Iterator;

public class SoundQnaClickListener implements DialogInterface.OnClickListener {
    public final NewSettingAlarmActivity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AppUtils.log("createQnaSoundDialog", TextBuilders.builderOf("MainService.piNotiSoundQna = ").append(MainService.qnaSound).toString());
        AppUtils.log("createQnaSoundDialog", "sound_rg_qna.getCheckedRadioButtonId() = " + this.activity.qnaSoundGroup.getCheckedRadioButtonId());
        // Picking the sound that is already saved skips both the channel rebuild and the
        // preference writes.
        if (this.activity.qnaSoundIndex != MainService.qnaSound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(this.activity.getApplicationContext()) > 24) {
                // A channel's sound can't be changed once the channel is created, so every older
                // channel under this id prefix is deleted and a new one with a fresh id is made.
                Iterator<NotificationChannel> iterator = MainService.notificationManager.getNotificationChannels().iterator();
                while (iterator.hasNext()) {
                    NotificationChannel channel = iterator.next();
                    AppUtils.log("NewSettingAlarmActivity createDialog onClick", TextBuilders.builderOf("----- sound channel.getId(): ").append(channel.getId()).toString());
                    if (!channel.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6")) continue;
                    MainService.notificationManager.deleteNotificationChannel(channel.getId());
                    AppUtils.log("NewSettingAlarmActivity createDialog onClick", "----- sound channel.getId(): " + channel.getId() + " deleted !!!");
                }
                // The id encodes vibration mode and sound index; for example, mode 1 and index 3
                // give an id ending in new6_1_3, so each combination gets its own channel.
                AppUtils.channelId = TextBuilders.builderOf("com.ixrodex.shopkeeper.MainService.soundChannel_qna_new6_").append(MainService.vibrationMode).append("_").append(this.activity.qnaSoundIndex).toString();
                MainService.qnaChannel = new NotificationChannel(AppUtils.channelId, MainService.qnaChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                Uri soundUri = null;
                TextBuilders.appendIntAndLog(TextBuilders.builderOf("piTmpNotiSoundQna = "), this.activity.qnaSoundIndex, "NewSettingAlarmActivity createDialog onClick");
                // Index 0 uses the system default notification sound and 9999 means silent. Any
                // other index reads the sound URI from the tag of the radio group child at that
                // position, so child order must match the sound indexes.
                if (this.activity.qnaSoundIndex == 0) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else if (this.activity.qnaSoundIndex == 9999) {
                    // For 9999, importance drops from default to low and setSound is skipped.
                    MainService.qnaChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                } else {
                    soundUri = Uri.parse(this.activity.qnaSoundGroup.getChildAt(this.activity.qnaSoundIndex).getTag().toString());
                }
                if (this.activity.qnaSoundIndex != 9999) {
                    AppUtils.log("NewSettingAlarmActivity createDialog onClick", "soundUri = " + soundUri);
                    MainService.qnaChannel.setSound(soundUri, audioAttributes);
                }
                // Vibration mode 1 turns vibration off on the order, question and cancel channels.
                // Any other mode turns it on with the pattern at vibrationIndex, which must be a
                // valid index into vibrationPatterns.
                if (MainService.vibrationMode == 1) {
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
                // Only the question channel is registered with the notification manager here.
                MainService.notificationManager.createNotificationChannel(MainService.qnaChannel);
            }
            MainService.qnaSound = this.activity.qnaSoundIndex;
            Context context = this.activity.getApplicationContext();
            // The silent 9999 choice is stored under sound_qna as the int itself; every other
            // choice stores the child's URI tag string under the same key.
            if (MainService.qnaSound == 9999) {
                AppUtils.putPrefInt(context, 10000, "sound_qna", MainService.qnaSound);
            } else {
                AppUtils.putPrefString(context, 10000, "sound_qna", this.activity.qnaSoundGroup.getChildAt(MainService.qnaSound).getTag().toString());
            }
            // sound_qna_value always holds the index as an int, whatever type sound_qna received.
            AppUtils.putPrefInt(this.activity.getApplicationContext(), 10000, "sound_qna_value", MainService.qnaSound);
            AppUtils.writeLog("6, opt5 : " + MainService.qnaSound);
        }
        if (this.activity.currentRingtone != null && this.activity.currentRingtone.isPlaying()) {
            this.activity.currentRingtone.stop();
        }
        this.activity.qnaSoundDialog.dismiss();
    }

    public SoundQnaClickListener(NewSettingAlarmActivity newSettingAlarmActivity) {
        this.activity = newSettingAlarmActivity;
    }
}
