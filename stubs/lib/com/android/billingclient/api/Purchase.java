/*
 * Stand-in for Purchase of the Play Billing library, written for this app from its calls; not the
 * library maker's code. A purchase just made in a billing flow. The stand-in only ever creates one
 * when a test has called BillingClient.Testing.setNextPurchase.
 */
package com.android.billingclient.api;

public final class Purchase {
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;

    Purchase(String purchaseToken, long purchaseTime, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    long getPurchaseTime() {
        return purchaseTime;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
