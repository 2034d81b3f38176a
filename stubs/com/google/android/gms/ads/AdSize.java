package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdSize (SDK not served): a banner size in dp. */
public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The anchored adaptive banner size for this width in dp: the full width, 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
