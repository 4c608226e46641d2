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
    static int retryCount = 0;
    public static VBGamerBilling currentInstance = null;
    public long lastRequestTime = -1;
    
    public VBGamerBilling()
    {
        setBillingType("vbgamer");
    }
    
    @Override
    public void checkPendingPurchase() 
    {
        IAPLib.setResult(1);
        String strBuildPendingDeviceInfo = buildDeviceInfo();
        IABRequestHandler.getInstance().sendInfoRequest(SUtils.getStringRS(2131100093), "", strBuildPendingDeviceInfo, new OrderStatusHandler(this));
    }
    
    @Override
    public boolean hasWapPurchase() 
    {
        boolean r_val = false;
        String wapPurchaseId = RMS.getWAPPurchaseID();
        if (wapPurchaseId != null && !wapPurchaseId.equals(""))
        {
            r_val = true;
        }
        return r_val;
    }
    
    @Override
    public boolean consumePendingResult()
    {   
        boolean r_val = false;
        String pendingResult = RMS.getPendingTransactionResult();
        // a stored result of 7 marks an order completed by OrderStatusHandler
        if (pendingResult != null && pendingResult.equals("7"))
        {
            IAPLib.setResult(SUtils.parseIntNumber(pendingResult));
            RMS.savePendingTransactionResult("");
            r_val = true;
        }
        
        return r_val;
    }
    
    @Override
    public void queryOrderStatus()
    {
        String orderId = RMS.getOrderID();
        if (!TextUtils.isEmpty(orderId))
        {
            IABRequestHandler r_sRequestHandler = IABRequestHandler.getInstance();
            String requestBody = new StringBuffer().append(SUtils.getStringRS(2131099983)).append("|").append(r_sRequestHandler.encode(orderId)).append("|").append(SUtils.getStringRS(2131099893)).toString();
            String queryUrl = SUtils.getStringRS(2131099856);
            IABRequestHandler.getInstance().sendRequest(queryUrl, requestBody, new OrderQueryHandler(this));
        }
    }
    
    public String buildDeviceInfo()
    {
        JSONObject jobj = new JSONObject();
    
        try
        {
            jobj.put(SUtils.getStringRS(2131100064), Device.getLineNumber());
            String userName = Links.IAP_GetUserName();
            if (TextUtils.isEmpty(userName) == true)
                userName = "0";
            
            jobj.put(SUtils.getStringRS(2131100047), userName);
            if (IAPLib.Get_HDIDFV_Update()!=2)
                jobj.put(SUtils.getStringRS(2131100052), Device.getDeviceId());
            
            String jadValue = SUtils.getJADProperty(SUtils.getStringRS(2131099947));
            if (jadValue == null)
                jadValue = "0";
            jobj.put(SUtils.getStringRS(2131100046), jadValue);
            
            if (IAPLib.Get_HDIDFV_Update()!=0)
                jobj.put(SUtils.getStringRS(2131100051), Device.getDeviceId("HDIDFV"));
            
            jobj.put(SUtils.getStringRS(2131100049), "0");
            String clientId = Links.IAP_GetClientId();
            if (TextUtils.isEmpty(clientId) == true)
                clientId = "0";
            jobj.put(SUtils.getStringRS(2131100044), clientId);
            
            String userCredential = Links.IAP_GetUserCredential();
            if (TextUtils.isEmpty(userCredential) == true || userCredential.equalsIgnoreCase("null:null"))
                userCredential = "";
            
            jobj.put(SUtils.getStringRS(2131100041), userCredential);
            String anonymousCredential = IAPLib.getAnonymousCredential();
            if (TextUtils.isEmpty(anonymousCredential) == true || anonymousCredential.equalsIgnoreCase("null:null"))
                anonymousCredential = "";
            
            jobj.put(SUtils.getStringRS(2131100048), anonymousCredential);
            jobj.put(SUtils.getStringRS(2131100068), RMS.getWAPPurchaseID());

            String datacenter = Links.IAP_GetDatacenter();
            if (TextUtils.isEmpty(datacenter) == true)
                datacenter = "";
            jobj.put(SUtils.getStringRS(2131100045), datacenter);
    
            return jobj.toString();
        }
        catch (JSONException e) 
        {
            return null;
        }
    }
    
    @Override
    public void retryCheck(long requestTime)
    {
        lastRequestTime = requestTime;
        checkPendingPurchase();
    }
    
    @Override
    public void startPurchase(String s_demo_code)
    {
        IAPLib.setResult(1);
        IABRequestHandler r_sRequestHandler = IABRequestHandler.getInstance();
        StringBuffer b_sb = new StringBuffer();
        String strBuildDeviceInfo = buildDeviceInfo();
        b_sb.append(SUtils.getStringRS(2131099976)).append("=").append(IAPLib.getDemoCode()).append("&");
        b_sb.append(SUtils.getStringRS(2131099987)).append("=").append("26").append("&");
        b_sb.append(SUtils.getStringRS(2131100026)).append("=").append(IAPLib.getShopProfile().getProfileKey()).append("&");
        b_sb.append(SUtils.getStringRS(2131100028)).append("=").append(IAPLib.getShopProfile().getProfileValue()).append("&");
        b_sb.append(SUtils.getStringRS(2131099966)).append("=").append(IAPLib.getDownloadCode());
        
        String payOrderUrl = SUtils.getStringRS(2131099920);
        r_sRequestHandler.sendInfoRequest(payOrderUrl, b_sb.toString(), strBuildDeviceInfo, new OrderResponseHandler(this, s_demo_code));
    }

    public void openPaymentPage(String s_demo_code, String s_order_id, String phone)
    {
        try
        {
            currentInstance = this;
            String r_info = SUtils.getStringRS(2131099926);
            String anonymousCredential = IAPLib.getAnonymousCredential();
            String profileId = IAPLib.getShopProfile().getProfileId();
            StringBuffer r_sb = new StringBuffer();
            r_sb.append(anonymousCredential).append("_").append(profileId).append("_").append(s_order_id).append("_").append(s_demo_code).append("_").append(SUtils.getStringRS(2131099921));
            String signature = SUtils.getMD5String(r_sb.toString());
            HashMap params = new HashMap();
            params.put(SUtils.getStringRS(2131100068), s_order_id);
            
            ((Activity)SUtils.getContext()).runOnUiThread(new PaymentWebViewThread(this, r_info, anonymousCredential, profileId, s_order_id, s_demo_code, signature, phone, params));
        }
        catch (Exception e) 
        {
        }
    }
}
