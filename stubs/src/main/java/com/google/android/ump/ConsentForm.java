package com.google.android.ump;

/**
 * Stand-in for the UMP consent SDK's form (the SDK is not served here): only the dismissal
 * listener that the game's code implements. The form itself is shown by UserMessagingPlatform.
 */
public interface ConsentForm {
    /**
     * No show method, unlike UMP's.
     */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
