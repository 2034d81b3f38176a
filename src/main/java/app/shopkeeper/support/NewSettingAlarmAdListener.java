package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

/**
 * Ad callbacks for NewSettingAlarmActivity. B shows its adView and r logs the error code; the rest
 * do nothing.
 */
public class NewSettingAlarmAdListener extends d.d.b.c.a.c_2 {
	public final NewSettingAlarmActivity newSettingAlarmActivity;

	public NewSettingAlarmAdListener(NewSettingAlarmActivity newSettingAlarmActivity) {
		this.newSettingAlarmActivity = newSettingAlarmActivity;
	}

	public void B() {
		// The log tag is shared with the other ad listeners.
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		newSettingAlarmActivity.adView.setVisibility(View.VISIBLE);
	}

	public void C() {
	}

	public void n() {
	}

	public void r(int errorCode) {
		AppUtils.logDebug(TextBuilders.buildTag(NewSettingAlarmAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void x() {
	}
}
