/*
 * Stand-in for PurchaseHistoryResponseListener of the Play Billing library, written for this app from its calls; not the
 * library maker's code. Gets, on the main thread, the purchases the account holds.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    /** purchaseHistoryRecordList is null unless the response code is OK. */
    void onPurchaseHistoryResponse(BillingResult billingResult,
                                   List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
