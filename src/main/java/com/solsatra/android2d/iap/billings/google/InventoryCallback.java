/*
 * Receives the outcome of an inventory query together with the purchases it collected.
 */
package com.solsatra.android2d.iap.billings.google;

public interface InventoryCallback {
    void onInventoryResult(IabResult result, Inventory inventory);
}
