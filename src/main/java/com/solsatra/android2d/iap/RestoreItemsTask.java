package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.billings.BaseBilling;

/**
 * Restores the purchases: from the server's persisted entitlements for a billing that supports that
 * restore, else through the billing the profile holds (Google, through its own inventory).
 */
final class RestoreItemsTask implements Runnable {

    @Override
    public void run() {
        BaseBilling billing = IAPLib.crmMode ? IAPLib.instance.serverInfo.getCRMProfile().crmBilling : IAPLib.instance.serverInfo.getLegacyProfile().activeBilling;
        if (billing.supportsRestore()) {
            IAPLib.downloadManagedPurchedItems();
        } else {
            billing.restoreTransactions();
        }
    }
}
