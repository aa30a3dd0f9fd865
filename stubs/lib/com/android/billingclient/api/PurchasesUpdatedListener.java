/*
 * Stand-in for PurchasesUpdatedListener of the Play Billing library, written for this app from its calls; not the
 * library maker's code. Told, on the main thread, how a billing flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless the response code is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
