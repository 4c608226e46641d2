/*
 * Continues a purchase after the inventory query started by GoogleBilling.startSetup. A failed
 * query either restarts setup or reports the error. The first qualifying owned sku is consumed or
 * verified, and if nothing qualifies outside demo mode, the purchase flow is launched for
 * currentUid.
 */
package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XXTEA;

import java.util.List;

class InventoryListener implements InventoryCallback {
    final GoogleBilling billing;

    InventoryListener(GoogleBilling googleBilling) {
    	billing = googleBilling;
    }

    @Override
    public void onInventoryResult(IabResult result, Inventory inventory) {
        if (result.isFailure()) {

            // 9: start the setup again
            if (result.getResponse() == 9) {
            	// With setupDone cleared, startSetup builds a new helper instead of querying
            	// again.
            	GoogleBilling.setupDone = false;
                billing.startSetup();
            } else {
                IAPLib.setResult(3);
                IAPLib.setError(result.getResponse());
            }
            return;
        }
        List<String> ownedSkus = inventory.getAllOwnedSkus();
        for (int i = 0; i < ownedSkus.size(); i++) {

        	String sku = ownedSkus.get(i);

            if (sku != null && !sku.equals("")) {
            	
                // A sku other than the one being bought is handled only when storePendingItem
                // saved it (demo mode) and its order id is empty; otherwise the loop moves on.
                if (!sku.equals(billing.currentUid)) {
                    boolean stored = billing.storePendingItem(sku);
                    
                    if (!stored || !(TextUtils.isEmpty(inventory.getPurchase(sku).getOrderId()))){
                        continue;
                    }
                }
                if (!billing.isItemConsumable(sku)) {
                    GoogleBilling.iabHelper.consumeAsync(inventory.getPurchase(sku), billing.consumeListener);
                } else {
                    billing.handlePurchase(inventory.getPurchase(sku), true);
                }
                // Only one sku is dispatched per query result.
                return;
            }
        }
        if (!IAPLib.demoMode) {
            // The payload is currentUid plus the resource string, encrypted with that string;
            // verifyPurchase decrypts and compares it.
            String extras = XXTEA.EncryptString(billing.currentUid + SUtils.getStringRS(2131099853),
            		SUtils.getStringRS(2131099853));
            GoogleBilling.iabHelper.launchPurchaseFlow((Activity) SUtils.getContext(), billing.currentUid, 10001, billing.purchaseListener, extras);
        }       
    }
}
