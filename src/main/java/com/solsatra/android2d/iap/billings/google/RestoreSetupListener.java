/*
 * Starts a restore once billing setup answers. On failure it signals the restore callback straight
 * away. On success it marks setup done and queries the inventory, whose answer goes to
 * billing.queryListener.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class RestoreSetupListener implements SetupCallback {
    final GoogleBilling billing;

    RestoreSetupListener(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onSetupResult(IabResult result) {
        if (result.isFailure()) {
            // nothing restored: the game gets the empty list
            IAPLib.GetListItemsRestoreCB();
            return;
        }
        GoogleBilling.setupDone = true;
        GoogleBilling.iabHelper.queryInventoryAsync(billing.queryListener);
    }
}
