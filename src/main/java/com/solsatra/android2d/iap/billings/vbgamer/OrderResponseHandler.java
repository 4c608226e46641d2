/*
 * Handles the reply to the order request sent by VBGamerBilling.startPurchase. A successful reply
 * whose JSON holds an order id goes on to openPaymentPage with the code kept in this handler. A
 * failed reply, or one with no id, sets result 3 and error -1.
 */
package com.solsatra.android2d.iap.billings.vbgamer;

import android.os.Bundle;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RequestCallback;
import com.solsatra.android2d.iap.utils.SUtils;

class OrderResponseHandler extends RequestCallback 
{
    final VBGamerBilling billing;
    final String code;

    OrderResponseHandler(VBGamerBilling billing, String code) {
        this.billing = billing;
        this.code = code;
    }

    @Override
    public void onResponse(Bundle bundle) 
    {
        if (bundle.getInt("success") == 1) 
        {
            String response = bundle.getString("response");
            String orderId = SUtils.getJSONValue(response, SUtils.getStringRS(2131100000));
            if (orderId == null) 
            {
                IAPLib.setResult(3);
                IAPLib.setError(-1);
                return;
            } 
            
            // Passing null as the last argument means PaymentWebViewThread leaves out the optional
            // flag parameter.
            this.billing.openPaymentPage(this.code, orderId, null);
            return;
        } 

        IAPLib.setResult(3);
        IAPLib.setError(-1);
    }
    
}
