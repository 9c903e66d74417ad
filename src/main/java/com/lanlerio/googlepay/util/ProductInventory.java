/*
 * Collects the products a store query returned, keyed by product id, for lookup through
 * getProduct.
 */
package com.lanlerio.googlepay.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products a store query returned, by product id.
 */
public class ProductInventory {
    private final Map<String, GooglePayProduct> products = new LinkedHashMap<>();

    /**
     * Only code in this package can fill the inventory. A repeated id replaces the earlier product
     * but keeps that product's original position in the LinkedHashMap.
     */
    void addProduct(GooglePayProduct product) {
        products.put(product.getProductId(), product);
    }

    /**
     * The product with this id, or null when the store did not return it.
     */
    public GooglePayProduct getProduct(String productId) {
        return products.get(productId);
    }
}
