package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import d.d.b.c.i.a.mj2;

/**
 * Stand-in for Google Mobile Ads' AdLoader (SDK not served; plays the SDK's side without a
 * network): a load hands a placeholder native ad to the native-ad listener and reports onAdLoaded
 * to the ad listener, on the main looper.
 */
public class AdLoader {
    private final mj2 loader;

    public AdLoader(Context context, mj2 loader) {
        this.loader = loader;
    }

    /** Loads one native ad. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loader.nativeAdListener != null) {
                    loader.nativeAdListener.listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
                if (loader.adListener != null) {
                    loader.adListener.listener.onAdLoaded();
                }
            }
        });
    }
}
