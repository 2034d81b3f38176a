package d.d.b.c.i.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzaue;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded-video ad (SDK not served; plays the SDK's side
 * without a network). A load request sent to a_4 reports loaded; show reports opened, started,
 * completed, rewarded with one item and closed. Every report goes to the listener on the main
 * looper.
 */
public class ig implements RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Lock the app takes around a load request. */
    public final Object c = new Object();
    /** The context the app builds its request with. */
    public final Context b;
    /** Takes the load requests. */
    public final yf a_4;

    public ig(Context context) {
        b = context;
        a_4 = new yf() {
            @Override
            public void d5(zzaue request) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        if (listener != null) {
                            listener.onRewardedVideoAdLoaded();
                        }
                    }
                });
            }
        };
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem());
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /** Sets the listener. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    /** Destroys the ad: it reports nothing more. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    /** Pauses the ad; nothing plays between a load and show. */
    public void pause(Context context) {
    }

    /** Resumes the ad. */
    public void resume(Context context) {
    }
}
