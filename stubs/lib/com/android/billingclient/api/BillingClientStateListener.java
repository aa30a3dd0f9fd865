/*
 * Stand-in for BillingClientStateListener of the Play Billing library, written for this app from its calls; not the
 * library maker's code. Told, on the main thread, how the connection went.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
