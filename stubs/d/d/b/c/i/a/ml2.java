package d.d.b.c.i.a;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Stand-in for the Google Mobile Ads SDK's settings manager (SDK not served): the state the app's
 * copy of the SDK's initialisation reads and writes, and a(Context), which hands out a rewarded
 * video ad.
 */
public class ml2 {
    private static final ml2 instance = new ml2();

    /** Lock of the initialisation. */
    public final Object b = new Object();
    /** Initialising or initialised. */
    public boolean d_5;
    public boolean e;
    /** The ad manager, made by c(Context). */
    public Manager c;
    /** Request configuration. */
    public final Object g = new Object();
    public nl2 h;

    public static ml2 d() {
        return instance;
    }

    /** A rewarded video ad for this context. */
    public RewardedVideoAd a(Context context) {
        return new ig(context);
    }

    /** The SDK version. */
    public String b() {
        return "19.8.0";
    }

    public void c(Context context) {
        if (c == null) {
            c = new Manager();
        }
    }

    /** The ad manager: without a network, initialising it does nothing. */
    public static class Manager {
        public void R3(ha adapterCreator) {
        }

        public void L0() {
        }

        public void a7(String appId, IObjectWrapper onInitialized) {
        }
    }
}
