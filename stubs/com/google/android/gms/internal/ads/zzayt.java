package com.google.android.gms.internal.ads;

/** Stand-in for the Google Mobile Ads SDK's version-info parcel (SDK not served). */
public class zzayt {
    public static zzayt c() {
        return new zzayt();
    }
}
