package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library (the store service it talks to is not here): product details.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
