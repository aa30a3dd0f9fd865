/*
 * Stand-in for SkuDetailsParams of the Play Billing library, written for this app from its calls;
 * not the library maker's code. Which product ids of which type a details query asks for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> skus;
    private final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skus;
    }

    String getSkuType() {
        return type;
    }

    public static final class Builder {
        private final List<String> skus = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            skus.clear();
            skus.addAll(skusList);
            return this;
        }

        /** One of {@link BillingClient.SkuType}. */
        public Builder setType(String skuType) {
            type = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skus), type);
        }
    }
}
