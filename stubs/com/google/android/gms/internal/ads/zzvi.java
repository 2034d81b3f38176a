package com.google.android.gms.internal.ads;

/** Stand-in for the Google Mobile Ads SDK's ad-request parcel (SDK not served). */
public class zzvi {
}
