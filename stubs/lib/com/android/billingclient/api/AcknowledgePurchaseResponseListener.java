/*
 * Stand-in for AcknowledgePurchaseResponseListener of the Play Billing library, written for this app from its calls; not the
 * library maker's code. Told, on the main thread, how an acknowledgement went.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
