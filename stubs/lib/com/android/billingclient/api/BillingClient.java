/*
 * Stand-in for BillingClient of the Play Billing library, written for this app from the calls of
 * its subscription screen; not the library maker's code. No store can be reached here, so this
 * client is its own store: it connects at once, lists the products of ProductTable, and answers
 * every purchase flow unpaid (the user cancelled), with no purchase history. Only a test's own
 * call to the test-only BillingClient.Testing may set a purchase or an owned item; nothing in the
 * app calls it. Every answer is delivered on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            final BillingResult answer = result(BillingResponseCode.SERVICE_DISCONNECTED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(answer, null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = ProductTable.find(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * Returns OK when the flow starts; how it ends reaches the PurchasesUpdatedListener: the user
     * cancelled, unless the item is owned (ITEM_ALREADY_OWNED) or a test set the next purchase
     * (OK with that purchase, which the account then owns).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult answer = result(BillingResponseCode.SERVICE_DISCONNECTED);
            deliverPurchases(answer, null);
            return answer;
        }
        String sku = params.getSkuDetails().getSku();
        if (Testing.ownedRecord(sku) != null) {
            deliverPurchases(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else {
            Purchase purchase = Testing.takeNextPurchase(sku);
            if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                deliverPurchases(result(BillingResponseCode.OK), purchases);
            } else {
                deliverPurchases(result(BillingResponseCode.USER_CANCELED), null);
            }
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult answer;
        final List<PurchaseHistoryRecord> records;
        if (ready) {
            answer = result(BillingResponseCode.OK);
            records = Testing.history(skuType);
        } else {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED);
            records = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(answer, records);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED);
        } else if (Testing.acknowledge(params.getPurchaseToken())) {
            answer = result(BillingResponseCode.OK);
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    private void deliverPurchases(final BillingResult answer, final List<Purchase> purchases) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(answer, purchases);
            }
        });
    }

    private static BillingResult result(int responseCode) {
        String message;
        switch (responseCode) {
            case BillingResponseCode.OK:
                message = "";
                break;
            case BillingResponseCode.USER_CANCELED:
                message = "The user cancelled the purchase.";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                message = "The item is already owned.";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                message = "No purchase has this token.";
                break;
            default:
                message = "The billing client is not connected.";
                break;
        }
        return new BillingResult(responseCode, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Pending purchases are accepted; this store never leaves one pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * TEST-ONLY. The stand-in store's account state, which starts (and after reset() returns to)
     * unpaid: no purchase set, nothing owned. Only a test may call the public methods here; the
     * app never does.
     */
    public static final class Testing {
        private static final Map<String, Purchase> nextPurchases = new LinkedHashMap<>();
        private static final Map<String, PurchaseHistoryRecord> owned = new LinkedHashMap<>();
        private static final Set<String> acknowledged = new HashSet<>();

        private Testing() {
        }

        /**
         * TEST-ONLY. The next billing flow for this product ends paid: OK with a purchased
         * Purchase of this token; from then on the account owns the product. Used up by that flow.
         */
        public static synchronized void setNextPurchase(String sku, String purchaseToken, long purchaseTime) {
            requireProduct(sku);
            nextPurchases.put(sku, new Purchase(purchaseToken, purchaseTime,
                    Purchase.PurchaseState.PURCHASED));
        }

        /**
         * TEST-ONLY. The account already owns this product, bought at purchaseTime: a billing flow
         * for it answers ITEM_ALREADY_OWNED and the purchase history lists it.
         */
        public static synchronized void setOwned(String sku, String purchaseToken, long purchaseTime) {
            requireProduct(sku);
            owned.put(sku, new PurchaseHistoryRecord(sku, purchaseToken, purchaseTime));
        }

        /** TEST-ONLY. Whether a purchase with this token has been acknowledged. */
        public static synchronized boolean isAcknowledged(String purchaseToken) {
            return acknowledged.contains(purchaseToken);
        }

        /** TEST-ONLY. Back to unpaid: no purchase set, nothing owned, nothing acknowledged. */
        public static synchronized void reset() {
            nextPurchases.clear();
            owned.clear();
            acknowledged.clear();
        }

        private static void requireProduct(String sku) {
            if (ProductTable.find(sku) == null) {
                throw new IllegalArgumentException("No such product: " + sku);
            }
        }

        static synchronized PurchaseHistoryRecord ownedRecord(String sku) {
            return owned.get(sku);
        }

        static synchronized Purchase takeNextPurchase(String sku) {
            Purchase purchase = nextPurchases.remove(sku);
            if (purchase != null) {
                owned.put(sku, new PurchaseHistoryRecord(sku, purchase.getPurchaseToken(),
                        purchase.getPurchaseTime()));
            }
            return purchase;
        }

        static synchronized List<PurchaseHistoryRecord> history(String skuType) {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            for (PurchaseHistoryRecord record : owned.values()) {
                if (ProductTable.find(record.getSku()).getType().equals(skuType)) {
                    records.add(record);
                }
            }
            return records;
        }

        static synchronized boolean acknowledge(String purchaseToken) {
            for (PurchaseHistoryRecord record : owned.values()) {
                if (record.getPurchaseToken().equals(purchaseToken)) {
                    acknowledged.add(purchaseToken);
                    return true;
                }
            }
            return false;
        }
    }
}
