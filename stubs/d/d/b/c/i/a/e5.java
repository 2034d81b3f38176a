package d.d.b.c.i.a;

import d.d.b.c.a.u.i;

/** Stand-in for the Google Mobile Ads SDK's native-ad listener adapter (SDK not served). */
public class e5 {
    public final i.a listener;

    public e5(i.a listener) {
        this.listener = listener;
    }
}
