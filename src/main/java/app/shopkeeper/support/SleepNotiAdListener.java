package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.SleepNotiTable;

/**
 * Ad callbacks for SleepNotiTable. B shows the table's adView, r logs the error code, and the
 * others do nothing.
 */
public class SleepNotiAdListener extends d.d.b.c.a.c_2 {

	public final SleepNotiTable sleepNotiTable;
	public SleepNotiAdListener(SleepNotiTable sleepNotiTable) {
		this.sleepNotiTable = sleepNotiTable;
	}

	public void B() {
		// The log tag is shared with the other ad listeners.
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		sleepNotiTable.adView.setVisibility(View.VISIBLE);
	}
	public void C() {
	}

	public void n() {
	}

	public void r(int errorCode) {
		AppUtils.logDebug(TextBuilders.buildTag(SleepNotiAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void x() {
	}
}
