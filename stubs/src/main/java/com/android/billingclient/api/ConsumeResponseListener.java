package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): a consume's outcome.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
