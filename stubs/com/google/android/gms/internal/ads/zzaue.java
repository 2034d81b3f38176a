package com.google.android.gms.internal.ads;

/** Stand-in for the Google Mobile Ads SDK's rewarded-video request parcel (SDK not served). */
public class zzaue {
    public zzaue(zzvi request, String adUnitId) {
    }
}
