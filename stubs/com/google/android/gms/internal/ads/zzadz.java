package com.google.android.gms.internal.ads;

import d.d.b.c.a.u.c_2;

/** Stand-in for the Google Mobile Ads SDK's native-ad-options parcel (SDK not served). */
public class zzadz {
    public zzadz(c_2 options) {
    }
}
