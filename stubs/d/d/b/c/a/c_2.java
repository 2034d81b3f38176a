package d.d.b.c.a;

/**
 * Stand-in for Google Mobile Ads' AdListener (SDK not served; plays the SDK's side without a
 * network). The stand-in ads report B (loaded) and, for a shown interstitial, C (opened) and
 * n (closed); they never fail, so r and x are only there for the app's overrides.
 */
public abstract class c_2 {
    /** The ad has loaded. */
    public void B() {
    }

    /** The ad has opened a full-screen view. */
    public void C() {
    }

    /** The full-screen view has closed. */
    public void n() {
    }

    /** The ad failed to load with this error code. */
    public void r(int errorCode) {
    }

    /** The user left the app from the ad. */
    public void x() {
    }
}
