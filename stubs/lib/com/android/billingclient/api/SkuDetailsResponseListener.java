/*
 * Stand-in for SkuDetailsResponseListener of the Play Billing library, written for this app from its calls; not the
 * library maker's code. Gets, on the main thread, the products a details query found.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList is null unless the response code is OK. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
