package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView, the banner (SDK not served; plays the SDK's side
 * without a network): a load puts a plain placeholder of the banner's size in the view and
 * reports onAdLoaded to the listener on the main looper.
 */
public class AdView extends BaseAdView {
    private AdListener listener;
    private AdSize size;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad unit id; without a network it plays no part. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        size = adSize;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) ((size != null ? size.height : 50) * density)));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Destroys the banner: it shows and reports nothing more. */
    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
