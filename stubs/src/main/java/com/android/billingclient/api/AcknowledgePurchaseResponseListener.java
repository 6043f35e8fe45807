package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): an acknowledgement's outcome.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
