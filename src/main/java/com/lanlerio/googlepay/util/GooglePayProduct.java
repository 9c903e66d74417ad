/*
 * Immutable value object filled once through the constructor and read only through getters, so one
 * instance can be shared, as the billing helper's static map of recorded purchases does.
 */
package com.lanlerio.googlepay.util;

/**
 * A Google Play product as the store lists it: id (the SKU the server's price entries name), type
 * ("inapp" or "subs"), title, formatted price with its micros and currency, and the purchase
 * token when the user owns it.
 */
public class GooglePayProduct {
    private final String productId;
    private final String productType;
    private final String title;
    private final String price;
    /**
     * Set independently of the formatted price, so amounts can be compared without parsing text.
     */
    private final long priceMicros;
    /**
     * Null on products the billing helper builds from the server's price list.
     */
    private final String currencyCode;
    /**
     * Fixed at construction, so marking a product as owned takes a new instance.
     */
    private final String purchaseToken;

    public GooglePayProduct(String productId, String productType, String title, String price,
                            long priceMicros, String currencyCode, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Price in millionths of the currency unit: 4.99 is 4990000.
     */
    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Token of the user's purchase of this product, or null when it is not owned.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
