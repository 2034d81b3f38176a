/*
 * Makes SleepNotiTrash's banner visible once an ad loads. A failed load only writes a debug log
 * entry with the code, and the other callbacks do nothing.
 */
package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.SleepNotiTrash;

/**
 * Ad callbacks for SleepNotiTrash. onAdLoaded shows its adView and onAdFailedToLoad logs the error
 * code.
 */
public class SleepTrashAdListener extends AdListener {

	/**
	 * Kept so onAdLoaded can reach this screen's adView field.
	 */
	public final SleepNotiTrash sleepNotiTrash;
	public SleepTrashAdListener(SleepNotiTrash sleepNotiTrash) {
		this.sleepNotiTrash = sleepNotiTrash;
	}

	public void onAdLoaded() {
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		sleepNotiTrash.adView.setVisibility(View.VISIBLE);
	}
	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
		AppUtils.logDebug(TextBuilders.appendSimpleName(SleepTrashAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void onAdLeftApplication() {
	}
}
