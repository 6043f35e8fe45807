package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK (not served here): told when initialization is complete.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
