package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import d.d.b.c.i.a.hl2;

/**
 * Stand-in for Google Mobile Ads' BaseAdView (SDK not served): the banner's view, with the ad
 * core b whose manager the app pauses and resumes.
 */
public class BaseAdView extends FrameLayout {
    public final hl2 b = new hl2();

    public BaseAdView(Context context) {
        super(context);
    }
}
