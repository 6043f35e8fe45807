package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the AdMob SDK (not served here): the reward a rewarded ad grants.
 */
public class RewardItem {
    /**
     * No getters, unlike the SDK.
     */
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
