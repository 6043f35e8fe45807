/*
 * Robolectric shadows replace the helper's native methods. Getters answer from NativeGame
 * settings, and callbacks are recorded through NativeGame.callback instead of reaching native
 * code.
 */
package com.belvirex.JewelMerge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of LDJniHelper's native methods (see NativeGame).
 */
@Implements(className = "com.belvirex.JewelMerge.LDJniHelper", isInAndroidSdk = false)
public class ShadowLDJniHelper {
    /** The game has no key to give: the purchase signature check stays in force. */
    @Implementation
    protected static String getGooglePlayIABBase64Key() {
        return null;
    }

    @Implementation
    protected static String getDefaultAdmobAppID() {
        return NativeGame.setting("admobAppID");
    }

    @Implementation
    protected static String getDefaultAdmobBannerID() {
        return NativeGame.setting("admobBannerID");
    }

    @Implementation
    protected static String getDefaultAdmobInterstitialID() {
        return NativeGame.setting("admobInterstitialID");
    }

    @Implementation
    protected static String getDefaultAdmobVideoID() {
        return NativeGame.setting("admobVideoID");
    }

    @Implementation
    protected static boolean isConsumableProduct(String productId) {
        return NativeGame.isConsumableProduct(productId);
    }

    @Implementation
    protected static int getCurrentLanguage() {
        return NativeGame.currentLanguage();
    }

    @Implementation
    protected static String getLocalizedString(String key, String file) {
        return NativeGame.localizedString(key, file);
    }

    @Implementation
    protected static void updateAllLocalizedPriceFailed(String error) {
        NativeGame.callback("updateAllLocalizedPriceFailed", error);
    }

    @Implementation
    protected static void didUpdateAllLocalizedPrice(String[] skus, String[] prices) {
        NativeGame.callback("didUpdateAllLocalizedPrice", skus, prices);
    }

    @Implementation
    protected static void didPurchaseProduct(String sku, String transactionID, int purchasedFlag) {
        NativeGame.callback("didPurchaseProduct", sku, transactionID, purchasedFlag);
    }

    @Implementation
    protected static void purchaseProductFailed(String sku, String error, int errorCode) {
        NativeGame.callback("purchaseProductFailed", sku, error, errorCode);
    }

    @Implementation
    protected static void setBannerAdHeightInternal(float width, float height) {
        NativeGame.callback("setBannerAdHeightInternal", width, height);
    }

    @Implementation
    protected static void postWillShowBannerAdNotification() {
        NativeGame.callback("postWillShowBannerAdNotification");
    }

    @Implementation
    protected static void postWillDismissBannerAdNotification() {
        NativeGame.callback("postWillDismissBannerAdNotification");
    }

    @Implementation
    protected static void videoAdsDidCache(int adType) {
        NativeGame.callback("videoAdsDidCache", adType);
    }

    @Implementation
    protected static void videoAdsDidDismiss(int adType) {
        NativeGame.callback("videoAdsDidDismiss", adType);
    }

    @Implementation
    protected static void videoAdsDidShow(int adType) {
        NativeGame.callback("videoAdsDidShow", adType);
    }

    @Implementation
    protected static void videoAdsCompleted(int adType) {
        NativeGame.callback("videoAdsCompleted", adType);
    }

    @Implementation
    protected static void didPressRateButton() {
        NativeGame.callback("didPressRateButton");
    }

    @Implementation
    protected static void didPressRateLaterButton() {
        NativeGame.callback("didPressRateLaterButton");
    }

    @Implementation
    protected static void didSaveImageToAlbum() {
        NativeGame.callback("didSaveImageToAlbum");
    }
}
