package com.google.android.gms.ads;

import d.d.b.c.i.a.il2;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its {@link Builder}, whose field a holds the
 * test devices (SDK not served; the stand-in ads need nothing from a request).
 */
public class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static class Builder {
        public final il2 a = new il2();
    }
}
