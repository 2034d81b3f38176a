/*
 * Makes NewSettingActivity's banner visible only after an ad loads successfully, so until then it
 * keeps whatever visibility the activity gave it. Open, close and leave events are ignored.
 */
package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.NewSettingActivity;

/**
 * Ad callbacks for NewSettingActivity. onAdLoaded shows its adView and onAdFailedToLoad logs the
 * error code.
 */
public class NewSettingAdListener extends AdListener {
	/**
	 * Kept so onAdLoaded can reach the activity's adView field.
	 */
	public final NewSettingActivity newSettingActivity;

	public NewSettingAdListener(NewSettingActivity newSettingActivity) {
		this.newSettingActivity = newSettingActivity;
	}

	public void onAdLoaded() {
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		newSettingActivity.adView.setVisibility(View.VISIBLE);
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
		AppUtils.logDebug(TextBuilders.appendSimpleName(NewSettingAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void onAdLeftApplication() {
	}
}
