package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (SDK not served; plays the SDK's side without a
 * network). The stand-in ads report onAdLoaded and, for a shown interstitial, onAdOpened and
 * onAdClosed; they never fail, so onAdFailedToLoad and onAdLeftApplication are only there for the
 * app's overrides.
 */
public abstract class AdListener {
    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has opened a full-screen view. */
    public void onAdOpened() {
    }

    /** The full-screen view has closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load with this error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The user left the app from the ad. */
    public void onAdLeftApplication() {
    }
}
