package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): purchase updates.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
