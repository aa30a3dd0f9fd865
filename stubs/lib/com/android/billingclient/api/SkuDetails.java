/*
 * Stand-in for SkuDetails of the Play Billing library, written for this app from its calls;
 * not the library maker's code. One product as listed by the stand-in's ProductTable.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price with its currency, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }

    String getType() {
        return type;
    }
}
