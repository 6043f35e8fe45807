package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): owned purchases.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
