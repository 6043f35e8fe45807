package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the AdMob SDK (not served here): initialization completes asynchronously on
 * the main thread; the app volume is kept.
 */
public class MobileAds {
    private static float appVolume = 1.0f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes with an empty status, where the SDK's status maps each adapter's state.
        new Handler(Looper.getMainLooper()).post(() -> {
            System.out.println("ads: mobile ads initialized");
            listener.onInitializationComplete(new InitializationStatus());
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
        System.out.println("ads: app volume " + volume);
    }

    public static float getAppVolume() {
        return appVolume;
    }
}
