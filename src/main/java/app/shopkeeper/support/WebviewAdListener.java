package app.shopkeeper.support;

import android.view.View;

import com.ixrodex.shopkeeper.CustomServiceActivity;

public class WebviewAdListener extends d.d.b.c.a.c_2 {

    public final CustomServiceActivity activity;
    public WebviewAdListener(CustomServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void B() {
        AppUtils.logDebug("WebviewActivity loadBanner", "mAdView loaded!!!");

        this.activity.adView.setVisibility(View.VISIBLE);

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
        AppUtils.logDebug(WebviewAdListener.class.getSimpleName() + " setAdListener", "---onAdFailedToLoad : " + errCnt);
    }
}
