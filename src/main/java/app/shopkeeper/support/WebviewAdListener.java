/*
 * Ad listener for the custom service screen's banner: the banner view is made visible only when an
 * ad loads, a failure is only logged with the value received, and the other callbacks do nothing.
 */
package app.shopkeeper.support;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ixrodex.shopkeeper.CustomServiceActivity;

public class WebviewAdListener extends AdListener {

    public final CustomServiceActivity activity;
    public WebviewAdListener(CustomServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        AppUtils.logDebug("WebviewActivity loadBanner", "mAdView loaded!!!");

        this.activity.adView.setVisibility(View.VISIBLE);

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
        AppUtils.logDebug(WebviewAdListener.class.getSimpleName() + " setAdListener", "---onAdFailedToLoad : " + errCnt);
    }
}
