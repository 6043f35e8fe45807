/*
 * Drives ads and consent the way the native game does, through LDJniHelper, and reads the outcome
 * from NativeGame.callbacks, dialogs, toasts and the metadata preferences. waitFor lets real and
 * looper time pass so that delayed start-up can happen, while settle only drains work already
 * queued. Tests that skip consent call AdManager.setSdkInitialized(true) first, since banner
 * display and video sound have no effect before that.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

public class AdsTest extends GameTestBase {
    /**
     * Returns null for a key that was never written, which is how a test sees that consent has not
     * been recorded yet.
     */
    private String unityMetadata(String key) {
        return activity.getSharedPreferences("unity_metadata", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void adsStartAboutFiveSecondsAfterConsentOutsideTheEea() throws Exception {
        LDJniHelper.initializeAds();
        waitFor(300);
        // Under the default US locale no consent form appears, and consent is stored as "false"
        // under privacy.consent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("false", unityMetadata("privacy.consent"));
        assertFalse(LDJniHelper.isPrivacyOptionsRequired());
        // At about 4.3 s the banner still does not show; after 2.5 s more, about 6.8 s in total,
        // it does, so ads start somewhere past five seconds.
        waitFor(4000);
        LDJniHelper.showBannerAd();
        settle();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        waitFor(2500);
        LDJniHelper.showBannerAd();
        settle();
        assertTrue(LDJniHelper.isDisplayingBannerAd());
    }

    @Test
    public void inTheEeaTheConsentFormComesFirst() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        LDJniHelper.initializeAds();
        waitFor(300);
        assertEquals("AlertDialog [\"Privacy\", \"This app uses your data to personalise ads.\", button \"Do not consent\", button \"Consent\"]", dialog());
        // About 5.5 s after the form appeared no video is available, so start-up waits for the
        // answer and not for a timer.
        waitFor(5200);
        LDJniHelper.prepareVideoAds();
        settle();
        assertFalse(LDJniHelper.isVideoAdAvailable());
        press("Consent");
        assertEquals("true", unityMetadata("gdpr.consent"));
        assertTrue(LDJniHelper.isPrivacyOptionsRequired());
        // Six seconds after consent, past the start-up delay, a video ad has loaded.
        waitFor(6000);
        LDJniHelper.prepareVideoAds();
        settle();
        assertTrue(LDJniHelper.isVideoAdAvailable());
    }

    @Test
    public void bannerShowsWhereAskedAndHides() {
        AdManager.setSdkInitialized(true);
        LDJniHelper.showBannerAd(120f);
        settle();
        int height = AdManager.getInstance().getBannerAdSize().getHeightInPixels(activity);
        // A banner at a 120 px top reports that top and its own pixel height, then the will-show
        // notice.
        assertEquals(Arrays.asList("setBannerAdHeightInternal(120.0, " + (float) height + ")", "postWillShowBannerAdNotification()"), NativeGame.callbacks);
        View container = activity.findViewById(AdManager.getInstance().bannerContainerId);
        assertEquals(120, container.getPaddingTop());
        assertTrue(LDJniHelper.isDisplayingBannerAd());
        LDJniHelper.dismissBannerAd();
        settle();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        assertEquals("postWillDismissBannerAdNotification()", NativeGame.callbacks.get(2));
        NativeGame.callbacks.clear();
        LDJniHelper.showBannerAdOnBottom();
        settle();
        // Bottom placement sets the top padding to screen height minus banner height: an 800 px
        // screen and a 50 px banner give 750.
        assertEquals(DeviceUtils.getScreenHeight() - height, container.getPaddingTop());
        // The first show after a dismissal reloads the ad, whose load reports again.
        String bottom = "setBannerAdHeightInternal(" + (float) (DeviceUtils.getScreenHeight() - height) + ", " + (float) height + ")";
        assertEquals(Arrays.asList(bottom, "postWillShowBannerAdNotification()", bottom, "postWillShowBannerAdNotification()"), NativeGame.callbacks);
        LDJniHelper.showBannerAd(10f, 30f);
        LDJniHelper.showBannerAd();
        settle();
        // The no-argument call after showBannerAd(10f, 30f) puts the banner back at the top with
        // padding 0, so the last call wins.
        assertEquals(0, container.getPaddingTop());
        assertTrue(LDJniHelper.isDisplayingBannerAd());
    }

    @Test
    public void interstitialShowsOnceLoadedAndLoadsTheNext() {
        AdManager.setSdkInitialized(true);
        // The first show finds nothing loaded and returns false, but it starts a load that settle
        // completes.
        assertFalse(LDJniHelper.showInterstitialAd());
        settle();
        assertTrue(AdManager.getInstance().isInterstitialReady());
        assertTrue(LDJniHelper.showInterstitialAd());
        settle();
        assertFalse(AdManager.getInstance().isInterstitialReady());
        assertEquals("Dialog [\"Interstitial ad ca-app-pub-0000000000000000/2222222222\", button \"Close\"]", dialog());
        // Closing the interstitial loads the next one at once.
        press("Close");
        assertTrue(AdManager.getInstance().isInterstitialReady());
    }

    @Test
    public void rewardedVideoCompletesOnlyWhenWatchedToTheEnd() {
        AdManager.setSdkInitialized(true);
        LDJniHelper.prepareVideoAds();
        settle();
        assertEquals(Arrays.asList("videoAdsDidCache(5)"), NativeGame.callbacks);
        assertTrue(LDJniHelper.showVideoAd());
        settle();
        // Ten seconds of looper time let the ad run to its end, which adds videoAdsCompleted; the
        // second ad is closed at once and does not add it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        press("Close");
        assertEquals(Arrays.asList("videoAdsDidCache(5)", "videoAdsDidShow(5)", "videoAdsCompleted(5)", "videoAdsDidDismiss(5)"), NativeGame.callbacks);
        assertFalse(LDJniHelper.isVideoAdAvailable());
        NativeGame.callbacks.clear();
        LDJniHelper.prepareVideoAds();
        settle();
        LDJniHelper.showVideoAd();
        settle();
        press("Close");
        assertEquals(Arrays.asList("videoAdsDidCache(5)", "videoAdsDidShow(5)", "videoAdsDidDismiss(5)"), NativeGame.callbacks);
    }

    @Test
    public void videoSoundFollowsTheGameOnceAdsStarted() {
        LDJniHelper.setVideoAdsSoundEnable(false);
        settle();
        // Before SDK start-up the sound setting leaves the app volume at 1.0.
        assertEquals(1.0f, MobileAds.getAppVolume(), 0f);
        AdManager.setSdkInitialized(true);
        LDJniHelper.setVideoAdsSoundEnable(false);
        settle();
        assertEquals(0.0f, MobileAds.getAppVolume(), 0f);
        LDJniHelper.setVideoAdsSoundEnable(true);
        settle();
        assertEquals(1.0f, MobileAds.getAppVolume(), 0f);
    }

    @Test
    public void privacyOptionsFormShowsOnceWhenRequired() {
        LDJniHelper.showPrivacyOptionsForm();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        Locale.setDefault(Locale.GERMANY);
        // A German locale makes consent required; sendGDPRResult before the user answers stores
        // nothing.
        ConsentManager.getInstance().requestUpdate(null);
        settle();
        LDJniHelper.sendGDPRResult(true);
        settle();
        assertNull(unityMetadata("gdpr.consent"));
        press("Consent");
        LDJniHelper.sendGDPRResult(true);
        settle();
        assertEquals("true", unityMetadata("gdpr.consent"));
        LDJniHelper.showPrivacyOptionsForm();
        LDJniHelper.showPrivacyOptionsForm();
        settle();
        // Two dialogs in all, the consent form and one options form, so the second back-to-back
        // call opens nothing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        press("Do not consent");
        assertEquals("false", unityMetadata("gdpr.consent"));
        activity.finish();
        LDJniHelper.showPrivacyOptionsForm();
        settle();
        // With the activity finished, the form cannot be shown and a toast says so.
        assertEquals("Privacy settings could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
