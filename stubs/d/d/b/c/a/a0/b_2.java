package d.d.b.c.a.a0;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd (SDK not served). The app reaches it only
 * through the implementation d.d.b.c.i.a.ig.
 */
public interface b_2 {
}
