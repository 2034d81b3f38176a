package app.shopkeeper.support;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.BackupRestoreActivity;

/**
 * Shows the backup/restore banner view from onAdLoaded. onAdOpened, onAdClosed and
 * onAdLeftApplication do nothing, and onAdFailedToLoad only logs the count it receives.
 */
public class BannerAdListener extends AdListener {


    public final BackupRestoreActivity activity;
    public BannerAdListener(BackupRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        AppUtils.logDebug("NoticeViewActivity loadBanner", "mAdView loaded!!!");

        this.activity.bannerAdView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAdOpened() {
    }
    @Override
    public void onAdClosed() {
    }
    @Override
    public void onAdLeftApplication() {

    }
    @Override
    public void onAdFailedToLoad(int errCnt) {
        AppUtils.logDebug(BannerAdListener.class.getSimpleName() + " setAdListener", "---onAdFailedToLoad : " + errCnt);
    }
}
