package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served here): events of an ad shown full screen.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
