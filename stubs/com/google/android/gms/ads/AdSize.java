package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdSize under its own name (SDK not served): d.d.b.c.a.f_2. */
public class AdSize extends d.d.b.c.a.f_2 {
    public AdSize(int width, int height) {
        super(width, height);
    }

    public static AdSize a(Context context, int width) {
        return new AdSize(width, 50);
    }
}
