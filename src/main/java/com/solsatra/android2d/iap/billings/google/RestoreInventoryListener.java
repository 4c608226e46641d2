/*
 * Adds each owned SKU from a successful inventory query to IAPLib's restore list. It then signals
 * the restore callback in every case, so a failed query still ends the restore, with no items
 * added.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class RestoreInventoryListener implements InventoryCallback {
    final GoogleBilling billing;

    RestoreInventoryListener(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onInventoryResult(IabResult result, Inventory inventory) {
        if (result.isSuccess()) {
            for (String sku : inventory.getAllOwnedSkus()) {
                IAPLib.addRestoreItem(sku);
            }
        }
        IAPLib.GetListItemsRestoreCB();
    }
}
