package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener under its own name (SDK not served): d.d.b.c.a.c_2. */
public abstract class AdListener extends d.d.b.c.a.c_2 {
    /** The ad failed to load with this error code; the stand-in never fails. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
