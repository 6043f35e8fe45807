package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the UMP consent SDK's consent information (the SDK is not served here).
 * Consent is required when the device region (the locale's country) is in the EEA; the status the
 * form records is kept in preferences. Listeners are called on the main thread.
 */
public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    /** Privacy options requirement. */
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;
    boolean updated = false;
    boolean required = false;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        if (prefs.getBoolean("obtained", false)) {
            return OBTAINED;
        }
        if (!updated) {
            return UNKNOWN;
        }
        return required ? REQUIRED : NOT_REQUIRED;
    }

    /** Updates the consent information for the device's region. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fails only for a finishing activity; the SDK's update also fails on network errors.
            if (activity.isFinishing()) {
                failure.onConsentInfoUpdateFailure(new FormError(1, "The activity is finishing"));
                return;
            }
            // Region comes from the default locale's country alone and params go unused; the SDK
            // decides on its servers and reads the parameters' debug and age settings.
            required = EEA.contains(Locale.getDefault().getCountry());
            updated = true;
            success.onConsentInfoUpdateSuccess();
        });
    }

    /** Whether the privacy options form must be offered. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return required ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == NOT_REQUIRED || status == OBTAINED;
    }

    void recordChoice(boolean consent) {
        prefs.edit().putBoolean("obtained", true).putBoolean("consent", consent).apply();
    }
}
