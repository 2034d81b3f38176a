package app.shopkeeper.support;

import android.view.View;

import app.util.text.TextBuilders;

import com.ixrodex.shopkeeper.NewSettingActivity;

/**
 * Ad callbacks for NewSettingActivity. B shows its adView and r logs the error code.
 */
public class NewSettingAdListener extends d.d.b.c.a.c_2 {
	public final NewSettingActivity newSettingActivity;

	public NewSettingAdListener(NewSettingActivity newSettingActivity) {
		this.newSettingActivity = newSettingActivity;
	}

	public void B() {
		// The log tag is shared with the other ad listeners.
		AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");
		newSettingActivity.adView.setVisibility(View.VISIBLE);
	}

	public void C() {
	}

	public void n() {
	}

	public void r(int errorCode) {
		AppUtils.logDebug(TextBuilders.buildTag(NewSettingAdListener.class, new StringBuilder(), " setAdListener"), "---onAdFailedToLoad : " + errorCode);
	}

	public void x() {
	}
}
