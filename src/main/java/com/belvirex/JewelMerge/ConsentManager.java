/*
 * Runs the User Messaging Platform consent flow through one lazily created instance. requestUpdate
 * asks for fresh consent information. If that succeeds, onInfoUpdated stores the status and then
 * shows the consent form only when the platform requires one, and notifyFormResult reports the
 * outcome. If it fails, dispatchResult passes the error straight to the callback. The other
 * getters read ConsentInformation live.
 */
package com.belvirex.JewelMerge;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    /**
     * Stays 0 until an info update succeeds. It is captured before the form runs, so it can differ
     * from getConsentStatus afterwards.
     */
    private int savedStatus = 0;
    private final ConsentInformation consentInformation;

    private static ConsentManager instance;

    private ConsentManager() {
        consentInformation = UserMessagingPlatform.getConsentInformation(JewelMerge.sharedInstance());
    }

    private void onInfoUpdated(ConsentCallback callback) {
        savedStatus = ConsentManager.getInstance().getConsentStatus();
        ConsentManager.getInstance().loadConsentForm(callback);
    }

    private static void dispatchResult(ConsentCallback callback, FormError consentError) {
        if(callback != null) {
            callback.onResult(consentError);
        }
    }
    /**
     * Runs when the form flow ends, whether or not a form was shown. An error is passed on first.
     * Then, if ads may be requested, the callback also gets null, so one flow can produce two
     * calls. With no error and no ad permission the callback gets no call at all.
     */
    private static void notifyFormResult(ConsentCallback callback, FormError consentError) {
        if (consentError != null && callback != null) {
            callback.onResult(consentError);
        }

        // Form dismissed, can request ads if possible
        if (ConsentManager.getInstance().canRequestAds()) {
            if (callback != null) callback.onResult(null);
        }
    }

    private void loadConsentForm(ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(JewelMerge.sharedInstance(), consentError -> notifyFormResult(callback, consentError));
    }

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestUpdate(ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(JewelMerge.sharedInstance(), params,
                () -> this.onInfoUpdated(callback),
                consentError -> dispatchResult(callback,consentError));
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public int getSavedStatus() {
        return savedStatus;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity context, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(context, callback);
    }

    public interface ConsentCallback {
        void onResult(FormError error);
    }
}
