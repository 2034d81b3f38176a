package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest under its own name (SDK not served): d.d.b.c.a.e_2. */
public class AdRequest extends d.d.b.c.a.e_2 {
    public AdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends d.d.b.c.a.e_2.a {
    }
}
