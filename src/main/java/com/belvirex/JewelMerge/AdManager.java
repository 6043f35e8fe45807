/*
 * Wraps the Google Mobile Ads SDK for the JewelMerge activity behind a lazily created shared
 * instance. A consent update runs on a background thread and leads, through a one-shot five-second
 * timer, to reading the ad unit IDs from LDJniHelper and initializing the SDK. Until the SDK's
 * completion listener sets sdkInitialized, every ad load and show method returns early. Banner,
 * interstitial and rewarded ads each keep loading and ready flags that the SDK callbacks update
 * through the static package-level setters. Results go back to native code as LDJniHelper calls
 * posted with runOnGLThread, and consent choices are also written as Unity Ads metadata.
 */
package com.belvirex.JewelMerge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.unity3d.ads.metadata.MetaData;

import java.util.Timer;
import java.util.TimerTask;

public class AdManager {
    /**
     * Set once and never cleared in this class, so only the first startDelayedInit call in the
     * process schedules the timer.
     */
    private static boolean delayedInitScheduled = false;
    /**
     * Cleared by initMobileAds on API 19 and 20; while false, showBannerAt returns before building
     * any banner view.
     */
    private static boolean bannerEnabled = true;
    private static AdManager instance = null;
    /**
     * False for the device models listed in DeviceUtils.isDeviceSupported; the banner view is then
     * given a software layer.
     */
    private static boolean allowHardwareLayer = true;
    /**
     * Consent callback created once by initAdsAsync and passed to ConsentManager.requestUpdate.
     */
    private static ConsentManager.ConsentCallback pendingCallback = null;
    /**
     * True while the privacy options form is open, so showPrivacySettings cannot open a second
     * one; the form's dismiss listener clears it.
     */
    private static boolean privacyRequested = false;
    /**
     * Set only by the MobileAds completion listener, so it stays false if initialize throws or
     * never completes.
     */
    private static boolean sdkInitialized = false;
    /**
     * Ad unit IDs filled by initMobileAds; the getters below fetch any that are still null on
     * first use.
     */
    private static String videoId = null;
    private static String interstitialId = null;
    private static String bannerId = null;
    private static String appId = null;
    private InterstitialAd interstitialAd = null;
    private boolean interstitialReady = false;
    private boolean interstitialLoading = false;
    private AdView bannerView = null;
    /**
     * Starts true; showBannerAt clears it and hideBanner sets it. The banner load listener marks
     * the banner visible and notifies native code only while it is false, so a load that finishes
     * after hideBanner stays hidden.
     */
    private boolean bannerDismissed = true;
    private boolean bannerVisible = false;
    private boolean bannerReady = false;
    /**
     * Forces one loadAd on the first showBannerAt after the view is created or after each
     * hideBanner, even if a banner has already loaded.
     */
    private boolean bannerFirstLoad = true;
    /**
     * The x and y offsets passed to the last showBannerAt, in pixels, not the banner's own
     * dimensions.
     */
    private Point bannerSize = new Point(0, 0);
    private Point lastBannerSize = new Point(0, 0);
    /**
     * View id given to the banner's LinearLayout container so later calls can find it with
     * findViewById.
     */
    int bannerContainerId = 1000;
    private RewardedAd rewardedAd;
    private boolean rewardedLoading = false;
    private boolean rewardedReady = false;
    /**
     * The reward and dismiss callbacks can arrive in either order: rewardEarned records the reward
     * and rewardCompletionPending records that the ad was already dismissed, so whichever callback
     * comes second reports completion, and it does so once.
     */
    private boolean rewardEarned = false;
    private boolean rewardCompletionPending = false;
    /**
     * Like delayedInitScheduled, these are set once and never cleared: initRequested guards
     * initAdsAsync and configured guards initMobileAds.
     */
    private static boolean initRequested = false;
    private static boolean configured = false;
    /**
     * Placement number passed with every rewarded-ad event sent to LDJniHelper.
     */
    public static int videoAdPlacement = 5;

