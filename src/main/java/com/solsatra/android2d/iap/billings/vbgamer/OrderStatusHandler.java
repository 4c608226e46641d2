/*
 * Handles the reply to the status request sent by VBGamerBilling.checkPendingPurchase. If the
 * reply succeeds and carries a transaction id, the order details are saved to RMS, the result is
 * set to 7 and that result is stored as the pending result. If the reply has no id, or it fails
 * while the device is online, the handler raises the static retryCount and starts a retry thread.
 * Once the retry window closes, it clears the stored order, WAP purchase id and pending result and
 * sets result 3 with error -5.
 */
package com.solsatra.android2d.iap.billings.vbgamer;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.RequestCallback;
import com.solsatra.android2d.iap.utils.SUtils;

class OrderStatusHandler extends RequestCallback
{
    final VBGamerBilling billing;

    OrderStatusHandler(VBGamerBilling billing) 
    {
        this.billing = billing;
    }

    @Override
    public void onResponse(Bundle bundle) 
    {
        if (bundle.getInt("success") == 1) 
        {
            String response = bundle.getString("response");
            String transactionId = SUtils.getJSONValue(response, SUtils.getStringRS(2131099924));
            if (TextUtils.isEmpty(transactionId)) 
            {
                // keep retrying until four attempts are made and a minute has passed since the last check
                VBGamerBilling.retryCount++;
                // A retry runs while fewer than four attempts are counted, or while
                // lastRequestTime is set and less than 60000 ms old. For example, on the fifth
                // empty reply retryCount is 5, so the retry goes ahead only if retryCheck stored a
                // time under a minute ago. While lastRequestTime is still -1, the count is the
                // only test.
                if (VBGamerBilling.retryCount < 4 || (this.billing.lastRequestTime != -1 && System.currentTimeMillis() - this.billing.lastRequestTime < 60000))
                    new Thread(new StatusRetryRunnable(this)).start();
                else 
                {
                    // Blanking these entries makes hasWapPurchase return false, and
                    // queryOrderStatus then sends nothing for this order.
                    RMS.saveOrderID("");
                    RMS.saveWAPPurchaseID("");
                    RMS.savePendingTransactionResult("");
                    IAPLib.setResult(3);
                    IAPLib.setError(-5);
                }
            } 
            else 
            {
                try {
                    String infoSlot23 = SUtils.getJSONValue(response, SUtils.getStringRS(2131099917));
                    String price = SUtils.getJSONValue(response, SUtils.getStringRS(2131099996));
                    if (price != null)
                    {
                        // Commas become dots, so a price such as "1,99" is saved as "1.99".
                        price = price.replace(',', '.');
                    }
                    String orderId = SUtils.getJSONValue(response, SUtils.getStringRS(2131099922));
                    String virtualCurrency = SUtils.getJSONValue(response, SUtils.getStringRS(2131099915));
                    String infoSlot49 = SUtils.getJSONValue(response, SUtils.getStringRS(2131099919));
                    String infoSlot50 = SUtils.getJSONValue(response, SUtils.getStringRS(2131099925));
                    String currency = SUtils.getJSONValue(response, SUtils.getStringRS(2131099918));
                    RMS.rms_SaveInfo(transactionId, 39);
                    RMS.rms_SaveInfo(infoSlot23, 23);
                    RMS.saveLastPrice(price);
                    RMS.saveOrderID(orderId);
                    RMS.saveLastVirtualCurrency(virtualCurrency);
                    RMS.rms_SaveInfo(infoSlot49, 49);
                    RMS.rms_SaveInfo(infoSlot50, 50);
                    RMS.saveLastCurrency(currency);
                    IAPLib.setResult(7);
                    RMS.savePendingTransactionResult("" + IAPLib.getResult());
                    bundle.clear();
                } catch (Exception e) {
                }
            }
        } 
        else 
        {
            // With no connectivity no retry is tried, and the failure is reported at once with
            // error -1 instead of -5.
            if (Device.hasConnectivity()) 
            {
                VBGamerBilling.retryCount++;
                if (VBGamerBilling.retryCount < 4 || (this.billing.lastRequestTime != -1 && System.currentTimeMillis() - this.billing.lastRequestTime < 60000L))
                    new Thread(new ConnectionRetryRunnable(this)).start();
                else 
                {
                    RMS.saveOrderID("");
                    RMS.saveWAPPurchaseID("");
                    RMS.savePendingTransactionResult("");
                    IAPLib.setResult(3);
                    IAPLib.setError(-5);
                }
            }  
            else
            {
                IAPLib.setResult(3);
                IAPLib.setError(-1);
            }
        }
    }
}
