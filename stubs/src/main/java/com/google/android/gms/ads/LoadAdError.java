package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served here): an error of an ad load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