    /**
     * Starts ad setup; the initRequested guard turns every later call into a no-op.
     */
    public static void initAdsAsync() {
        if (initRequested) {
            return;
        }
        initRequested = true;
        // Runs the consent update on a new thread. It then schedules SDK init right away if ads
        // can already be requested, or the callback schedules it once the consent result arrives.
        Thread initThread = new Thread(new Runnable(){

            @Override
            public void run() {
                if (AdManager.getConsentCallback() == null) {
                    AdManager.setConsentCallback(new ConsentManager.ConsentCallback(){

                        @Override
                        public void onResult(FormError error) {
                            // A consent form error still schedules initialization.
                            if (error != null) {
                                AdManager.scheduleDelayedInit(AdManager.getInstance());
                                return;
                            }
                            // When ads may be requested, the callback writes consent metadata
                            // through setGdprConsent(true) and denyPrivacyConsent before
                            // scheduling. If there is no error and ads cannot be requested,
                            // nothing is scheduled.
                            if (ConsentManager.getInstance().canRequestAds()) {
                                AdManager.getInstance().setGdprConsent(true);
                                AdManager.denyPrivacyConsent();
                                AdManager.scheduleDelayedInit(AdManager.getInstance());
                            }
                        }
                    });
                }
                // The callback and the check below may both call scheduleDelayedInit; the guard in
                // startDelayedInit keeps it to one timer.
                ConsentManager.getInstance().requestUpdate(AdManager.getConsentCallback());
                if (ConsentManager.getInstance().canRequestAds()) {
                    AdManager.scheduleDelayedInit(AdManager.getInstance());
                }
            }
        });
        initThread.start();
    }

