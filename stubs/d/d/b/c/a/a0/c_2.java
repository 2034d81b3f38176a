package d.d.b.c.a.a0;

import d.d.b.c.i.a.gg;

/** Stand-in for Google Mobile Ads' RewardedVideoAdListener (SDK not served). */
public interface c_2 {
    /** Loaded. */
    void w0();

    /** Opened. */
    void p0();

    /** Started. */
    void C();

    /** Completed. */
    void E();

    /** The user earned the reward. */
    void x0(gg rewardItem);

    /** Closed. */
    void m0();

    /** Left the application. */
    void o0();

    /** Failed to load with this error code. */
    void h0(int errorCode);
}
