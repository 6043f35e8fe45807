package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Play Billing library's client (the store service it talks to is not here).
 * The store's products come from the catalogue file stubs/store-catalogue.txt (one product a line:
 * id, type, formatted price). The store answers unpaid: a purchase flow ends with USER_CANCELED,
 * unless a test's own call to markPaid has paid for that product. Owned purchases are kept for the
 * process; consume and acknowledge work on them by token. Every answer comes later on the main
 * thread, as the real library's do.
 */
public class BillingClient {
    public static final String CATALOGUE_FILE = "stubs/store-catalogue.txt";

    public static class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Set<String> paidProducts = new HashSet<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: the store takes the next payment for this product. */
    public static void markPaid(String productId) {
        synchronized (paidProducts) {
            paidProducts.add(productId);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library it enables pending purchases, and this stub never
         * makes a purchase pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    /**
     * Always succeeds on the next main-thread turn and never calls onBillingServiceDisconnected,
     * while the library can report setup errors and disconnections.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Answers FEATURE_NOT_SUPPORTED for every feature but "subscriptions", and also when not
        // connected, where the library answers SERVICE_DISCONNECTED.
        return result(ready && "subscriptions".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Products the catalogue lists with the asked type; unknown ids are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            try {
                // The catalogue file is read again on every query, relative to the working
                // directory; a read failure gives ERROR with an empty list.
                Map<String, ProductDetails> catalogue = readCatalogue();
                for (QueryProductDetailsParams.Product product : params.products) {
                    ProductDetails details = catalogue.get(product.productId);
                    if (details != null && details.productType.equals(product.productType)) {
                        found.add(details);
                    }
                }
            } catch (IOException e) {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.ERROR), new ArrayList<>());
                return;
            }
            responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    private static Map<String, ProductDetails> readCatalogue() throws IOException {
        Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(CATALOGUE_FILE).toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && !fields[0].startsWith("#")) {
                catalogue.put(fields[0], new ProductDetails(fields[0], fields[1], fields[2]));
            }
        }
        return catalogue;
    }

    /**
     * Shows nothing: the outcome is reported to the PurchasesUpdatedListener after the main
     * thread's current work.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        if (params == null || params.productDetailsParamsList == null || params.productDetailsParamsList.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        // The offer token is never read here, while the library buys the subscription offer it
        // names.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        main.post(() -> {
            synchronized (ownedPurchases) {
                for (Purchase owned : ownedPurchases.values()) {
                    if (owned.getProducts().contains(productId)) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
            }
            boolean paid;
            synchronized (paidProducts) {
                // One markPaid call is used up by one flow, so a second purchase of the same
                // product is cancelled unless it is marked again.
                paid = paidProducts.remove(productId);
            }
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase("GPA.STANDIN-" + (++orderCount), productId, details.productType,
                    UUID.randomUUID().toString(), context.getPackageName(), System.currentTimeMillis(), unverifiableSignature(productId));
            synchronized (ownedPurchases) {
                ownedPurchases.put(purchase.getPurchaseToken(), purchase);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        });
        return result(BillingResponseCode.OK);
    }

    /** A digest of the product id in Base64: it is no RSA signature, so no key verifies it. */
    private static String unverifiableSignature(String productId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(productId.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> {
            Purchase purchase;
            synchronized (ownedPurchases) {
                purchase = ownedPurchases.get(params.purchaseToken);
                if (purchase != null) {
                    purchase.acknowledged = true;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> {
            Purchase purchase;
            synchronized (ownedPurchases) {
                purchase = ownedPurchases.remove(params.purchaseToken);
            }
            responseListener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases.values()) {
                    if (purchase.productType.equals(params.productType)) {
                        owned.add(purchase);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
        });
    }
}
