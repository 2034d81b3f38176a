package d.d.b.c.i.a;

import com.google.android.gms.ads.AdListener;

/** Stand-in for the Google Mobile Ads SDK's ad-listener adapter (SDK not served). */
public class zh2 {
    public final AdListener listener;

    public zh2(AdListener listener) {
        this.listener = listener;
    }
}
