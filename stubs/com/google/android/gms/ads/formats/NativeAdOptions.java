package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' NativeAdOptions and its {@link Builder} (SDK not served). */
public class NativeAdOptions {
    public static class Builder {
        /** Builds the options. */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
