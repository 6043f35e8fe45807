package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK (not served here): a banner view. An ad loads asynchronously:
 * it shows as a plain box, or fails when the ad unit id is empty.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            // A missing or empty id fails through the listener here with code 1, where the SDK's
            // loadAd throws IllegalStateException if the id or size is unset.
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("ads: banner failed to load (no ad unit id)");
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(40, 90, 160));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext())));
            System.out.println("ads: banner loaded " + adUnitId);
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void pause() {
        System.out.println("ads: banner paused");
    }

    public void resume() {
        System.out.println("ads: banner resumed");
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        System.out.println("ads: banner destroyed");
    }
}
