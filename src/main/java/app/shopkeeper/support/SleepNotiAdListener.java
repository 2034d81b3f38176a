package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.SleepNotiTable;

/**
 * Ad callbacks for SleepNotiTable. onAdLoaded shows the table's adView, onAdFailedToLoad logs the
 * error code, and the others do nothing.
 */
public class SleepNotiAdListener extends AdListener {

	public final SleepNotiTable sleepNotiTable;
	public SleepNotiAdListener(SleepNotiTable sleepNotiTable) {
		this.sleepNotiTable = sleepNotiTable;
	}

	public void onAdLoaded() {
		// The log tag is shared with the other ad listeners.
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		sleepNotiTable.adView.setVisibility(View.VISIBLE);
	}
	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
		AppUtils.logDebug(TextBuilders.appendSimpleName(SleepNotiAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void onAdLeftApplication() {
	}
}
