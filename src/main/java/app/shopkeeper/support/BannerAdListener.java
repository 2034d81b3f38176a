package app.shopkeeper.support;

import android.view.View;

import com.ixrodex.shopkeeper.BackupRestoreActivity;

/**
 * Shows the backup/restore banner view from B. C, n and x do nothing, and r only logs the count it
 * receives.
 */
public class BannerAdListener extends d.d.b.c.a.c_2 {


    public final BackupRestoreActivity activity;
    public BannerAdListener(BackupRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void B() {
        AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");

        this.activity.bannerAdView.setVisibility(View.VISIBLE);
    }
    @Override
    public void C() {
    }
    @Override
    public void n() {
    }
    @Override
    public void x() {

    }
    @Override
    public void r(int errCnt) {
        AppUtils.logDebug(BannerAdListener.class.getSimpleName() + " setAdListener", "---onAdFailedToLoad : " + errCnt);
    }
}
