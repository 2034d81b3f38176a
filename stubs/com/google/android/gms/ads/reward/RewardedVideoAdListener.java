package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardedVideoAdListener (SDK not served). */
public interface RewardedVideoAdListener {
    /** Loaded. */
    void onRewardedVideoAdLoaded();

    /** Opened. */
    void onRewardedVideoAdOpened();

    /** Started. */
    void onRewardedVideoStarted();

    /** Completed. */
    void onRewardedVideoCompleted();

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** Closed. */
    void onRewardedVideoAdClosed();

    /** Left the application. */
    void onRewardedVideoAdLeftApplication();

    /** Failed to load with this error code. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
