/*
 * Handles the setup result on the purchase path. On failure it reports result 3 with the response
 * code as the error. On success it marks setup done and queries the inventory for
 * billing.inventoryListener.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IAPLib;

class SetupListener implements SetupCallback {
    final GoogleBilling billing;

    SetupListener(GoogleBilling googleBilling) {
        billing = googleBilling;
    }

    @Override
    public void onSetupResult(IabResult result) {
        if (result.isFailure()) {
            IAPLib.setResult(3);
            IAPLib.setError(result.getResponse());
            return;
        }
        GoogleBilling.setupDone = true;
        GoogleBilling.iabHelper.queryInventoryAsync(billing.inventoryListener);
    }
}
