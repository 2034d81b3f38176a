package d.d.b.c.i.a;

import d.d.b.c.a.c_2;

/** Stand-in for the Google Mobile Ads SDK's ad-listener adapter (SDK not served). */
public class zh2 {
    public final c_2 listener;

    public zh2(c_2 listener) {
        this.listener = listener;
    }
}
