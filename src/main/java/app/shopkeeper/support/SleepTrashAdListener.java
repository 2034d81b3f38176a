package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.SleepNotiTrash;

/**
 * Ad callbacks for SleepNotiTrash. B shows its adView and r logs the error code.
 */
public class SleepTrashAdListener extends d.d.b.c.a.c_2 {

	public final SleepNotiTrash sleepNotiTrash;
	public SleepTrashAdListener(SleepNotiTrash sleepNotiTrash) {
		this.sleepNotiTrash = sleepNotiTrash;
	}

	public void B() {
		// The log tag is shared with the other ad listeners.
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		sleepNotiTrash.adView.setVisibility(View.VISIBLE);
	}
	public void C() {
	}

	public void n() {
	}

	public void r(int errorCode) {
		AppUtils.logDebug(TextBuilders.buildTag(SleepTrashAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void x() {
	}
}
