package d.d.b.c.i.a;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's flag registry (SDK not served). */
public class a0 {
    public static final x1 M2 = new x1(true);
    public static final x1 f4 = new x1(false);

    /** Registers the flags for this context; the stand-in's flags are fixed. */
    public static void a(Context context) {
    }
}
