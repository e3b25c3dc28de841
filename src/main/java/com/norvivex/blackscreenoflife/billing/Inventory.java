/*
 * A map from sku to purchase that readPurchases fills, so callers can look up an owned item by its
 * sku.
 */
package com.norvivex.blackscreenoflife.billing;

import java.util.HashMap;
import java.util.Map;

/** The owned items whose signature verified, by sku. */
public final class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        // A second purchase with the same sku replaces the first.
        purchases.put(purchase.sku, purchase);
    }

    /** The purchase of the item, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
