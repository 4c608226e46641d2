package com.solsatra.android2d.iap;

/**
 * Shows IAPLib.instance.dialog, which the dialog thread run just before has built.
 */
class PurchaseStatusRunnable implements Runnable {

    @Override
    public void run() {
        if (IAPLib.instance.dialog != null) {
            IAPLib.instance.dialog.show();
        }
    }
}
