/*
 * Holds product details and purchases in two maps keyed by product id. Same-package code fills
 * them through the package-private adders, while outside callers can only read or remove entries.
 */
package com.calrenor.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Store of products, purchase details
 */
public class PurchaseStore {
    Map<String, ProductDetails> productDetails = new HashMap<>();
    Map<String, PurchaseInfo> purchases = new HashMap<>();

    PurchaseStore() {}

    public ProductDetails getProductDetails(String productId) {
        return productDetails.get(productId);
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return purchases.get(productId);
    }

    public void removePurchase(String productId) {
        purchases.remove(productId);
    }

    List<String> getProductIdsByType(String type) {
        List<String> ret = new ArrayList<>();
        // Returns an empty list when nothing matches. A stored purchase whose type is null throws
        // a NullPointerException here.
        for (PurchaseInfo pi : purchases.values()) {
            if (pi.getType().equals(type)) {
                ret.add(pi.getProductId());
            }
        }
        return ret;
    }

    void addProductDetails(ProductDetails pd) {
        productDetails.put(pd.getProductId(), pd);
    }

    void addPurchase(PurchaseInfo pi) {
        // A second purchase with the same product id replaces the first.
        purchases.put(pi.getProductId(), pi);
    }
}
