package d.d.b.c.a.u;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (SDK not served): a placeholder native ad with
 * no assets, and its loaded-listener {@link a}.
 */
public class i {
    public interface a {
        /** A native ad has loaded. */
        void d(i unifiedNativeAd);
    }
}
