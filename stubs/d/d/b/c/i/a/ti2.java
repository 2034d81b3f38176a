package d.d.b.c.i.a;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's ad-loader builder factory (SDK not served). */
public class ti2 {
    public ti2(ni2 clientFactory, Context context, String adUnitId, ha adapterCreator) {
    }

    /** A new ad-loader builder. */
    public mj2 b(Context context, boolean unused) {
        return new mj2();
    }
}
