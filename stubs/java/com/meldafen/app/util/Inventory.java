/*
 * Stand-in for Play billing's Inventory (the billing helper is not served here): the products that
 * the user owns, by SKU.
 */
package com.meldafen.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no SkuDetails, unlike the real Inventory.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
