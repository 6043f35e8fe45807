package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the AdMob SDK (not served here): a rewarded video. The reward is granted
 * only when the ad is closed after the video's length has passed.
 */
public class RewardedAd extends FullScreenAd {
    public static final long VIDEO_LENGTH_MS = 10000;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        long start = SystemClock.uptimeMillis();
        show(activity, "Rewarded video " + adUnitId + " (" + VIDEO_LENGTH_MS / 1000 + " s)", () -> {
            // Granted on Close after 10000 ms uptime as 1 "reward"; the SDK sets amount and type
            // per ad unit.
            if (SystemClock.uptimeMillis() - start >= VIDEO_LENGTH_MS) {
                listener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
        });
    }
}
