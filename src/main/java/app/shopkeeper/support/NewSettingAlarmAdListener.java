/*
 * Makes NewSettingAlarmActivity's banner visible only after a successful load, so a failed or
 * pending load leaves adView as the activity set it, with at most a debug log entry.
 */
package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

/**
 * Ad callbacks for NewSettingAlarmActivity. onAdLoaded shows its adView and onAdFailedToLoad logs
 * the error code; the rest do nothing.
 */
public class NewSettingAlarmAdListener extends AdListener {
	/**
	 * Kept so that onAdLoaded can reach this activity's adView field.
	 */
	public final NewSettingAlarmActivity newSettingAlarmActivity;

	public NewSettingAlarmAdListener(NewSettingAlarmActivity newSettingAlarmActivity) {
		this.newSettingAlarmActivity = newSettingAlarmActivity;
	}

	public void onAdLoaded() {
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		newSettingAlarmActivity.adView.setVisibility(View.VISIBLE);
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
		AppUtils.logDebug(TextBuilders.appendSimpleName(NewSettingAlarmAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void onAdLeftApplication() {
	}
}
