package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.billings.BaseBilling;

/**
 * Restores the purchases through the billing the profile holds.
 */
final class RestoreItemsTask implements Runnable {

    @Override
    public void run() {
        BaseBilling billing = IAPLib.crmMode ? IAPLib.instance.serverInfo.getCRMProfile().crmBilling : IAPLib.instance.serverInfo.getLegacyProfile().activeBilling;
        billing.restoreTransactions();
    }
}
