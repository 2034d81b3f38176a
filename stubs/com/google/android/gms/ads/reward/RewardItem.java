package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardItem (SDK not served): one item of reward. */
public class RewardItem {
    /** The amount. */
    public int getAmount() {
        return 1;
    }

    /** The type. */
    public String getType() {
        return "reward";
    }
}
