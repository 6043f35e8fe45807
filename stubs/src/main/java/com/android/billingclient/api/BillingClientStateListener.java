package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): the connection's outcome.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
