package d.d.b.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (SDK not served; plays the SDK's side without a
 * network): a load reports loaded (B); show reports opened (C) and closed (n), all on the main
 * looper.
 */
public class l {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private boolean loaded;

    public l(Context context) {
    }

    /** Sets the ad unit id; without a network it plays no part. */
    public void d(String adUnitId) {
    }

    /** Sets the listener. */
    public void c(c_2 adListener) {
        listener = adListener;
    }

    /** Loads an ad. */
    public void b(e_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.B();
                }
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void f() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.C();
                    listener.n();
                }
            }
        });
    }
}
