/*
 * Stand-in for PurchaseHistoryRecord of the Play Billing library, written for this app from its
 * calls; not the library maker's code. One purchase the account already holds, as listed by
 * BillingClient.queryPurchaseHistoryAsync.
 */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;

    PurchaseHistoryRecord(String sku, String purchaseToken, long purchaseTime) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
