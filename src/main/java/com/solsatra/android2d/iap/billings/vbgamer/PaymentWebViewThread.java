/*
 * Opens the payment page in a web view, using a URL built from the pay address and this object's
 * fields. Only the credential is RFC 3986 encoded; profile id, purchase id, code and signature are
 * appended as given. The flag parameter is added only when the flag equals "1".
 * MyWebView.startWebView receives VBGamerBilling.currentInstance and the header map, so
 * openPaymentPage must set that field before run() executes.
 */
package com.solsatra.android2d.iap.billings.vbgamer;

import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.SUtils;

import java.util.HashMap;

class PaymentWebViewThread extends Thread 
{
    final VBGamerBilling billing;
    final String url;
    final String credential;
    final String profileId;
    final String purchaseId;
    final String code;
    final String signature;
    final String flag;
    final HashMap headers;

    PaymentWebViewThread(VBGamerBilling billing, String url, String credential, String profileId, String purchaseId, String code, String signature, String flag, HashMap headers) {
        this.billing = billing;
        this.url = url;
        this.credential = credential;
        this.profileId = profileId;
        this.purchaseId = purchaseId;
        this.code = code;
        this.signature = signature;
        this.flag = flag;
        this.headers = headers;
    }

    @Override
    public void run() 
    {
        MyWebView.startWebView(VBGamerBilling.currentInstance, this.url + "?" + SUtils.getStringRS(2131100032) + "=" + CRMUtils.EncodeUrlRFC3986(this.credential) + "&" + SUtils.getStringRS(2131100030) + "=" + this.profileId + "&" + SUtils.getStringRS(2131100031) + "=" + this.purchaseId + "&" + SUtils.getStringRS(2131100027) + "=" + this.code + "&" + SUtils.getStringRS(2131100029) + "=" + this.signature + ((this.flag == null || !this.flag.equals("1")) ? "" : ("&" + SUtils.getStringRS(2131099923) + "=" + this.flag)), this.headers);
    }
    
}
