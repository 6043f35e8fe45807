package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the UMP consent SDK's entry point. The form is a plain dialog; either choice
 * records consent as obtained.
 */
public class UserMessagingPlatform {
    private static ConsentInformation information;

    /** The consent information. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            information = new ConsentInformation(context.getApplicationContext());
        }
        return information;
    }

    /** Shows the consent form when consent is required and not obtained yet. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        ConsentInformation info = getConsentInformation(activity);
        if (!info.updated) {
            dismissWithError(callback, "Consent information was not updated");
        } else if (info.getConsentStatus() == ConsentInformation.REQUIRED) {
            showForm(activity, info, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onConsentFormDismissed(null));
        }
    }

    /** Shows the privacy options form. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            dismissWithError(callback, "Privacy options are not required");
        } else {
            showForm(activity, info, callback);
        }
    }

    private static void dismissWithError(ConsentForm.OnConsentFormDismissedListener callback, String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onConsentFormDismissed(new FormError(2, message)));
    }

    private static void showForm(Activity activity, ConsentInformation info, ConsentForm.OnConsentFormDismissedListener callback) {
        if (activity.isFinishing()) {
            dismissWithError(callback, "The form cannot show: the activity is finishing");
            return;
        }
        // A plain AlertDialog shows here, where the SDK loads a web form over the network, which
        // can fail to load.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This app uses your data to personalise ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    info.recordChoice(true);
                    callback.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    info.recordChoice(false);
                    callback.onConsentFormDismissed(null);
                })
                .show();
    }
}
