package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.formats.NativeAdOptions;

/** Stand-in for the Google Mobile Ads SDK's native-ad-options parcel (SDK not served). */
public class zzadz {
    public zzadz(NativeAdOptions options) {
    }
}
