package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (SDK not served): a placeholder native ad with
 * no assets, and its {@link OnUnifiedNativeAdLoadedListener}.
 */
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        /** A native ad has loaded. */
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
