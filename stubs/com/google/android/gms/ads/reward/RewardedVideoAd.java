package com.google.android.gms.ads.reward;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd (SDK not served): what the app calls on it. Its
 * load the app sends through the implementation d.d.b.c.i.a.ig.
 */
public interface RewardedVideoAd {
    /** Whether an ad is loaded and not yet shown. */
    boolean isLoaded();

    /** Shows the loaded ad. */
    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
