/*
 * Handles a click in the dialog that picks the sound for cancel notifications. When the activity's
 * chosen index differs from MainService.cancelSound, it rebuilds the cancel notification channel
 * on API 26 and later for apps targeting above 24, then stores the choice in MainService and in
 * preferences. In every case it stops a playing preview ringtone and dismisses the dialog. It
 * reads and writes static state in MainService and AppUtils that other code shares.
 */
package app.shopkeeper.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

import java.util.List;

public class SoundCancelListener implements DialogInterface.OnClickListener
{
	public final NewSettingAlarmActivity activity;

	public SoundCancelListener(NewSettingAlarmActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		AppUtils.debugLog("createCancelSoundDialog", TextBuilders.builderOf("MainService.piNotiSoundCancel = ").append(MainService.cancelSound).toString());
		AppUtils.debugLog("createCancelSoundDialog", "sound_rg_cancel.getCheckedRadioButtonId() = " + activity.cancelSoundGroup.getCheckedRadioButtonId());

		// Nothing is saved when the index is unchanged; the dialog still closes below.
		if (activity.cancelSoundIndex != MainService.cancelSound)
		{
			// Notification channels exist only from API 26 (O), and a channel's sound cannot be
			// changed after it is created, so a new channel with a new id replaces the old one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getTargetSdkVersion(activity.getApplicationContext()) > 24)
			{
				List<NotificationChannel> channels = MainService.notificationManager.getNotificationChannels();

				// 먼저 기존 사운드 채널을 삭제한다.
				for (NotificationChannel channel : channels)
				{
					AppUtils.debugLog("NewSettingAlarmActivity createDialog onClick", TextBuilders.builderOf("----- sound channel.getId(): ").append(channel.getId()).toString());
					// Matches on the prefix alone, so earlier cancel channels with any mode and
					// sound suffix are removed.
					if (channel.getId().startsWith("com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6"))
					{
						MainService.notificationManager.deleteNotificationChannel(channel.getId());
						AppUtils.debugLog("NewSettingAlarmActivity createDialog onClick", "----- sound channel.getId(): " + channel.getId() + " deleted !!!");
					}
				}

				// 그 다음 새로운 사운드 채널을 생성한다.
				AppUtils.soundChannelId = TextBuilders.builderOf("com.ixrodex.shopkeeper.MainService.soundChannel_cancel_new6_").append(MainService.vibrationMode).append("_").append(activity.cancelSoundIndex).toString();
				// The id ends with the vibration mode and the sound index, e.g. mode 2 and index 3
				// end it in "_2_3", so each combination gets a distinct id.
				MainService.cancelChannel = new NotificationChannel(AppUtils.soundChannelId, MainService.cancelChannelName, NotificationManager.IMPORTANCE_DEFAULT);

				AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

				TextBuilders.appendIntAndLog(TextBuilders.builderOf("piTmpNotiSoundCancel = "), activity.cancelSoundIndex, "NewSettingAlarmActivity createDialog onClick");
				Uri soundUri = null;
				// Index 0 uses the system default notification sound, and 9999 sets low importance
				// with no sound set. Any other index reads the sound URI from the tag of the
				// group's child at that index.
				if (activity.cancelSoundIndex == 0)
				{
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
				else if (activity.cancelSoundIndex == 9999)
				{
					MainService.cancelChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
				}
				else
				{
					soundUri = Uri.parse(activity.cancelSoundGroup.getChildAt(activity.cancelSoundIndex).getTag().toString());
				}
				if (activity.cancelSoundIndex != 9999)
				{
					AppUtils.debugLog("NewSettingAlarmActivity createDialog onClick", "soundUri = " + soundUri);
					MainService.cancelChannel.setSound(soundUri, audioAttributes);
				}

				// 진동패턴 설정
				if (MainService.vibrationMode == 1)
				{
					// Mode 1 turns vibration off on all three channel objects; other modes turn it
					// on with the pattern at vibrationIndex.
					MainService.orderChannel.enableVibration(false);
					MainService.qnaChannel.enableVibration(false);
					MainService.cancelChannel.enableVibration(false);
				}
				else
				{
					MainService.orderChannel.enableVibration(true);
					MainService.qnaChannel.enableVibration(true);
					MainService.cancelChannel.enableVibration(true);
					MainService.orderChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
					MainService.qnaChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
					MainService.cancelChannel.setVibrationPattern(AppUtils.vibrationPatterns[activity.vibrationIndex]);
				}

				// Registering the channel under its new id is what makes the new sound take
				// effect.
				MainService.notificationManager.createNotificationChannel(MainService.cancelChannel);
			}

			// Stored whether or not the channel branch ran, so devices below API 26 still get the
			// new value.
			MainService.cancelSound = activity.cancelSoundIndex;

			Context context = activity.getApplicationContext();

			// For 9999 the preference holds the number itself; otherwise it holds the tag string
			// of the chosen radio button. sound_cancel_value holds the index in both cases.
			if (MainService.cancelSound == 9999)
			{
				AppUtils.putPrefInt(context, 10000, "sound_cancel", MainService.cancelSound);
			}
			else
			{
				AppUtils.putPrefString(context, 10000, "sound_cancel", activity.cancelSoundGroup.getChildAt(MainService.cancelSound).getTag().toString());
			}

			AppUtils.putPrefInt(activity.getApplicationContext(), 10000, "sound_cancel_value", MainService.cancelSound);

			AppUtils.writeLog("6, opt9 : " + MainService.cancelSound);
		}

		Ringtone ringtone = activity.currentRingtone;
		// Stops the preview so it does not keep playing after the dialog closes, whether or not the
		// selection changed.
		if (ringtone != null && ringtone.isPlaying())
		{
			activity.currentRingtone.stop();
		}

		// Closes the dialog last, after any preview has been stopped.
		activity.cancelSoundDialog.dismiss();
	}
}
