package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK (not served here): the state of the SDK once initialized.
 */
public class InitializationStatus {
}