    /**
     * Reached from the Timer thread set up by startDelayedInit. It marks configured before the SDK
     * finishes, so between this call and the completion listener the class is configured but every
     * ad call still returns early.
     */
    public static void initMobileAds() {
        if (configured) {
            return;
        }
        allowHardwareLayer = DeviceUtils.isDeviceSupported();
        // API 19 and 20 get no banner ads.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            bannerEnabled = false;
        }
        configured = true;
        appId = LDJniHelper.getDefaultAdmobAppID();
        bannerId = LDJniHelper.getDefaultAdmobBannerID();
        interstitialId = LDJniHelper.getDefaultAdmobInterstitialID();
        videoId = LDJniHelper.getDefaultAdmobVideoID();
        // An exception from initialize is swallowed, which leaves sdkInitialized false and every
        // ad call a no-op.
        try {
            MobileAds.initialize(JewelMerge.sharedInstance(), new OnInitializationCompleteListener(){

                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdManager.setSdkInitialized(true);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Writes Unity Ads "privacy.consent" as false only when ConsentManager reports that privacy
     * options are not required; otherwise it does nothing.
     */
    public static void denyPrivacyConsent() {
        ConsentManager consentManager = ConsentManager.getInstance();
        if (consentManager.isPrivacyOptionsRequired()) {
            return;
        }
        MetaData adMetadata = new MetaData(JewelMerge.sharedInstance());
        adMetadata.set("privacy.consent", false);
        adMetadata.commit();
    }

    /**
     * Sets ad audio to full or zero volume; ignored before the SDK has initialized.
     */
    public static void setAppVolumeEnabled(boolean enabled) {
        if (!sdkInitialized) {
            return;
        }
        if (enabled) {
            MobileAds.setAppVolume(1.0f);
        } else {
            MobileAds.setAppVolume(0.0f);
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Static accessors that let the anonymous SDK callbacks read and write this instance's fields.
     */
    static boolean isBannerDismissed(AdManager adManager) {
        return adManager.bannerDismissed;
    }

    static Point getBannerSize(AdManager adManager) {
        return adManager.bannerSize;
    }

    static boolean isRewardCompletionPending(AdManager adManager) {
        return adManager.rewardCompletionPending;
    }

    static boolean isRewardEarned(AdManager adManager) {
        return adManager.rewardEarned;
    }

    static void setBannerVisible(AdManager adManager, boolean visible) {
        adManager.bannerVisible = visible;
    }

    static void setBannerReady(AdManager adManager, boolean ready) {
        adManager.bannerReady = ready;
    }

    static void setInterstitialAd(AdManager adManager, InterstitialAd interstitialAd) {
        adManager.interstitialAd = interstitialAd;
    }

    static void setInterstitialReady(AdManager adManager, boolean ready) {
        adManager.interstitialReady = ready;
    }

    static void setInterstitialLoading(AdManager adManager, boolean loading) {
        adManager.interstitialLoading = loading;
    }

    static void setRewardedLoading(AdManager adManager, boolean loading) {
        adManager.rewardedLoading = loading;
    }

    static void setRewardedReady(AdManager adManager, boolean ready) {
        adManager.rewardedReady = ready;
    }

    static void setRewardCompletionPending(AdManager adManager, boolean pending) {
        adManager.rewardCompletionPending = pending;
    }

    static void setRewardEarned(AdManager adManager, boolean earned) {
        adManager.rewardEarned = earned;
    }

    static void setRewardedAd(AdManager adManager, RewardedAd rewardedAd) {
        adManager.rewardedAd = rewardedAd;
    }

    /**
     * Lets the static consent code start the instance's timer.
     */
    static void scheduleDelayedInit(AdManager adManager) {
        adManager.startDelayedInit();
    }

    static ConsentManager.ConsentCallback getConsentCallback() {
        return pendingCallback;
    }

    static void setConsentCallback(ConsentManager.ConsentCallback consentCallback) {
        pendingCallback = consentCallback;
    }

    static void setPrivacyRequested(boolean requested) {
        privacyRequested = requested;
    }

    static void setSdkInitialized(boolean initialized) {
        sdkInitialized = initialized;
    }

    /**
     * Schedules initMobileAds 5000 ms later on a new Timer, which the task cancels after it runs
     * so the timer thread ends.
     */
    private void startDelayedInit() {
        if (delayedInitScheduled) {
            return;
        }
        delayedInitScheduled = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                AdManager.initMobileAds();
                timer.cancel();
            }
        }, 5000L);
    }

    public boolean isBannerVisible() {
        return this.bannerVisible;
    }

    public boolean isRewardedReady() {
        return this.rewardedReady;
    }

    /**
     * Destroys the banner view and drops the rewarded ad with their flags; interstitial state and
     * the banner's container layout are left in place.
     */
    public void destroyAds(Context context) {
        if (this.bannerView != null) {
            this.bannerView.destroy();
            this.bannerView = null;
            this.bannerReady = false;
            this.bannerVisible = false;
        }
        if (this.rewardedAd != null) {
            this.rewardedAd = null;
            this.rewardedReady = false;
            this.rewardedLoading = false;
        }
    }

    /**
     * Pause and resume only forward to an existing banner view, and any exception is ignored.
     */
    public void pauseBanner(Context context) {
        try {
            if (this.bannerView != null) {
                this.bannerView.pause();
            }
        } catch (Exception exception) {
        }
    }

    public void resumeBanner(Context context) {
        try {
            if (this.bannerView != null) {
                this.bannerView.resume();
            }
        } catch (Exception exception) {
        }
    }

    public void requestInterstitial() {
        this.loadInterstitial();
    }

    /**
     * Starts at most one load at a time, and none while a loaded ad is waiting to be shown.
     */
    public void loadInterstitial() {
        try {
            if (!sdkInitialized) {
                return;
            }
            if (this.interstitialReady) {
                return;
            }
            if (this.interstitialLoading) {
                return;
            }
            // Set before the asynchronous load; both callbacks clear it, so a later call can retry
            // after a failure.
            this.interstitialLoading = true;
            String interstitialId = this.getInterstitialId();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(JewelMerge.sharedInstance(), interstitialId, adRequest, new InterstitialAdLoadCallback(){

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AdManager.setInterstitialAd(AdManager.this, interstitialAd);
                    AdManager.setInterstitialReady(AdManager.this, true);
                    AdManager.setInterstitialLoading(AdManager.this, false);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    AdManager.setInterstitialAd(AdManager.this, null);
                    AdManager.setInterstitialReady(AdManager.this, false);
                    AdManager.setInterstitialLoading(AdManager.this, false);
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Unlike loadInterstitial, this starts a new load even while an ad is ready, as long as no
     * load is in progress.
     */
    public boolean loadRewardedAd() {
        if (!sdkInitialized) {
            return false;
        }
        try {
            if (!configured) {
                AdManager.initAdsAsync();
            }
            if (this.rewardedLoading) {
                return false;
            }
            this.rewardedLoading = true;
            String videoId = this.getVideoId();
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(JewelMerge.sharedInstance(), videoId, adRequest, new RewardedAdLoadCallback(){

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    AdManager.setRewardedAd(AdManager.this, rewardedAd);
                    AdManager.setRewardedLoading(AdManager.this, false);
                    AdManager.setRewardedReady(AdManager.this, true);
                    // Native code learns of a cached video on the GL thread.
                    JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                        @Override
                        public void run() {
                            LDJniHelper.videoAdsDidCache(videoAdPlacement);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    AdManager.setRewardedAd(AdManager.this, null);
                    AdManager.setRewardedLoading(AdManager.this, false);
                    AdManager.setRewardedReady(AdManager.this, false);
                }
            });
            // Reads the fields right after starting the load, so the result is true only when an
            // ad from an earlier load is held and marked ready.
            if (this.rewardedAd == null) {
                return false;
            }
            if (this.rewardedReady) {
                return true;
            }
            return false;
        } catch (Exception exception) {
            // Clears the loading flag so that an exception while starting the load does not block
            // later loads.
            this.rewardedLoading = false;
            return false;
        }
    }

    /**
     * Returns early when the saved status equals the current one and consent is true, or when
     * privacy options are not required. Past both checks it writes the argument as Unity Ads
     * "gdpr.consent".
     */
    public void setGdprConsent(boolean consent) {
        ConsentManager consentManager = ConsentManager.getInstance();
        if (consentManager.getSavedStatus() == consentManager.getConsentStatus() && consent) {
            return;
        }
        if (!consentManager.isPrivacyOptionsRequired()) {
            return;
        }
        MetaData adMetadata = new MetaData(JewelMerge.sharedInstance());
        adMetadata.set("gdpr.consent", consent);
        adMetadata.commit();
    }

    public void showBanner() {
        this.showBannerAtOffset(0.0f);
    }

    public void showBannerAtOffset(float y) {
        this.showBannerAt(0.0f, y);
    }

    /**
     * x is the x offset and y the top padding, in pixels, of a full-screen vertical container
     * that holds the banner. The view and its container are built on the first call, and later
     * calls only move the container.
     */
    public void showBannerAt(float x, float y) {
        if (!sdkInitialized) {
            return;
        }
        if (!bannerEnabled) {
            return;
        }
        JewelMerge activity = JewelMerge.sharedInstance();
        try {
            if (this.bannerView == null) {
                // First call: builds a full-screen vertical container whose top padding places the
                // banner, then adds the AdView to it.
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setId(this.bannerContainerId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(0, (int)y, 0, 0);
                activity.addContentView(linearLayout, layoutParams);
                this.bannerView = new AdView(activity);
                this.bannerView.setAdUnitId(this.getBannerId());
                this.bannerView.setAdSize(this.getBannerAdSize());
                // Keeps focus from reaching the ad's child views.
                this.bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.bannerView.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        AdManager.setBannerReady(AdManager.this, true);
                        try {
                            float bannerHeightActual = AdManager.getInstance().getBannerAdSize().getHeightInPixels(JewelMerge.sharedInstance());
                            // Reports the last requested y offset and the adaptive banner height
                            // in pixels to native code.
                            LDJniHelper.setBannerAdHeightInternal(AdManager.getBannerSize(AdManager.this).y, bannerHeightActual);
                            if (!AdManager.isBannerDismissed(AdManager.this)) {
                                AdManager.setBannerVisible(AdManager.this, true);
                                JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        LDJniHelper.postWillShowBannerAdNotification();
                                    }
                                });
                            }
                        } catch (Exception exception) {
                        }
                    }
                });
                this.bannerView.setBackgroundColor(Color.TRANSPARENT);
                if (!allowHardwareLayer) {
                    this.bannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                linearLayout.addView(this.bannerView);
            } else {
                // Later calls only move the banner by changing the container's top padding.
                LinearLayout linearLayout = activity.findViewById(this.bannerContainerId);
                if (linearLayout != null) {
                    linearLayout.setPadding(0, (int)y, 0, 0);
                }
            }
            this.bannerView.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
        }
        // Cleared even if building the view threw, so a later onAdLoaded can still show the
        // banner.
        this.bannerDismissed = false;
        // A banner that has already loaded is shown at once. The height update goes out only when
        // y differs from the previous offset: moving from 0 to 1800 sends it, and a repeat call at
        // 1800 does not.
        if (this.bannerReady) {
            this.bannerVisible = true;
            if (this.bannerSize.y != y) {
                float bannerHeightActual = this.getBannerAdSize().getHeightInPixels(JewelMerge.sharedInstance());
                LDJniHelper.setBannerAdHeightInternal(y, bannerHeightActual);
            }
            JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                @Override
                public void run() {
                    LDJniHelper.postWillShowBannerAdNotification();
                }
            });
        }
        try {
            // Written after the comparison above, so that comparison sees the previous offset.
            this.bannerSize = new Point((int)x, (int)y);
            this.lastBannerSize = new Point((int)x, (int)y);
            // A new ad is requested when none has loaded yet, or on the first show after creation
            // or hideBanner; repeated shows of a loaded banner only move it.
            if (!this.bannerReady || this.bannerFirstLoad) {
                this.bannerFirstLoad = false;
                AdRequest adRequest = new AdRequest.Builder().build();
                this.bannerView.loadAd(adRequest);
            }
        } catch (Exception exception) {
        }
    }

