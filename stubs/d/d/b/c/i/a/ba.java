package d.d.b.c.i.a;

import android.content.Context;

/** Stand-in for a Google Mobile Ads SDK-internal singleton set up on initialisation (SDK not served). */
public class ba {
    public static ba b;

    public void a(Context context, String appId) {
    }
}
