package d.d.b.c.i.a;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for the Google Mobile Ads SDK's native-ad listener adapter (SDK not served). */
public class e5 {
    public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    public e5(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }
}
