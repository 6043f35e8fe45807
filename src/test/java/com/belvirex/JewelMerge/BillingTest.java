/*
 * Tests BillingManager as LDJniHelper drives it against the test BillingClient, whose markPaid
 * makes the store report a product as paid; results are read from NativeGame.callbacks and
 * dialogs.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.billing.BillingManager;

public class BillingTest extends GameTestBase {
    private void requestPrices() {
        // Mixes known products, an unknown ID and one subscription, so both price lists are
        // requested at once.
        LDJniHelper.requestLocalizedPrice(new String[]{"gems_small", "no_such_id", "remove_ads"}, new String[]{"vip_weekly"});
        settle();
    }

    @Test
    public void initIapConnectsToTheStore() {
        assertFalse(BillingManager.getInstance().isSubscriptionSupported());
        LDJniHelper.initIAP();
        settle();
        assertTrue(BillingManager.getInstance().isSubscriptionSupported());
    }

    @Test
    public void pricesAreReportedForKnownProducts() {
        requestPrices();
        // The subscription list is reported first, the unknown ID is dropped and the other IDs
        // keep their order.
        assertEquals(Arrays.asList("didUpdateAllLocalizedPrice([vip_weekly], [$1.99])",
                "didUpdateAllLocalizedPrice([gems_small, remove_ads], [$0.99, $2.99])"), NativeGame.callbacks);
        NativeGame.callbacks.clear();
        LDJniHelper.requestLocalizedPrice(new String[0], new String[]{"vip_weekly"});
        LDJniHelper.requestLocalizedPrice(new String[]{"no_such_id"}, new String[0]);
        settle();
        // Together these two calls give three failure callbacks and no prices.
        assertEquals(Arrays.asList("updateAllLocalizedPriceFailed()", "updateAllLocalizedPriceFailed()",
                "updateAllLocalizedPriceFailed()"), NativeGame.callbacks);
    }

    @Test
    public void anUnpaidPurchaseFailsWithoutAnAlert() {
        requestPrices();
        NativeGame.callbacks.clear();
        LDJniHelper.purchaseProduct("gems_small", false);
        settle();
        assertEquals("ProgressDialog [\"Purchasing...\"]", GameConsole.describe(ShadowDialog.getLatestDialog()));
        // The purchasing dialog was shown once and is already closed, and no alert follows a
        // failure where nothing was paid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("purchaseProductFailed(gems_small, , 0)"), NativeGame.callbacks);
    }

    @Test
    public void aProductWithoutPriceFailsWithAnAlert() {
        LDJniHelper.purchaseProduct("gems_large", false);
        settle();
        // Buying a product whose price was never requested fails with an alert.
        assertEquals("AlertDialog [\"Purchase failed\", \"Please try again later.\", button \"OK\"]", dialog());
        assertEquals(Arrays.asList("purchaseProductFailed(gems_large, , 0)"), NativeGame.callbacks);
    }

    @Test
    public void aPaidPurchaseIsRefusedByTheSignatureCheck() {
        requestPrices();
        NativeGame.callbacks.clear();
        BillingClient.markPaid("remove_ads");
        LDJniHelper.purchaseProduct("remove_ads", false);
        settle();
        // A paid purchase that fails the signature check reports failure with a retry alert.
        assertEquals("AlertDialog [\"Purchase could not be verified\", \"Retry\", button \"OK\"]", dialog());
        assertEquals(Arrays.asList("purchaseProductFailed(remove_ads, , 0)"), NativeGame.callbacks);
        press("OK");
        LDJniHelper.purchaseProduct("remove_ads", false);
        settle();
        // Buying again then reports that the item is already owned.
        assertEquals("AlertDialog [\"Purchase failed\", \"You already own this item.\", button \"OK\"]", dialog());
    }

    @Test
    public void restoreShowsLoadingAndQueriesAgain() {
        LDJniHelper.restorePurchased();
        settle();
        // Restoring shows a loading dialog and connects to the store, so subscriptions become
        // supported.
        assertEquals("ProgressDialog [\"Loading...\"]", dialog());
        assertTrue(BillingManager.getInstance().isSubscriptionSupported());
    }
}
