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
    public void onInventoryResult(IabResult result, Inventory localInventory) {
        if (result.isFailure()) {

            // 9: start the setup again
            if (result.getResponse() == 9) {
            	GoogleBilling.setupDone = false;
                billing.startSetup();
            } else {
                IAPLib.setResult(3);
                IAPLib.setError(result.getResponse());
            }
            return;
        }
        List<String> logInventory = localInventory.getAllOwnedSkus();
        for (int i = 0; i < logInventory.size(); i++) {

        	String purchase = logInventory.get(i);

            if (purchase != null && !purchase.equals("")) {
            	
                if (!purchase.equals(billing.currentUid)) {
                    boolean result2 = billing.storePendingItem(purchase);
                    
                    if (!result2 || !(TextUtils.isEmpty(localInventory.getPurchase(purchase).getOrderId()))){
                        continue;
                    }
                }
                if (!billing.isItemConsumable(purchase)) {
                    GoogleBilling.iabHelper.consumeAsync(localInventory.getPurchase(purchase), billing.consumeListener);
                } else {
                    billing.handlePurchase(localInventory.getPurchase(purchase), true);
                }
                return;
            }
        }
        if (!IAPLib.demoMode) {
            String extras = XXTEA.EncryptString((new StringBuilder(String.valueOf(billing.currentUid)))
            		.append(SUtils.getStringRS(2131099853)).toString(),
            		SUtils.getStringRS(2131099853));
            GoogleBilling.iabHelper.launchPurchaseFlow((Activity) SUtils.getContext(), billing.currentUid, 10001, billing.purchaseListener, extras);
        }       
    }
}
