/*
 * Collects purchases keyed by SKU in insertion order. A later purchase with the same SKU replaces
 * the earlier one but keeps the earlier one's position.
 */
package com.solsatra.android2d.iap.billings.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, PurchaseData> purchases = new LinkedHashMap<String, PurchaseData>();

    void addPurchase(PurchaseData purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList<String>(purchases.keySet());
    }

    public PurchaseData getPurchase(String sku) {
        return purchases.get(sku);
    }
}
