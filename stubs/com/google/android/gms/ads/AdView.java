package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdView under its own name (SDK not served): the banner stand-in d.d.b.c.a.h_2. */
public class AdView extends d.d.b.c.a.h_2 {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        b(request);
    }
}
