/*
 * Wraps the Play Billing client in a singleton that connects lazily, queries product prices,
 * launches purchase flows and reports results to native code. Each LDJniHelper call is posted to
 * the GL thread, while waiting screens, alerts and dialogs are posted to the UI thread. Client
 * calls go through executeWhenReady, which runs work at once when connected, queues it while a
 * connection attempt is running, and otherwise starts one. Purchases from onPurchasesUpdated or
 * queryPurchases are checked with Security.verifyPurchase, then handlePurchases either consumes
 * them through consumePurchase or acknowledges them, and reports them. currentSku ties results to
 * the flow the user started, and setUpBillingClient must build the client before any client call.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.belvirex.JewelMerge.JewelMerge;
import com.belvirex.JewelMerge.LDJniHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the client's PurchasesUpdatedListener in setUpBillingClient, so results of
 * launched flows arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Created eagerly; getInstance builds a new one only if this field has been set to null.
     */
    static BillingManager instance = new BillingManager();
    /**
     * Set true at the very start of setUpBillingClient, before the client is built, so a second
     * call never builds a second client.
     */
    private boolean initialized = false;
    /**
     * True from startConnection until onBillingSetupFinished handles its callbacks; while true,
     * new work is queued in pendingTasks instead of starting another connection.
     */
    private boolean connecting = false;
    /**
     * Set true on a successful setup and false on onBillingServiceDisconnected; when false, the
     * next executeWhenReady call reconnects.
     */
    private boolean connected;
    private BillingClient billingClient;
    /**
     * Filled by queryInAppDetails and keyed by product ID; startBillingFlow looks up in-app SKUs
     * here, so a price query must finish before an in-app purchase can launch.
     */
    Map<String,ProductDetails> inAppProducts = new HashMap<String,ProductDetails>();
    /**
     * Filled by querySubscriptionDetails and read by startBillingFlow for subscription SKUs.
     */
    Map<String,ProductDetails> subscriptionProducts = new HashMap<String,ProductDetails>();
    private boolean purchaseInProgress = false;

    /**
     * Callbacks queued while a connection attempt is running; they are run and cleared under
     * pendingLock when setup finishes.
     */
    private List<PendingTask> pendingTasks = new ArrayList<>();
    private Object pendingLock = new Object();

    /**
     * Verified consumable purchases waiting for their consume response; the consume listener finds
     * the purchase here by token to recover its product ID and order ID.
     */
    private ArrayList<Purchase> pendingConsumables = new ArrayList<>();
    private Object consumeLock = new Object();

    /**
     * SKU of the flow started by launchPurchaseFlow, or null when no user flow is waiting for an
     * outcome; only a matching result dismisses the waiting screen or shows an alert or retry
     * dialog.
     */
    private String currentSku = null;

    /**
     * Tokens with a consume request in flight; a second consumePurchase for the same token returns
     * early until the response or the connection failure removes it.
     */
    private Set<String> consumingTokens = new HashSet<>();
    private Object consumingLock = new Object();

    /**
     * Loaded from LDJniHelper in setUpBillingClient and passed to Security.verifyPurchase for
     * every purchase check.
     */
    private String base64PublicKey = null;

    public BillingManager() {
    }

    /**
     * Reports a delivered product to native code on the GL thread; a null order ID is sent as ""
     * so the native side receives a string either way.
     */
    private void notifyProductPurchased(final String t, final String message){
        JewelMerge.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    LDJniHelper.didPurchaseProduct(t, "", 0);
                } else {
                    LDJniHelper.didPurchaseProduct(t, message, 0);
                }
            }
        });
    }

    private void  setPurchasingState(boolean purchasing){
        // No-op.
    }

    /**
     * Shared failure report for every error path of both price queries, including connection
     * failure and exceptions.
     */
    private void notifyPriceQueryFailed() {
        JewelMerge.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.updateAllLocalizedPriceFailed("");
            }
        });
    }


    /**
     * ids and prices are parallel arrays of equal length, so prices[i] is the formatted price of
     * ids[i].
     */
    private void notifyPricesUpdated(final String[] ids, final String[] prices){

        JewelMerge.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.didUpdateAllLocalizedPrice(ids, prices);
            }
        });
    }

    /**
     * Subscription counterpart of queryInAppDetails, called from it; a null or empty list reports
     * failure at once without touching the connection.
     */
    private void querySubscriptionDetails(final String[] subPacks) {
        if (!initialized) {
            setUpBillingClient();
        }
        if (subPacks == null || subPacks.length == 0) {
            notifyPriceQueryFailed();
            return;
        }
        try {
            executeWhenReady(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One query entry per ID, each typed "subs"; duplicate IDs are passed
                        // through as given.
                        ImmutableList.Builder<QueryProductDetailsParams.Product> paramsBuilder = ImmutableList.builder();
                        for (int i = 0; i < subPacks.length; i++) {
                            paramsBuilder.add(QueryProductDetailsParams.Product.newBuilder().setProductId(subPacks[i]).setProductType("subs").build());
                        }
                        ImmutableList<QueryProductDetailsParams.Product> queryParams = paramsBuilder.build();

                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryParams).build();

                        // The response arrives later on the listener, after this runnable has
                        // returned.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                try {
                                    // The cache is replaced only when a list comes back, so a null
                                    // list keeps the previously cached subscriptions.
                                    if (list != null) {
                                        subscriptionProducts.clear();
                                        for (int i = 0; i < list.size(); i++) {
                                            ProductDetails skuDetails = list.get(i);
                                            if (skuDetails != null) {
                                                subscriptionProducts.put(skuDetails.getProductId(), skuDetails);
                                            }
                                        }
                                    }
                                    // An OK response with an empty list still counts as a failed
                                    // price query.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && list != null && list.size() > 0) {
                                        List<String> productIds = new ArrayList<String>();
                                        List<String> prices = new ArrayList<String>();

                                        for (ProductDetails pd : list) {
                                            String productId = pd.getProductId();
                                            String price = null;

                                            // Price of the first pricing phase of the first offer.
                                            if (pd.getSubscriptionOfferDetails() != null && pd.getSubscriptionOfferDetails().size() > 0 && pd.getSubscriptionOfferDetails().get(0).getPricingPhases() != null && pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0) {
                                                price = pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            }

                                            // Products without an ID or price are skipped; for
                                            // example three products where one has no offer give
                                            // arrays of length 2, still reported as an update.
                                            if (productId != null && price != null) {
                                                productIds.add(productId);
                                                prices.add(price);
                                            }
                                        }
                                        // Arrays are sized from the lists, so toArray fills them
                                        // in place and returns the same arrays.
                                        String[] idArray = new String[productIds.size()];
                                        String[] priceArray = new String[prices.size()];
                                        productIds.toArray(idArray);
                                        prices.toArray(priceArray);
                                        notifyPricesUpdated(idArray, priceArray);
                                    } else {
                                        notifyPriceQueryFailed();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    notifyPriceQueryFailed();
                                }
                            }
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        notifyPriceQueryFailed();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyPriceQueryFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            notifyPriceQueryFailed();
        }
    }

    /**
     * Rebuilds the instance only if the static field was cleared; otherwise every caller shares
     * the eager instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Entry point for both the client's purchase results and the responses of queryPurchases. On
     * OK the list is split by isPurchaseVerified; a null list on OK throws inside the loop and is
     * only printed, so nothing is reported.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                final List<Purchase> verifiedPurchases = new ArrayList<>();
                final List<Purchase> unverifiedPurchases = new ArrayList<>();

                for(Purchase p : purchases){
                    if(isPurchaseVerified(p)){
                        verifiedPurchases.add(p);
                    }else{
                        unverifiedPurchases.add(p);
                    }
                }

                if (verifiedPurchases.size() > 0){
                    handlePurchases(billingResult, verifiedPurchases, true);
                }
                if (unverifiedPurchases.size() > 0) {
                    handlePurchases(billingResult, verifiedPurchases, false);
                }
            } else {
                // A non-OK code goes through with verified false, so handlePurchases picks its
                // message from the response code alone.
                handlePurchases(billingResult, purchases, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alert appears only when both title and message are given; passing null for both makes a
     * silent failure that only dismisses the waiting screen. A null sku is sent to native code as
     * "".
     */
    private void notifyPurchaseFailed(final String sku, final String title, final String message) {
        JewelMerge.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JewelMerge.sharedInstance().dismissWaitingScreen();
                if (title != null && message != null) {
                    JewelMerge.sharedInstance().showAlert(title, message, LDJniHelper.getLocalizedString("OK", "Text/InAppPurchase.plist"));
                }
            }
        });

        JewelMerge.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (sku == null) {
                    LDJniHelper.purchaseProductFailed("", "", 0);
                } else {
                    LDJniHelper.purchaseProductFailed(sku, "", 0);
                }
            }
        });
    }

    /**
     * Handles errors raised before or while launching a flow. ITEM_ALREADY_OWNED also re-queries
     * purchases so the owned item is delivered through onPurchasesUpdated, and currentSku is
     * cleared only when it belongs to this sku.
     */
    public void onPurchaseError(String sku, int error) {
        if (error == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            notifyPurchaseFailed(sku, LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("AlreadyHaveItem", "Text/InAppPurchase.plist"));
            queryPurchases();
        } else {
            notifyPurchaseFailed(sku, LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("PleaseTryLater", "Text/InAppPurchase.plist"));
        }

        if (TextUtils.equals(currentSku, sku)) {
            currentSku = null;
        }
    }

    /**
     * Three outcomes: OK and verified purchases are consumed or acknowledged and reported; a
     * non-OK code is reported by code; an OK but unverified result asks the user to retry.
     * Failures are shown only when currentSku is set.
     */
    public void handlePurchases(BillingResult billingResult, final List<Purchase> purchases, final boolean verified) {
        if (!initialized) {
            setUpBillingClient();
        }

        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && verified) {
            for (final Purchase purchase : purchases) {
                // Only the first product ID of a purchase is used; an empty product list leaves ""
                // and the purchase is skipped.
                String sku = "";
                List<String> pks = purchase.getProducts();

                if (pks.size() > 0) {
                    sku = pks.get(0);
                }
                if (sku != null && sku.length() > 0) {
                    // Native code decides which SKUs are consumable; those are reported only after
                    // the consume response arrives.
                    if (LDJniHelper.isConsumableProduct(sku)) {
                        synchronized (consumeLock) {
                            // Skips adding a Purchase already queued (per its equals), for example
                            // when the same purchase arrives from the flow and from
                            // queryPurchases.
                            if (!pendingConsumables.contains(purchase)) {
                                pendingConsumables.add(purchase);
                            }
                        }
                        // consumePurchase returns early if this token's consume request is still
                        // in flight.
                        consumePurchase(purchase.getPurchaseToken());
                    } else {
                        purchaseInProgress = true;
                        setPurchasingState(true);
                        // An already acknowledged purchase is skipped entirely here: no
                        // acknowledgement, no report and no waiting-screen change.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    billingResult.getResponseCode();
                                }
                            };
                            // The purchase is reported below right after the acknowledgement
                            // request is sent, without waiting for its response.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                            // The waiting screen belongs to the user's flow, so it is dismissed
                            // only when this purchase matches currentSku; other SKUs are reported
                            // silently.
                            if (TextUtils.equals(currentSku, sku)) {
                                JewelMerge.sharedInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JewelMerge.sharedInstance().dismissWaitingScreen();
                                    }
                                });
                                currentSku = null;
                            }

                            notifyProductPurchased(sku, purchase.getOrderId());
                        }
                    }
                }
            }
        } else if (responseCode != BillingClient.BillingResponseCode.OK) {
            // With no user flow open, a failed result (for example from a background query) is
            // ignored.
            if (currentSku == null) {

            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                    || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                // Cancel and unavailable items end as a silent failure with no alert.
                notifyPurchaseFailed(currentSku, null, null);
                currentSku = null;
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                notifyPurchaseFailed(currentSku, LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("AlreadyHaveItem", "Text/InAppPurchase.plist"));
                // Re-querying lets an already owned purchase be delivered through the normal path.
                queryPurchases();
                currentSku = null;
            } else {
                notifyPurchaseFailed(currentSku, LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("PleaseTryLater", "Text/InAppPurchase.plist"));
                currentSku = null;
            }
        } else {
            // OK but unverified: without a user flow nothing is shown; with one, the user is asked
            // to retry.
            if (currentSku == null) {

            } else {
                notifyPurchaseFailed(currentSku, LDJniHelper.getLocalizedString("VerifyPurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("Retry", "Text/InAppPurchase.plist"));
                currentSku = null;
            }
        }
    }



    /**
     * Sets currentSku before starting so later results can be matched to this flow; only one flow
     * is tracked, so a second call replaces the first SKU.
     */
    public void launchPurchaseFlow(final String sku, boolean isSubscription){
        try {
            if (!initialized) {
                setUpBillingClient();
            }
            currentSku = sku;
            JewelMerge.sharedInstance().showWaitingScreen(LDJniHelper.getLocalizedString("Purchasing", "Text/InAppPurchase.plist"));
            // startBillingFlow matches the type against these same constants to choose the cache
            // and the offer handling.
            startBillingFlow(sku, isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);
        } catch (Exception e)
        {
            notifyPurchaseFailed(sku, LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist"), LDJniHelper.getLocalizedString("PleaseTryLater", "Text/InAppPurchase.plist"));
            currentSku = null;
        }
    }

    /**
     * Starts the subscription query as well, so native code gets one price report per query. A
     * null or empty in-app list returns before that call, so subscriptions are not queried either.
     */
    public void queryInAppDetails(final String[] inAppPacks, final String[] subPacks) {
        if (!initialized) {
            setUpBillingClient();
        }
        if (inAppPacks == null || inAppPacks.length == 0) {
            notifyPriceQueryFailed();
            return;
        }

        // getInstance() returns the shared singleton, the same object as this in normal use.
        getInstance().querySubscriptionDetails(subPacks);

        try {
            executeWhenReady(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImmutableList.Builder<QueryProductDetailsParams.Product> paramsBuilder = ImmutableList.builder();
                        for (int i = 0; i < inAppPacks.length; i++) {
                            paramsBuilder.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inAppPacks[i]).setProductType("inapp").build());
                        }
                        ImmutableList<QueryProductDetailsParams.Product> queryParams = paramsBuilder.build();
                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryParams).build();

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                try {
                                    // Unlike the subscription path, the cache is cleared even when
                                    // the list is null.
                                    inAppProducts.clear();
                                    if (list != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            inAppProducts.put(list.get(i).getProductId(), list.get(i));
                                        }
                                    }

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                                        List<String> productIds = new ArrayList<String>();
                                        List<String> prices = new ArrayList<String>();

                                        for (ProductDetails pd : list) {
                                            String productId = pd.getProductId();
                                            String price = null;

                                            // Only the one-time offer price is used; products
                                            // without one are left out of the arrays.
                                            if (pd.getOneTimePurchaseOfferDetails() != null) {
                                                price = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                            }

                                            if (productId != null && price != null) {
                                                productIds.add(productId);
                                                prices.add(price);
                                            }

                                        }
                                        String[] idArray = new String[productIds.size()];
                                        String[] priceArray = new String[prices.size()];
                                        productIds.toArray(idArray);
                                        prices.toArray(priceArray);
                                        notifyPricesUpdated(idArray, priceArray);
                                    } else {
                                        notifyPriceQueryFailed();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    notifyPriceQueryFailed();
                                }
                            }
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        notifyPriceQueryFailed();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyPriceQueryFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            notifyPriceQueryFailed();
        }
    }

    /**
     * Shows a loading screen and re-queries owned purchases when the client is already ready;
     * restored purchases then flow through onPurchasesUpdated. Exceptions from the query are
     * swallowed.
     */
    public void restorePurchases() {
        // Checks billingClient rather than initialized; a first setup connects and runs
        // queryPurchases by itself.
        if (billingClient == null) {
            setUpBillingClient();
        }
        try {
            String msg = LDJniHelper.getLocalizedString("Loading", "Text/LDLocalizedText.plist");
            JewelMerge.sharedInstance().showWaitingScreen(msg);
        }catch (Exception e)
        {
            // If the loading screen cannot be shown, an alert replaces it and no query is made.
            dismissWaitingScreenAndShowAlert(
                    LDJniHelper.getLocalizedString("RestorePurchaseFailed", "Text/InAppPurchase.plist"),
                    LDJniHelper.getLocalizedString("RestorePurchaseFailedMessage", "Text/InAppPurchase.plist")
            );
            return;
        }
        try {
            if (billingClient.isReady()) {
                queryPurchases();
            }
        } catch (Exception e) { }
    }

    /**
     * Dismisses the waiting screen and shows an alert only when both strings are present; null for
     * either just dismisses.
     */
    private void dismissWaitingScreenAndShowAlert(final String title, final String message) {
        JewelMerge.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JewelMerge.sharedInstance().dismissWaitingScreen();
                if (title == null || message == null) {
                    return;
                }
                JewelMerge.sharedInstance().showAlert(title, message, LDJniHelper.getLocalizedString("OK", "Text/InAppPurchase.plist"));
            }
        });
    }

    /**
     * Retry consumes the purchase token again. Later reports a silent failure for the current
     * flow.
     */
    public void showRetryDialog(final String token) {
        // AlertDialog is built and shown on the UI thread. "Later" ends the open user flow as a
        // silent failure; "Retry" shows a verifying screen and consumes the same token again, but
        // only after setup has run.
        JewelMerge.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JewelMerge.sharedInstance().dismissWaitingScreen();
                String title = LDJniHelper.getLocalizedString("PurchaseFailed", "Text/InAppPurchase.plist");
                String message = LDJniHelper.getLocalizedString("VerifyPurchaseFailedRetry", "Text/InAppPurchase.plist");
                String retry = LDJniHelper.getLocalizedString("Retry", "Text/InAppPurchase.plist");
                String later = LDJniHelper.getLocalizedString("Later", "Text/InAppPurchase.plist");
                new AlertDialog.Builder(JewelMerge.sharedInstance()).setTitle(title).setMessage(message).setNegativeButton(later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentSku != null) {
                            notifyPurchaseFailed(currentSku, null, null);
                            currentSku = null;
                        }
                    }
                }).setPositiveButton(retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (initialized) {
                            JewelMerge.sharedInstance().showWaitingScreen(LDJniHelper.getLocalizedString("Verifying", "Text/InAppPurchase.plist"));
                            BillingManager.getInstance().consumePurchase(token);
                        }
                    }
                }).create().show();
            }
        });
    }

    /**
     * Queries owned in-app and subscription purchases as two separate async calls, each feeding
     * its response into onPurchasesUpdated so owned purchases go the same way as new ones. No
     * failure callback is given, so a failed connection reports nothing.
     */
    public void queryPurchases() {
        try {
            executeWhenReady(new Runnable() {
                @Override
                public void run() {
                    try{
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType("inapp")
                                .build();
                        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                try {
                                    onPurchasesUpdated(billingResult, list);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });

                        QueryPurchasesParams params2 = QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build();
                        billingClient.queryPurchasesAsync(params2, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                try {
                                    onPurchasesUpdated(billingResult, list);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess runs on the calling thread when already connected, otherwise on the setup listener
     * after the connection. onSuccess must be non-null when connected; a null there throws inside
     * the try and is only printed.
     */
    public void executeWhenReady(final Runnable onSuccess, final Runnable onFailure) {
        try {
            if (connected) {
                onSuccess.run();
                return;
            }
            // A connection attempt is already running: queue the callbacks until it finishes.
            if (connecting) {
                // A call with no callbacks is not queued, but it still returns without starting a
                // second connection.
                if (onSuccess != null || onFailure != null) {
                    synchronized (pendingLock) {
                        PendingTask task = new PendingTask();
                        task.onSuccess = onSuccess;
                        task.onFailure = onFailure;
                        pendingTasks.add(task);
                    }
                }
                return;
            }
            // Set before startConnection so calls arriving during setup are queued rather than
            // starting another connection.
            connecting = true;
            // billingClient must already be built by setUpBillingClient; otherwise this throws and
            // the exception is only printed.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            connected = true;

                            // The caller that started the connection runs first, then queued tasks
                            // run in the order they were added.
                            if (onSuccess != null) {
                                onSuccess.run();
                            }

                            // Tasks run while pendingLock is held; since connected is already
                            // true, any executeWhenReady call a task makes runs directly instead
                            // of queuing.
                            synchronized (pendingLock) {
                                if (pendingTasks.size() > 0) {
                                    for (PendingTask task : pendingTasks) {
                                        if (task.onSuccess != null) {
                                            task.onSuccess.run();
                                        }
                                    }
                                    pendingTasks.clear();
                                }
                            }
                        } else {
                            // On a failed setup, connected stays false and each queued failure
                            // callback runs, so the next call starts a fresh connection.
                            if (onFailure != null) {
                                onFailure.run();
                            }
                            synchronized (pendingLock) {
                                if (pendingTasks.size() > 0) {
                                    for (PendingTask task : pendingTasks) {
                                        if (task.onFailure != null) {
                                            task.onFailure.run();
                                        }
                                    }
                                    pendingTasks.clear();
                                }
                            }
                        }
                        // Cleared only after all callbacks have run, so calls made during them see
                        // connected or still queue.
                        connecting = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only clears connected; the next executeWhenReady call reconnects and queued
                    // work is not affected.
                    connected = false;
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the client whether the "subscriptions" feature is supported; any exception, including a
     * client that was never built, gives false.
     */
    public boolean isSubscriptionSupported(){
        try {
            BillingResult  r = this.billingClient.isFeatureSupported("subscriptions");
            r.getResponseCode();
            return r.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Only purchases in the PURCHASED state are checked against the signature; pending or other
     * states give false and take the unverified path.
     */
    private boolean isPurchaseVerified(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return Security.verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Consumes a purchase token once at a time; the outcome is reported through the listener, and
     * a failure for the user's current flow opens the retry dialog.
     */
    public void consumePurchase(final String token) {
        try {
            synchronized (consumingLock) {
                if (consumingTokens.contains(token)) {
                    return;
                }
                consumingTokens.add(token);
            }

            final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, final String outToken) {
                    try {
                        // The token is released first, so a retry can send it again whatever the
                        // outcome.
                        synchronized (consumingLock) {
                            consumingTokens.remove(outToken);
                        }

                        Purchase outPurchase = null;
                        // The matching pending purchase is removed so its delivery is reported
                        // once.
                        synchronized (consumeLock) {
                            for (Purchase p : pendingConsumables) {
                                if (TextUtils.equals(outToken, p.getPurchaseToken())) {
                                    outPurchase = p;
                                    pendingConsumables.remove(outPurchase);
                                    break;
                                }
                            }
                        }

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (outPurchase != null) {
                                String sku = "";
                                List<String> pks = outPurchase.getProducts();
                                if (pks.size() > 0) {
                                    sku = pks.get(0);
                                }
                                // For example, currentSku "gems_100" and a consumed purchase of
                                // "gems_100" dismiss the waiting screen and clear currentSku; a
                                // restored consumable of another SKU is reported without touching
                                // the screen.
                                if (currentSku != null && TextUtils.equals(currentSku, sku)) {
                                    JewelMerge.sharedInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JewelMerge.sharedInstance().dismissWaitingScreen();
                                        }
                                    });
                                    currentSku = null;
                                }
                                notifyProductPurchased(sku, outPurchase.getOrderId());
                            }
                        }
                        else {
                            // A failed consume opens the retry dialog only for the flow the user
                            // started; other failures stay silent.
                            if (currentSku != null && outPurchase != null) {
                                String sku = "";
                                List<String> pks = outPurchase.getProducts();
                                if (pks.size() > 0) {
                                    sku = pks.get(0);
                                }
                                if (TextUtils.equals(currentSku, sku)) {
                                    showRetryDialog(outToken);
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };


            // The consume request is sent only once the client is connected.
            executeWhenReady(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
                        billingClient.consumeAsync(consumeParams, consumeListener);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (consumingLock) {
                            consumingTokens.remove(token);
                            if (currentSku != null) {
                                showRetryDialog(token);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs once, guarded by initialized. It loads the verification key, builds the client with
     * this class as listener and pending purchases enabled, then connects and queries owned
     * purchases so purchases left unfinished earlier are processed at start.
     */
    public void setUpBillingClient() {
        try {
            if (!initialized) {
                initialized = true;

                base64PublicKey = LDJniHelper.getGooglePlayIABBase64Key();
                billingClient = BillingClient.newBuilder(JewelMerge.sharedInstance())
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
                executeWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        queryPurchases();
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Launches the Play purchase sheet for a cached product; every error before or at launch goes
     * to onPurchaseError, while the final outcome arrives later in onPurchasesUpdated.
     */
    public void startBillingFlow(final String sku, final String type) {
        try {
            executeWhenReady(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProductDetails productDetail = null;
                        BillingFlowParams billingFlowParams = null;
                        // An unsupported subscription feature is reported as
                        // FEATURE_NOT_SUPPORTED, which shows the generic try-later alert.
                        if (type == BillingClient.ProductType.SUBS && !isSubscriptionSupported()) {
                            BillingManager.getInstance().onPurchaseError(sku, BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                            return;
                        } else {
                            if (type == BillingClient.ProductType.INAPP) {
                                productDetail = inAppProducts.get(sku);
                            } else if (type == BillingClient.ProductType.SUBS) {
                                productDetail = subscriptionProducts.get(sku);
                            }

                            // A SKU missing from the cache, such as one not yet returned by a
                            // price query, is reported as ERROR.
                            if (productDetail != null){

                                if (type == BillingClient.ProductType.INAPP) {
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build()
                                    );

                                    billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                } else if (type == BillingClient.ProductType.SUBS) {

                                    // Uses the token of the first subscription offer, the same
                                    // offer whose first pricing phase was shown as the price in
                                    // querySubscriptionDetails.
                                    String offerToken = productDetail.getSubscriptionOfferDetails().get(0).getOfferToken();

                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).setOfferToken(offerToken).build()
                                    );

                                    billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();


                                }

                                BillingResult responseCode = billingClient.launchBillingFlow(JewelMerge.sharedInstance(), billingFlowParams);
                                // Only the immediate launch result is checked here; user cancels
                                // and completed purchases come back through onPurchasesUpdated.
                                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    BillingManager.getInstance().onPurchaseError(sku, responseCode.getResponseCode());
                                }

                            } else {
                                BillingManager.getInstance().onPurchaseError(sku, BillingClient.BillingResponseCode.ERROR);
                            }
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed connection is reported as SERVICE_UNAVAILABLE, which shows the
                        // generic try-later alert and clears the matching currentSku.
                        BillingManager.getInstance().onPurchaseError(sku, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
