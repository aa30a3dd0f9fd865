/*
 * Part of the stand-in for the Play Billing library, written for this app; not the library maker's
 * code. The stand-in store's own product settings: what it sells, of which type, at what price.
 * The app only names the product id it asks for; the price comes from here.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

final class ProductTable {
    // product id, product type, price in millionths of the currency unit, ISO 4217 currency
    private static final Object[][] PRODUCTS = {
        {"farmasiphotoapp1", BillingClient.SkuType.SUBS, 4_990_000L, "USD"},
    };

    private ProductTable() {
    }

    /** The product with this id, its price formatted for the default locale; null if not sold. */
    static SkuDetails find(String sku) {
        for (Object[] product : PRODUCTS) {
            if (product[0].equals(sku)) {
                return new SkuDetails(sku, (String) product[1],
                        formatPrice((Long) product[2], (String) product[3]));
            }
        }
        return null;
    }

    private static String formatPrice(long micros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(BigDecimal.valueOf(micros, 6));
    }
}
