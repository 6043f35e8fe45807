package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): a response code.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
