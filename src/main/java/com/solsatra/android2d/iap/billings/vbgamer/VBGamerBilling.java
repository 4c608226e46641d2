/*
 * Runs the vbgamer purchase flow through IAPLib results and persisted RMS entries. startPurchase
 * posts an order request, and its reply reaches openPaymentPage, which shows a signed payment page
 * on the UI thread. checkPendingPurchase posts device info with OrderStatusHandler as the
 * callback. retryCheck records a request time before re-running the check, which gives that
 * handler's one-minute retry window its start. hasWapPurchase, consumePendingResult and
 * queryOrderStatus read the stored state back.
 */
package com.solsatra.android2d.iap.billings.vbgamer;

import android.app.Activity;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.BaseBilling;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VBGamerBilling extends BaseBilling
{
    /**
     * Because this field is static, every instance shares it; OrderStatusHandler increments it and
     * compares it with 4.
     */
    static int retryCount = 0;
    public static VBGamerBilling currentInstance = null;
    /**
     * -1 means no retry time has been recorded yet, and OrderStatusHandler then checks only the
     * retry count.
     */
    public long lastRequestTime = -1;
    
    public VBGamerBilling()
    {
        setBillingType("vbgamer");
    }
    
    @Override
    public void checkPendingPurchase() 
    {
        IAPLib.setResult(1);
        String deviceInfo = buildDeviceInfo();
        IABRequestHandler.getInstance().sendInfoRequest(SUtils.getStringRS(2131100093), "", deviceInfo, new OrderStatusHandler(this));
    }
    
    @Override
    public boolean hasWapPurchase() 
    {
        boolean hasPurchase = false;
        String wapPurchaseId = RMS.getWAPPurchaseID();
        if (wapPurchaseId != null && !wapPurchaseId.equals(""))
        {
            hasPurchase = true;
        }
        return hasPurchase;
    }
    
    @Override
    public boolean consumePendingResult()
    {   
        boolean consumed = false;
        String pendingResult = RMS.getPendingTransactionResult();
        // a stored result of 7 marks an order completed by OrderStatusHandler
        if (pendingResult != null && pendingResult.equals("7"))
        {
            // parseIntNumber("7") gives 7, so the stored completion is reported once and then
            // cleared.
            IAPLib.setResult(SUtils.parseIntNumber(pendingResult));
            RMS.savePendingTransactionResult("");
            consumed = true;
        }
        
        return consumed;
    }
    
    @Override
    public void queryOrderStatus()
    {
        String orderId = RMS.getOrderID();
        if (!TextUtils.isEmpty(orderId))
        {
            IABRequestHandler requestHandler = IABRequestHandler.getInstance();
            // The body has three parts separated by pipes, and only the middle part, the order id,
            // passes through the handler's encode.
            String requestBody = new StringBuffer().append(SUtils.getStringRS(2131099983)).append("|").append(requestHandler.encode(orderId)).append("|").append(SUtils.getStringRS(2131099893)).toString();
            String queryUrl = SUtils.getStringRS(2131099856);
            IABRequestHandler.getInstance().sendRequest(queryUrl, requestBody, new OrderQueryHandler(this));
        }
    }
    
    /**
     * Missing user name, JAD value and client id are sent as "0". A blank or "null:null"
     * credential is sent as "". A JSONException makes the method return null.
     */
    public String buildDeviceInfo()
    {
        JSONObject json = new JSONObject();
    
        try
        {
            json.put(SUtils.getStringRS(2131100064), Device.getLineNumber());
            String userName = Links.IAP_GetUserName();
            if (TextUtils.isEmpty(userName))
                userName = "0";
            
            json.put(SUtils.getStringRS(2131100047), userName);
            // A Get_HDIDFV_Update value of 0 adds only the device id, 2 adds only the HDIDFV id,
            // and any other value adds both.
            if (IAPLib.Get_HDIDFV_Update()!=2)
                json.put(SUtils.getStringRS(2131100052), Device.getDeviceId());
            
            String jadValue = SUtils.getJADProperty(SUtils.getStringRS(2131099947));
            if (jadValue == null)
                jadValue = "0";
            json.put(SUtils.getStringRS(2131100046), jadValue);
            
            if (IAPLib.Get_HDIDFV_Update()!=0)
                json.put(SUtils.getStringRS(2131100051), Device.getDeviceId("HDIDFV"));
            
            json.put(SUtils.getStringRS(2131100049), "0");
            String clientId = Links.IAP_GetClientId();
            if (TextUtils.isEmpty(clientId))
                clientId = "0";
            json.put(SUtils.getStringRS(2131100044), clientId);
            
            String userCredential = Links.IAP_GetUserCredential();
            if (TextUtils.isEmpty(userCredential) || userCredential.equalsIgnoreCase("null:null"))
                userCredential = "";
            
            json.put(SUtils.getStringRS(2131100041), userCredential);
            String anonymousCredential = IAPLib.getAnonymousCredential();
            if (TextUtils.isEmpty(anonymousCredential) || anonymousCredential.equalsIgnoreCase("null:null"))
                anonymousCredential = "";
            
            json.put(SUtils.getStringRS(2131100048), anonymousCredential);
            // A null id leaves this key out, because JSONObject.put with a null value removes the
            // key.
            json.put(SUtils.getStringRS(2131100068), RMS.getWAPPurchaseID());

            String datacenter = Links.IAP_GetDatacenter();
            if (TextUtils.isEmpty(datacenter))
                datacenter = "";
            json.put(SUtils.getStringRS(2131100045), datacenter);
    
            return json.toString();
        }
        catch (JSONException e) 
        {
            return null;
        }
    }
    
    @Override
    public void retryCheck(long requestTime)
    {
        // The time is stored before the check so that the new request's handler measures its
        // minute from it.
        lastRequestTime = requestTime;
        checkPendingPurchase();
    }
    
    @Override
    public void startPurchase(String demoCode)
    {
        IAPLib.setResult(1);
        IABRequestHandler requestHandler = IABRequestHandler.getInstance();
        StringBuffer params = new StringBuffer();
        String deviceInfo = buildDeviceInfo();
        // The demo code here comes from IAPLib, while the demoCode argument goes only to
        // OrderResponseHandler for the payment page.
        params.append(SUtils.getStringRS(2131099976)).append("=").append(IAPLib.getDemoCode()).append("&");
        params.append(SUtils.getStringRS(2131099987)).append("=").append("26").append("&");
        params.append(SUtils.getStringRS(2131100026)).append("=").append(IAPLib.getShopProfile().getProfileKey()).append("&");
        params.append(SUtils.getStringRS(2131100028)).append("=").append(IAPLib.getShopProfile().getProfileValue()).append("&");
        params.append(SUtils.getStringRS(2131099966)).append("=").append(IAPLib.getDownloadCode());
        
        String payOrderUrl = SUtils.getStringRS(2131099920);
        requestHandler.sendInfoRequest(payOrderUrl, params.toString(), deviceInfo, new OrderResponseHandler(this, demoCode));
    }

    public void openPaymentPage(String demoCode, String orderId, String phone)
    {
        try
        {
            currentInstance = this;
            String payPageUrl = SUtils.getStringRS(2131099926);
            String anonymousCredential = IAPLib.getAnonymousCredential();
            String profileId = IAPLib.getShopProfile().getProfileId();
            StringBuffer signatureData = new StringBuffer();
            // The signature is the MD5 of the credential, profile id, order id, demo code and a
            // resource string, joined with underscores in that order. Changing the order or the
            // separator changes the digest.
            signatureData.append(anonymousCredential).append("_").append(profileId).append("_").append(orderId).append("_").append(demoCode).append("_").append(SUtils.getStringRS(2131099921));
            String signature = SUtils.getMD5String(signatureData.toString());
            HashMap params = new HashMap();
            // The order id goes to the web view as a header. The thread object is handed to
            // runOnUiThread, so its run() executes on the UI thread.
            params.put(SUtils.getStringRS(2131100068), orderId);
            
            ((Activity)SUtils.getContext()).runOnUiThread(new PaymentWebViewThread(this, payPageUrl, anonymousCredential, profileId, orderId, demoCode, signature, phone, params));
        }
        catch (Exception e) 
        {
        }
    }
}
