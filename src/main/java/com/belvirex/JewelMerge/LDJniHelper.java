/*
 * Gives native game code a flat set of static entry points into the Android side, with native
 * declarations for the calls the native side answers. Most actions are handed to the JewelMerge
 * shared instance's runOnUiThread, which runs them at once on the UI thread and otherwise queues
 * them. From there they go to AdManager, BillingManager or the activity itself. Queries such as
 * locale checks, file copying and ad readiness answer on the calling thread. Results of billing,
 * ads and rating come back through the native methods.
 */
package com.belvirex.JewelMerge;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.billing.BillingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class LDJniHelper {
    public LDJniHelper() {
    }

    /**
     * Readiness is sampled before the show is queued, so the return value reflects the state at
     * call time. The show request is queued whether or not an ad was ready.
     */
    public static boolean showVideoAd() {
        boolean ret = isVideoAdAvailable();
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showRewardedAd();
        });
        return ret;
    }

    /**
     * Takes a path, unlike the native no-argument didSaveImageToAlbum further down; the two are
     * separate overloads.
     */
    public static void didSaveImageToAlbum(final String albumFilePath) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().didSaveImageToAlbum(albumFilePath);
        });
    }

    public static void saveImageToAlbumFailed(final String albumFilePath) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().saveImageToAlbumFailed(albumFilePath);
        });
    }

    public static String getImageAlbumFolderPath() {
        return JewelMerge.sharedInstance().getImageAlbumFolderPath();
    }

    /**
     * True only for language "zh" with country TW, HK or MO. For example zh with CN gives false,
     * and so does any exception.
     */
    public static boolean isTraditionalChineseLanguage() {
        try {
            String key_country = Locale.getDefault().getCountry();
            String key_lang = Locale.getDefault().getLanguage();
            if (key_lang != null && key_lang.equals("zh") && key_country != null) {
                if (key_country.equals("TW")) {
                    return true;
                }
                if (key_country.equals("HK")) {
                    return true;
                }
                if (key_country.equals("MO")) {
                    return true;
                }

            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false only when the default language is "id". Every other language, and any
     * exception, gives true.
     */
    public static boolean isInitiativeInviteRateUs() {
        try {
            String key_lang = Locale.getDefault().getLanguage();
            if (key_lang == null) {
                return true;
            } else if (key_lang.equals("id")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * True only when the native getCurrentLanguage returns 2.
     */
    public static boolean isChinese() {
        return (LDJniHelper.getCurrentLanguage() == 2);
    }

    /**
     * Matches the default locale's two-letter region code against the 27 codes below. A locale
     * with no region gives an empty string, which matches none of them and returns false. So does
     * any exception.
     */
    public static boolean isGDPRCountry() {
        try {
            String key_country = Locale.getDefault().getCountry();
            if (key_country == null) {
                return false;
            }

            if (key_country.equals("FR")) {
                return true;
            }
            if (key_country.equals("DE")) {
                return true;
            }
            if (key_country.equals("IT")) {
                return true;
            }
            if (key_country.equals("NL")) {
                return true;
            }
            if (key_country.equals("LU")) {
                return true;
            }
            if (key_country.equals("BE")) {
                return true;
            }
            if (key_country.equals("DK")) {
                return true;
            }
            if (key_country.equals("IE")) {
                return true;
            }
            if (key_country.equals("GR")) {
                return true;
            }
            if (key_country.equals("PT")) {
                return true;
            }
            if (key_country.equals("ES")) {
                return true;
            }
            if (key_country.equals("AT")) {
                return true;
            }
            if (key_country.equals("SE")) {
                return true;
            }
            if (key_country.equals("FI")) {
                return true;
            }
            if (key_country.equals("MT")) {
                return true;
            }
            if (key_country.equals("CY")) {
                return true;
            }
            if (key_country.equals("PL")) {
                return true;
            }
            if (key_country.equals("HU")) {
                return true;
            }
            if (key_country.equals("SK")) {
                return true;
            }
            if (key_country.equals("CZ")) {
                return true;
            }
            if (key_country.equals("SI")) {
                return true;
            }
            if (key_country.equals("EE")) {
                return true;
            }
            if (key_country.equals("LV")) {
                return true;
            }
            if (key_country.equals("LT")) {
                return true;
            }
            if (key_country.equals("RO")) {
                return true;
            }
            if (key_country.equals("BG")) {
                return true;
            }
            if (key_country.equals("HR")) {
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    public static String getAppName() {
        return JewelMerge.sharedInstance().getAppName();
    }

    public static String getAppVersion() {
        return JewelMerge.sharedInstance().getAppVersion();
    }

    public static String getAppPackageName() {
        return JewelMerge.sharedInstance().getPackageID();
    }

    public static void showAlert(final String title, final String message, final String okButtonTitle) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().showAlert(title, message, okButtonTitle);
        });
    }

    public static void showWaitingScreen(final String spinner_text) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().showWaitingScreen(spinner_text);
        });
    }

    /**
     * The consent flag goes to AdManager on the UI thread; nothing is returned to the caller.
     */
    public static void sendGDPRResult(final boolean consent) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().setGdprConsent(consent);
        });
    }

    public static void dismissWaitingScreen() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().dismissWaitingScreen();
        });
    }

    /**
     * The positive button carries falseButtonTitle and reports rate-later. The negative button
     * carries trueButtonTitle, reports the rate press and then opens the rate URL. Callers must
     * pass the titles in that order.
     */
    public static void showAlertRate(final String messageText, final String trueButtonTitle, final String falseButtonTitle) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            new AlertDialog.Builder(JewelMerge.sharedInstance()).setTitle(JewelMerge.sharedInstance().getAppName()).setMessage(messageText).setPositiveButton(falseButtonTitle, (dialog, whichButton) -> LDJniHelper.didPressRateLaterButton()).setNegativeButton(trueButtonTitle, (dialog, whichButton) -> {
                LDJniHelper.didPressRateButton();
                LDJniHelper.openRateUrl();
            }).create().show();
        });
    }

    /**
     * Both arrays go to BillingManager unchanged. Prices come back through
     * didUpdateAllLocalizedPrice or updateAllLocalizedPriceFailed.
     */
    public static void requestLocalizedPrice(final String[] skus, final String[] productIdentifiers) {
        JewelMerge.sharedInstance().runOnUiThread(() -> BillingManager.getInstance().queryInAppDetails(skus, productIdentifiers));
    }

    /**
     * The outcome arrives later through didPurchaseProduct or purchaseProductFailed, not as a
     * return value.
     */
    public static void purchaseProduct(final String productID, final boolean isVideoEnable) {
        JewelMerge.sharedInstance().runOnUiThread(() -> BillingManager.getInstance().launchPurchaseFlow(productID, isVideoEnable));
    }

    /**
     * The boolean from delete is ignored and exceptions are swallowed, so a failed delete is
     * silent.
     */
    public static void deleteFile(final String filePath) {
        try {
            File f = new File(filePath);
            f.delete();
        } catch (Exception e) {
        }
    }

    public static void restorePurchased() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            BillingManager.getInstance().restorePurchases();
        });
    }

    public static void checkUpdate() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    /**
     * Returns false if the source is missing, is not a regular file, cannot be read, or any step
     * throws. It returns true only after the whole copy has been written.
     */
    public static boolean keyedArchiverCopyFile(String src, String dst) {
        try {
            File sFile = new File(src);
            File dFile = new File(dst);
            if (!sFile.exists()) {
                return false;
            } else if (!sFile.isFile()) {
                return false;
            } else if (!sFile.canRead()) {
                return false;
            } else {
                // The result of this delete is ignored. If it fails, FileOutputStream still opens
                // the existing file and truncates it.
                if (dFile.exists()) {
                    dFile.delete();
                }

                // The copy goes byte for byte, and both streams are closed however it ends.
                try (InputStream in = new FileInputStream(sFile);
                     OutputStream out = new FileOutputStream(dFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file, which ends the loop. With a 1024-byte buffer it
                    // never returns 0.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static int getChannel() {
        return 21;
    }

    /**
     * Goes to a static AdManager method. Reading the setting back uses the native
     * isVideoAdsSoundEnable, not AdManager.
     */
    public static void setVideoAdsSoundEnable(boolean enable) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.setAppVolumeEnabled(enable);
        });
    }

    /**
     * These native getters supply flags, identifiers and keys from the native side; nothing in
     * this class caches them.
     */
    public static native boolean isVideoAdsSoundEnable();

    public static native boolean isVungleEnable();

    public static void showInHouseAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    public static native boolean isChartboostEnable();

    public static native String getYouMiAppID();

    public static native String getYouMiAppSecret();

    public static native String getGooglePlayIABBase64Key();

    public static native String getLiMeiWallUnitID();

    public static native String getDefaultAdmobAppID();

    public static native String getDefaultAdmobBannerID();

    public static native String getDefaultAdmobInterstitialID();

    public static native String getDefaultAdmobVideoID();

    public static native String getFacebookAdInterstitialID();

    public static native String getFacebookAdVideoID();

    public static native String getUnityAppID();

    public static native String getVungleAppID();

    public static native String getVunglePlacementID();

    public static native String getTapjoyAppID();

    public static native String getTapjoyAppSecret();

    public static native String getWapsAppID();

    public static native String getChartboostAppID();

    public static native String getChartboostAppSecret();

    public static native int getInterstitialPriority();

    public static native boolean isConsumableProduct(String productId);

    public static native String getGooglePlayIABPaySecretKey();

    public static native boolean isIAPUseSystemUI();

    /**
     * isChinese compares this value against 2.
     */
    public static native int getCurrentLanguage();

    public static native String getLocalizedString(String key, String fallback);

    public static void umengReportEvent(String key) {

    }

    /**
     * Any exception from AdManager counts as not ready, so showVideoAd then returns false.
     */
    public static boolean isVideoAdAvailable() {
        try {
            return AdManager.getInstance().isRewardedReady();
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Unlike most entry points, this calls AdManager directly on the calling thread rather than
     * through runOnUiThread.
     */
    public static void initializeAds() {
        AdManager.initAdsAsync();
    }

    /**
     * These native methods carry billing results back to the native side.
     */
    public static native void updateAllLocalizedPriceFailed(final String error);

    public static native void didUpdateAllLocalizedPrice(final String[] skus, final String[] prices);

    public static native void didPurchaseProduct(final String sku, final String transactionID, final int purchasedFlag);

    public static native void purchaseProductFailed(final String sku, final String error, final int errorCode);

    public static native void checkSubscriptionExpired(String[] activeSubscribeSkus);

    public static void openUrl(final String urlString) {
        JewelMerge.sharedInstance().runOnUiThread(() ->  JewelMerge.sharedInstance().openUrl(urlString));
    }

    public static void openAppStore(final String app_id) {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().openAppStore(app_id));
    }

    public static void openRateUrl() {
        JewelMerge.sharedInstance().runOnUiThread(() ->  JewelMerge.sharedInstance().openRateUrl());
    }

    public static void openSupportMail(final String subject, final String body, final String recipient, final String attach_path) {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().openSupportMail(subject, body, recipient, attach_path));
    }

    public static void openGDPRPrivacyPolicyUrl() {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().openGDPRPrivacyPolicyUrl());
    }

    public static void openGDPRTermsOfServicesUrl() {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().openGDPRTermsOfServicesUrl());
    }

    public static void gameExit() {
        JewelMerge.sharedInstance().runOnUiThread(() ->  JewelMerge.sharedInstance().gameExit());
    }

    public static void scheduleLocalNotification(final double minutesFromNow, final String notification_text) {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().scheduleLocalNotification(minutesFromNow, notification_text));
    }

    public static void cancelAllLocalNotifications() {
        JewelMerge.sharedInstance().runOnUiThread(() -> JewelMerge.sharedInstance().cancelAllLocalNotifications());
    }

    public static void prepareVideoAds() {
        JewelMerge.sharedInstance().runOnUiThread(() -> AdManager.getInstance().loadRewardedAd());
    }

    public static void showBannerAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showBanner();
        });
    }

    public static void showBannerAdOnBottom() {
        JewelMerge.sharedInstance().runOnUiThread(() -> AdManager.getInstance().showBannerAtBottom());
    }

    public static void dismissBannerAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> AdManager.getInstance().hideBanner());
    }

    /**
     * Reads banner state on the calling thread. A show or hide queued just before may not have run
     * yet, so the answer can lag behind the last request.
     */
    public static boolean isDisplayingBannerAd() {
        return AdManager.getInstance().isBannerVisible();
    }

    public static void initInterstitalAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().requestInterstitial();
        });
    }

    /**
     * Same pattern as showVideoAd: the returned readiness is sampled before the show is queued.
     */
    public static boolean showInterstitialAd() {
        boolean ret = AdManager.getInstance().isInterstitialReady();
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showInterstitialAd();
        });
        return ret;
    }

    /**
     * Asks ConsentManager synchronously. The answer depends on a consent info update having
     * completed first.
     */
    public static boolean isPrivacyOptionsRequired() {
        return ConsentManager.getInstance().isPrivacyOptionsRequired();
    }

    /**
     * Goes through AdManager.showPrivacySettings rather than calling
     * ConsentManager.showPrivacyOptions directly.
     */
    public static void showPrivacyOptionsForm() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showPrivacySettings();
        });
    }

    public static void initYouMiWall() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {

        });
    }

    public static void initLiMei() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {

        });
    }

    public static void initTapjoy() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {

        });
    }

    public static void initWapsAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {

        });
    }

    /**
     * Billing setup runs on the UI thread. requestLocalizedPrice and purchaseProduct rely on
     * BillingManager having been set up.
     */
    public static void initIAP() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            BillingManager.getInstance().setUpBillingClient();
        });
    }

    public static void showMoreGamesPage() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            JewelMerge.sharedInstance().openMoreGames();
        });
    }

    public static void showYouMiWall() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    public static void showLiMeiPointWall() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    public static void showTapjoyPointsWall() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    public static void showWapsWall() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    public static void showTapjoyVideoAd() {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
        });
    }

    /**
     * These native methods report ad, wall, banner and rating events back to the native side.
     */
    public static native void didGetYouMiWallPoints(int points);

    public static native void didShowLiMeiPointWall();

    public static native void didGetLiMeiPoints(int points);

    public static native void didGetTapjoyPoints(int points);

    public static native void didGetWapsWallPoints(int points);

    public static native void didShowTapjoyPointWall();

    public static native void didShowTapjoyVideoAd();

    /**
     * Passes the banner's width and height to the native side.
     */
    public static native void setBannerAdHeightInternal(float width, float height);

    public static native void postWillShowBannerAdNotification();

    public static native void postWillDismissBannerAdNotification();

    public static native void videoAdsDidCache(int adType);

    public static native void videoAdsDidDismiss(int adType);

    public static native void videoAdsDidShow(int adType);

    public static native void videoAdsCompleted(int adType);

    public static native void videoAdsPlayFailed(int adType);

    public static native void didPressRateButton();

    public static native void didPressRateLaterButton();

    public static native void didSaveImageToAlbum();

    /**
     * The single-argument overload positions the banner by a vertical offset; the two-argument one
     * below passes both coordinates.
     */
    public static void showBannerAd(final float y) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showBannerAtOffset(y);
        });
    }

    public static void showBannerAd(final float x, final float y) {
        JewelMerge.sharedInstance().runOnUiThread(() -> {
            AdManager.getInstance().showBannerAt(x, y);
        });
    }


}