    public void showBannerAtBottom() {
        if (!sdkInitialized) {
            return;
        }
        try {
            // The offset is the screen height minus the adaptive banner height; for example, a
            // 2400 px screen and a 150 px banner put the banner's top at 2250.
            this.showBannerAtOffset(DeviceUtils.getScreenHeight() - this.getBannerAdSize().getHeightInPixels(JewelMerge.sharedInstance()));
        } catch (Exception exception) {
        }
    }

    /**
     * Returns true only when a loaded ad is handed to show; otherwise it starts a load and returns
     * false.
     */
    public boolean showInterstitialAd() {
        try {
            if (!sdkInitialized) {
                return false;
            }
            if (this.interstitialAd != null && this.interstitialReady) {
                // Cleared before showing so that a second call cannot show the same ad again.
                this.interstitialReady = false;
                this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Each outcome drops the shown ad, but only a normal dismissal preloads
                        // the next interstitial.
                        AdManager.setInterstitialAd(AdManager.this, null);
                        AdManager.setInterstitialReady(AdManager.this, false);
                        AdManager.setInterstitialLoading(AdManager.this, false);
                        AdManager.getInstance().loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager.setInterstitialAd(AdManager.this, null);
                        AdManager.setInterstitialReady(AdManager.this, false);
                        AdManager.setInterstitialLoading(AdManager.this, false);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdManager.setInterstitialAd(AdManager.this, null);
                        AdManager.setInterstitialReady(AdManager.this, false);
                        AdManager.setInterstitialLoading(AdManager.this, false);
                    }
                });
                this.interstitialAd.show(JewelMerge.sharedInstance());
                return true;
            }
            this.loadInterstitial();
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Opens the privacy options form only when ConsentManager requires it and the form is not
     * already open.
     */
    public void showPrivacySettings() {
        ConsentManager consentManager = ConsentManager.getInstance();
        if (!consentManager.isPrivacyOptionsRequired()) {
            return;
        }
        if (privacyRequested) {
            return;
        }
        privacyRequested = true;
        consentManager.showPrivacyOptions(JewelMerge.sharedInstance(), new ConsentForm.OnConsentFormDismissedListener(){

            @Override
            public void onConsentFormDismissed(FormError formError) {
                AdManager.setPrivacyRequested(false);
                if (formError != null) {
                    // A form error shows a localized failure toast; a clean dismissal calls
                    // setGdprConsent(false), which, because consent is false, skips the first
                    // early return.
                    Toast.makeText(JewelMerge.sharedInstance(), LDJniHelper.getLocalizedString("PrivacySettings_Failed", "Text/GameText.plist"), Toast.LENGTH_SHORT).show();
                } else {
                    AdManager.getInstance().setGdprConsent(false);
                }
            }
        });
    }

    /**
     * Returns false in every path, even when an ad is shown; outcomes reach native code only
     * through the LDJniHelper calls in the callbacks below.
     */
    public boolean showRewardedAd() {
        try {
            if (!sdkInitialized) {
                return false;
            }
            if (this.rewardedAd != null && this.rewardedReady) {
                // Clears any pending flag left by an earlier show before pairing this show's
                // reward and dismiss callbacks.
                this.rewardCompletionPending = false;
                this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            // Marks the dismissal first. If the reward has already arrived,
                            // completion and dismissal are reported together; otherwise only
                            // dismissal is reported here, and the reward listener reports
                            // completion if the reward comes later.
                            AdManager.setRewardCompletionPending(AdManager.this, true);
                            AdManager.setRewardedReady(AdManager.this, false);
                            AdManager.setRewardedAd(AdManager.this, null);
                            if (AdManager.isRewardEarned(AdManager.this)) {
                                AdManager.setRewardEarned(AdManager.this, false);
                                AdManager.setRewardCompletionPending(AdManager.this, false);
                                JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        LDJniHelper.videoAdsCompleted(videoAdPlacement);
                                        LDJniHelper.videoAdsDidDismiss(videoAdPlacement);
                                    }
                                });
                            } else {
                                JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        LDJniHelper.videoAdsDidDismiss(videoAdPlacement);
                                    }
                                });
                            }
                        } catch (Exception exception) {
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show reports a dismissal without completion and clears every
                        // rewarded flag.
                        AdManager.setRewardedLoading(AdManager.this, false);
                        AdManager.setRewardEarned(AdManager.this, false);
                        AdManager.setRewardedReady(AdManager.this, false);
                        AdManager.setRewardedAd(AdManager.this, null);
                        JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                            @Override
                            public void run() {
                                LDJniHelper.videoAdsDidDismiss(videoAdPlacement);
                            }
                        });
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                            @Override
                            public void run() {
                                LDJniHelper.videoAdsDidShow(videoAdPlacement);
                            }
                        });
                    }
                });
                this.rewardedAd.show(JewelMerge.sharedInstance(), new OnUserEarnedRewardListener(){

                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Completion is reported here only when dismissal came first; otherwise
                        // the dismiss callback reports it and resets the flags.
                        AdManager.setRewardEarned(AdManager.this, true);
                        if (AdManager.isRewardCompletionPending(AdManager.this)) {
                            JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

                                @Override
                                public void run() {
                                    LDJniHelper.videoAdsCompleted(videoAdPlacement);
                                }
                            });
                            AdManager.setRewardedReady(AdManager.this, false);
                            AdManager.setRewardEarned(AdManager.this, false);
                            AdManager.setRewardCompletionPending(AdManager.this, false);
                        }
                    }
                });
            }
        } catch (Exception exception) {
        }
        return false;
    }

    public boolean isInterstitialReady() {
        return this.interstitialReady;
    }

    /**
     * Sets bannerFirstLoad so that the next show requests a fresh ad. The dismiss notification is
     * posted even when no banner view exists.
     */
    public void hideBanner() {
        if (!sdkInitialized) {
            return;
        }
        this.bannerVisible = false;
        this.bannerDismissed = true;
        this.bannerFirstLoad = true;
        if (this.bannerView != null) {
            if (!bannerEnabled) {
                LinearLayout linearLayout = JewelMerge.sharedInstance().findViewById(this.bannerContainerId);
                if (linearLayout != null) {
                    linearLayout.setPadding(0, DeviceUtils.getScreenHeight(), 0, 0);
                }
            } else {
                this.bannerView.setVisibility(View.INVISIBLE);
            }
        }
        JewelMerge.sharedInstance().runOnGLThread(new Runnable(){

            @Override
            public void run() {
                LDJniHelper.postWillDismissBannerAdNotification();
            }
        });
    }

    /**
     * These getters fall back to LDJniHelper when initMobileAds has not yet filled the ID.
     */
    public String getBannerId() {
        if (bannerId == null) {
            bannerId = LDJniHelper.getDefaultAdmobBannerID();
        }
        return bannerId;
    }

    public String getInterstitialId() {
        if (interstitialId == null) {
            interstitialId = LDJniHelper.getDefaultAdmobInterstitialID();
        }
        return interstitialId;
    }

    public String getVideoId() {
        if (videoId == null) {
            videoId = LDJniHelper.getDefaultAdmobVideoID();
        }
        return videoId;
    }

    /**
     * Builds an anchored adaptive portrait banner size for the full display width. For example,
     * 1080 px at density 2.75 gives 392 dp, since 392.7 is truncated.
     */
    public AdSize getBannerAdSize() {
        JewelMerge activity = JewelMerge.sharedInstance();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // adaptive banner width is given in dp
        int widthDp = (int)(outMetrics.widthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(JewelMerge.sharedInstance(), widthDp);
    }

}
