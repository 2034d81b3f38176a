package d.d.b.c.a.x.b;

import android.content.Context;

import d.d.b.c.i.a.dn1;

/** Stand-in for the Google Mobile Ads SDK's internal ad-debug-logging updater (SDK not served). */
public class x0 {
    public x0(Context context) {
    }

    /** The update task. */
    public dn1 b() {
        return new dn1();
    }
}
