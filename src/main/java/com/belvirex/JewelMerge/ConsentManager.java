package com.belvirex.JewelMerge;

import android.app.Activity;

import consent.ConsentForm;
import consent.ConsentFormError;
import w2.c_2;
import w2.d_2;
import w2.f_2;

/**
 * Singleton wrapper around the consent information and consent form. It is created on first use
 * from JewelMerge.sharedInstance(), so the activity must exist before the first getInstance call.
 */
public class ConsentManager {
    /**
     * Stays 0 until the first successful requestUpdate records the status.
     */
    private int savedStatus = 0;
    private final c_2 consentInformation;

    private static ConsentManager instance;

    private ConsentManager() {
        consentInformation = f_2.a(JewelMerge.sharedInstance());
    }

    private void onInfoUpdated(ConsentCallback callback) {
        // The status is stored before the form loads, so getSavedStatus gives the value from
        // before any form interaction.
        savedStatus = ConsentManager.getInstance().getConsentStatus();
        ConsentManager.getInstance().loadConsentForm(callback);
    }

    private static void dispatchResult(ConsentCallback callback, ConsentFormError consentError) {
        if(callback != null) {
            callback.onResult(consentError);
        }
    }
    /**
     * The callback may fire twice: first with the error, then with null if ads can still be
     * requested. With no error and no ad permission it never fires, so callers must handle both
     * cases.
     */
    private static void notifyFormResult(ConsentCallback callback, ConsentFormError consentError) {
        if (consentError != null && callback != null) {
            callback.onResult(consentError);
        }

        // Form dismissed, can request ads if possible
        if (ConsentManager.getInstance().canRequestAds()) {
            if (callback != null) callback.onResult(null);
        }
    }

    private void loadConsentForm(ConsentCallback callback) {
        f_2.b(JewelMerge.sharedInstance(), consentError -> notifyFormResult(callback, consentError));
    }

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.d();
    }

    /**
     * On success the status is saved and the form is loaded. On failure only the error is passed
     * on, and no form is loaded.
     */
    public void requestUpdate(ConsentCallback callback) {
        d_2 params = new d_2.a_2().a();
        consentInformation.b(JewelMerge.sharedInstance(), params,
                () -> this.onInfoUpdated(callback),
                consentError -> dispatchResult(callback,consentError));
    }

    public int getConsentStatus() {
        return consentInformation.a();
    }

    public int getSavedStatus() {
        return savedStatus;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.c() == c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptions(Activity context, ConsentForm.ConsentFormCallback callback) {
        f_2.c(context, callback);
    }

    public interface ConsentCallback {
        void onResult(ConsentFormError error);
    }
}
