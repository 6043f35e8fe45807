package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Stand-in for the AdMob SDK (not served here): what the interstitial and rewarded ads
 * share: loading after the main thread's current work, and showing as a plain full-screen dialog
 * with a Close button. An ad shows once.
 */
public abstract class FullScreenAd {
    protected final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown = false;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Loads asynchronously: the ad, or an error when the ad unit id is empty. */
    protected static void load(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty id loads here; the SDK's loads can also fail for a non-empty id, for
            // example with no fill or no network.
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                onLoaded.run();
            }
        });
    }

    /** Shows the dialog; onClose runs when Close is pressed, before the dismissal is reported. */
    protected void show(Activity activity, String text, Runnable onClose) {
        if (shown || activity.isFinishing()) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, shown ? "The ad has already been shown" : "The activity is finishing"));
            return;
        }
        shown = true;
        // A dialog over the activity shows here, where the SDK opens its own full-screen activity.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(40, 90, 160));
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
