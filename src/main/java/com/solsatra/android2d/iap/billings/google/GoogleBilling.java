/*
 * Drives purchases, restores and server reporting for Google in-app billing. purchaseItem records
 * the item id and calls startSetup, which creates one IabHelper on first use and then queries
 * inventory. The inventory listener then consumes or verifies an owned item, or launches the
 * purchase flow. verifyPurchase checks the developer payload, records sku, order id and notify id
 * in RMS, and starts PostVerifyTask. finishTransaction, verifyWithCrm and sendCrmRequest report to
 * the CRM server through XPlayer. Pending purchases are kept as a JSON array in RMS slot 35, keyed
 * by uid. setupDone and iabHelper are static, so every instance shares one helper and one setup
 * state.
 */
package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.BaseBilling;
import com.solsatra.android2d.iap.billings.google.util.Base64;
import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBilling extends BaseBilling{

	/**
	 * startSetup and restoreTransactions only reuse the helper while this is true; onDestroy and
	 * InventoryListener (on response 9) clear it.
	 */
	static boolean setupDone = false;
    /**
     * Replaced each time setup runs with setupDone false, and null after onDestroy, so
     * handleActivityResult may only be called once a setup has created it.
     */
    static IabHelper iabHelper;
    static int retryCount=0;

    /**
     * Item id of the purchase in progress, copied from getUid in purchaseItem. InventoryListener
     * compares owned skus with it and passes it as the sku to launchPurchaseFlow.
     */
    String currentUid = null;
    /**
     * Callbacks are built once in the constructor and each holds this instance. inventoryListener
     * continues purchases, queryListener continues restores, and purchaseListener and
     * consumeListener are handed to the helper by InventoryListener.
     */
    InventoryCallback inventoryListener;
    PurchaseCallback purchaseListener;
    ConsumeCallback consumeListener;
    InventoryCallback queryListener;

	public GoogleBilling() {
		
		super();
		inventoryListener = new InventoryListener(this);
		purchaseListener = new PurchaseListener(this);
		consumeListener = new ConsumeListener(this);
		queryListener = new RestoreInventoryListener(this);
		// Tags this object with the first of the type strings that BillingFactory maps to
		// GoogleBilling.
		setBillingType(SUtils.getStringRS(2131099859));
	}

    /**
     * Forwards an activity result to the shared helper and returns the helper's answer.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dropping the helper and resetting setupDone makes the next purchase or restore run a full
     * setup again.
     */
    public static void onDestroy()
    {
        if(iabHelper != null)
        {
            iabHelper.dispose();
        }
        iabHelper = null;
        setupDone = false;
    }

    public static boolean setupGoogleBillingV3Done()
    {
        return setupDone;
    }
	
	@Override
 	public  void startPurchase() {
		// With demoMode set, InventoryListener stores and handles owned items but never launches a
		// purchase flow. purchaseItem clears the flag again.
		IAPLib.demoMode = true;
    	startSetupIfNeeded();
	}

	@Override
	public boolean supportsRestore() {
		return false;
	}

    @Override
    public void onFeedLoaded()
    {
        // Runs StartBillingTask on a new thread, which builds a separate GoogleBilling through
        // BillingFactory and calls startPurchase on it.
        new Thread(new StartBillingTask()).start();
    }

    @Override
    public void purchaseItem(String itemId)
    {
        // Exceptions from the service check are ignored. Only hkServiceStatus 1 stops the
        // purchase, with result 3.
        try{
            IAPLib.checkHKServices();
        }catch(Exception e){
        }
        if(IAPLib.hkServiceStatus == 1)
        {
            IAPLib.setResult(3);
            return;
        }
        // currentUid must be set and demoMode cleared before startSetup, because InventoryListener
        // reads both to decide whether to launch the purchase flow and for which id.
        currentUid = super.getUid();
        XPlayer.purchaseInProgress = true;
        IAPLib.setResult(1);
        IAPLib.demoMode = false;
        startSetup();
    }

    @Override
    public void restoreTransactions()
    {
        try{
            IAPLib.checkHKServices();
        }catch(Exception e){
        }
        if(IAPLib.hkServiceStatus == 1)
        {
            IAPLib.setResult(3);
            return;
        }
        // Once setup is done, a restore only re-queries inventory through queryListener. Otherwise
        // a new helper is created and RestoreSetupListener receives the setup outcome.
        if(setupDone)
        {
            iabHelper.queryInventoryAsync(queryListener);
            return;
        }
        String publicKey = IAPLib.getGoogleDevKey();
        // Without a key the result is set to 3 and a RuntimeException is thrown, so the caller
        // sees both the result code and the exception.
        if(publicKey == null || publicKey == "")
        {
			IAPLib.setResult(3);
			throw new RuntimeException("The public key is invalid.");
        }
        iabHelper=new IabHelper((Activity) SUtils.getContext(), publicKey);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new RestoreSetupListener(this));
    }
	
    public void startSetup()
    {
        // Reuses the existing helper; inventoryListener continues the flow from the query result.
        if(setupDone)
        {
            iabHelper.queryInventoryAsync(inventoryListener);
            return;
        }
        String publicKey = IAPLib.getGoogleDevKey();
        if(publicKey == null || publicKey == "")
        {
			IAPLib.setResult(3);
			throw new RuntimeException("The public key is invalid.");
        }
        iabHelper=new IabHelper((Activity) SUtils.getContext(), publicKey);
        iabHelper.enableDebugLogging(true);
        // Setup completes asynchronously, and SetupListener receives the outcome.
        iabHelper.startSetup(new SetupListener(this));
    }

    public void startSetupIfNeeded()
    {
        // Runs setup only in demo mode, which startPurchase sets just before calling this.
        if(IAPLib.demoMode)
        {
            startSetup();
        }
    }
    
    /**
     * In demo mode, saves the item's price, profile id, currency, verification information,
     * content id and purchase info (slot 50) into RMS. Returns false outside demo mode or when the
     * sku is not in the shop profile, and InventoryListener then skips that sku.
     */
    public boolean storePendingItem(String sku)
    {
        boolean stored = false;
        if(IAPLib.demoMode)
        {
            ItemInfo item = IAPLib.getShopProfile().getItem(sku);
            if (item != null)
            {
                BaseBilling billing = item.getBilling();
                RMS.saveLastPrice( billing.getPrice()) ;
                RMS.saveLastProfileID( billing.getProfileId()) ;
                RMS.saveLastCurrency( billing.getCurrency()) ;
                RMS.saveVerificationInformation(billing);
                RMS.rmsSave(rmsKeys[6], item.getContentId());

                RMS.rms_SaveInfo(item.getPurchaseInfo(), 50);

                stored = true;
            }
        }
        return stored;
    }

    /**
     * True only when the item exists and its consumable flag equals "1"; an unknown sku gives
     * false.
     */
    public boolean isItemConsumable(String sku)
    {
        boolean consumable = false;
        ItemInfo item = IAPLib.getShopProfile().getItem(sku);
        if(item != null && item.getConsumable().equals("1"))
        {
            consumable = true;
        }
        return consumable;
    }

    /**
     * Sends the item's receipt to the CRM server and blocks the calling thread until the reply
     * arrives. Returns 0 when the reply passes the MD5 check, 403 or 429 on a limit reply, and
     * -1000 otherwise, with result 3 and error -5 set.
     */
    @Override
    public int verifyWithCrm(ItemInfo item) {

        // The URL from Links is used when present; IAPLib's URL is the fallback when that one is
        // null or empty.
        String crmUrl = Links.IAP_GetCRMUrl(); 
        if (crmUrl == null || crmUrl.equals(""))
            crmUrl=IAPLib.GetCRMUrl();
        
        String quotedReceipt = "";
		try {
			// The receipt is Base64-encoded from its UTF-8 bytes. If encoding fails, an empty
			// receipt is sent.
			quotedReceipt = Base64.encode(item.getReceipt().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {}
        // Pairs are joined as key=value with '&', led by the action string that isRequestComplete
        // later waits on. Token, client id and credential are RFC 3986 encoded, a null datacenter
        // becomes empty, and the federation flag is "0" when federation is initialized and "1"
        // otherwise.
        String params = new StringBuilder()
            .append(SUtils.getStringRS(2131099951)).append("&")
            .append(SUtils.getStringRS(2131100005)).append("=").append(SUtils.getStringRS(2131099860)).append("&")
            .append(SUtils.getStringRS(2131100025)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())).append("&")
            .append(SUtils.getStringRS(2131099959)).append("=").append(quotedReceipt).append("&")
            .append(SUtils.getStringRS(2131099968)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())).append("&")
            .append(SUtils.getStringRS(2131099971)).append("=").append(Links.IAP_GetDatacenter() == null ? "" : Links.IAP_GetDatacenter()).append("&")
            .append(SUtils.getStringRS(2131099972)).append("=").append(Links.IAP_FederationIsInitialized() ? "0" : "1").append("&")
            .append(SUtils.getStringRS(2131099970)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())).append("&")
            .append(SUtils.getStringRS(2131099967)).append("=").append(Links.IAP_GetDeviceId())
            .toString();

        int status;
        BaseBilling billing = item.getBilling();
        XPlayer xPlayer = new XPlayer(new Device(billing.getProxyServer(), billing.getProxyPort()), false);
        xPlayer.setNonce(CRMUtils.NounceGenerator());
        xPlayer.sendRequest(crmUrl, params, 1);

        // Polls every 50 ms with no timeout, and interrupts are swallowed, so this returns only
        // when XPlayer marks the request complete.
        while(!xPlayer.isRequestComplete(SUtils.getStringRS(2131099951))){
        	try {Thread.sleep(50);} catch (Exception e) {	}
        }
        if (xPlayer.getErrorCode() == 0){
        	// The reply body, hash and nonce are checked against the CRM key; a mismatch is
        	// treated like a failed request.
        	if(! CRMUtils.CheckMD5Hash(xPlayer.getResponse(), xPlayer.getResponseHash(), xPlayer.getResponseNonce(),IAPLib.getIAPCRMKey())){
	    		IAPLib.setResult(3);
	    		IAPLib.setError(-5);
	    		status = -1000;
	    	}else{
                status = 0;
	    	}
        }else{
        	// For a limit reply, the code, message, next transaction time and seconds to wait go
        	// to the callback and IAPLib, and the error code is returned as the status without
        	// setting a failed result.
        	if (xPlayer.getErrorCode() == 403 || xPlayer.getErrorCode() == 429) {
        		IAP_CallBack.IAP_OnLimitRequestCallback(xPlayer.getResponseValue("code"));
        		IAPLib.SetLimitationMessage(xPlayer.getResponseValue("message"));
        		IAPLib.SetLimitationNextTransactionTime(xPlayer.getResponseValue("next_transaction_time"));
        		IAPLib.SetLimitationSecondsBeforeNextTransaction(xPlayer.getResponseValue("seconds_before_next_transaction"));
        		status = xPlayer.getErrorCode();
            }else{
	            IAPLib.setResult(3);
	    		IAPLib.setError(-5); 
	    		status = -1000; 
            }    
    	}
             
    	return status;
    }
    
    void verifyPurchase(PurchaseData purchase)
    {
        // verifyResult stays true unless the payload mismatches. When both payload and order id
        // are empty, no check runs and the purchase is accepted.
        boolean verifyResult = true;
        // the payload must decrypt to the sku followed by the key
        if(!(TextUtils.isEmpty(purchase.getDeveloperPayload())&&TextUtils.isEmpty(purchase.getOrderId())))
        {
            // The same resource string is the key that InventoryListener used to encrypt
            // currentUid plus that string. A sku "x" therefore passes only if the payload decrypts
            // to "x" followed by the key.
            String originalstring = XXTEA.DecryptString(purchase.getDeveloperPayload(), SUtils.getStringRS(2131099853));
            if(!originalstring.equals(purchase.getSku()+ SUtils.getStringRS(2131099853)))
            {
                verifyResult = false;
            }
        }
        if(!verifyResult)
        {
            IAPLib.setResult(3);
        }
        else
        {
            // The pending entry for the sku is removed with saveLastItems true, so its amount and
            // offline items become the last items. Sku, order id and notify id are stored before
            // PostVerifyTask starts on its own thread.
            IAPLib.SetPurchaseReceipts(purchase.getReceipt());
            removePendingPurchase(purchase.getSku(), true);
            RMS.saveSku(purchase.getSku());
            RMS.saveOrderID(purchase.getOrderId());
            RMS.saveNotifyID(purchase.getNotifyId());
            new Thread(new PostVerifyTask(this)).start();
        }
    }
    
    
    public void handlePurchase(PurchaseData data, boolean verify){
        verifyPurchase(data);

    }

    /**
     * Appends a {uid, amount, offline-items} entry to the JSON array in RMS slot 35, creating the
     * array when the slot is null or empty. An existing entry with the same uid leaves the store
     * unchanged, and stored text that fails to parse is left as it is.
     */
    public void savePendingPurchase(String uid, String amount, String[] offlineItems)
    {
        String pendingPurchases = RMS.rms_LoadInfo(35);
        if (pendingPurchases == null || pendingPurchases.equals(""))
        {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = buildPendingEntry(uid, amount, offlineItems);
            jsonArray.put(jsonObject);
            RMS.rms_SaveInfo(jsonArray.toString(), 35);
        }
        else
        {
            try
            {
                JSONArray jsonArray = new JSONArray(pendingPurchases);
                JSONObject jsonObject;
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("uid").equals(uid))
                    {
                        return;
                    }
                }
                jsonObject = buildPendingEntry(uid, amount, offlineItems);
                jsonArray.put(jsonObject);
                RMS.rms_SaveInfo(jsonArray.toString(), 35);
            }
            catch(JSONException e)
            {
            }
        }
    }

    /**
     * Removes the first entry whose uid matches, rewrites slot 35 and returns true. Returns false
     * for an empty store, no match, or JSON that fails to parse.
     */
    public boolean removePendingPurchase(String uid, boolean saveLastItems)
    {
        String pendingPurchases = RMS.rms_LoadInfo(35);
        if (pendingPurchases == null || pendingPurchases.equals(""))
        {
            return false;
        }
        else
        {
            try
            {
                JSONArray jsonArray = new JSONArray(pendingPurchases);
                JSONObject jsonObject;
                int i;
                for(i = 0; i < jsonArray.length(); i++)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("uid").equals(uid))
                    {
                        // When requested, the entry's amount and offline items (split on ';') are
                        // saved as the last purchase before the entry is removed.
                        if (saveLastItems)
                        {
                            RMS.saveLastVirtualCurrency(jsonObject.getString("amount"));
                            String sOfflineItems = jsonObject.getString("offline-items");
                            RMS.saveLastOfflineItems(sOfflineItems.split(";"));
                        }

                        // Every entry's JSON text is copied into a list so that index i, the match
                        // found above, can be dropped before the new array is saved.
                        List<String> jsonList = new ArrayList<String>();
                        for(int j = 0; j < jsonArray.length(); j++)
                        {
                            jsonObject = jsonArray.getJSONObject(j);
                            jsonList.add(jsonObject.toString());
                        }

                        jsonList.remove(i);
                        JSONArray jsonArrayNew = new JSONArray(jsonList);
                        RMS.rms_SaveInfo(jsonArrayNew.toString(), 35);
                        return true;
                    }
                }
                return false;
            }catch(JSONException e)
            {
                return false;
            }
        }
    }

    /**
     * Each offline item is followed by ';', so ["a","b"] becomes "a;b;" and null gives "".
     * removePendingPurchase's split(";") drops the trailing empty piece and gets ["a","b"] back.
     */
    public JSONObject buildPendingEntry(String uid, String amount, String[] offlineItems){
        String sOfflineItems = "";
        if (offlineItems != null)
        {
            for(int i = 0; i < offlineItems.length; i++)
                sOfflineItems = sOfflineItems + offlineItems[i] + ";";
        }
        Map<String, String> map = new HashMap<String,String>();
        map.put("uid", uid);
        map.put("amount", amount);
        map.put("offline-items", sOfflineItems);
        return new JSONObject(map);
    }
    
    /**
     * Reports the finished transaction to the CRM server and, on success, clears the stored order.
     */
    @Override
	public void finishTransaction(boolean verifyResult)
    {
        // The proxy server and port are the last ones saved in RMS, not the item's billing
        // settings.
        XPlayer xPlayer = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);
        String crmurl = Links.IAP_GetCRMUrl();
        if (crmurl == null || crmurl.equals(""))
            crmurl=IAPLib.GetCRMUrl();
        // Besides the fields common to the CRM requests, this carries the stored sku and order id,
        // the anonymous credential, verifyResult as 1 or 0, the notify id, and the device uuid and
        // cookies.
        String params = new StringBuilder()
            .append(SUtils.getStringRS(2131099952)).append("&")
            .append(SUtils.getStringRS(2131100005)).append("=").append(SUtils.getStringRS(2131099860)).append("&")
            .append(SUtils.getStringRS(2131100025)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())).append("&")
            .append(SUtils.getStringRS(2131099968)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())).append("&")
            .append(SUtils.getStringRS(2131099958)).append("=").append(RMS.getSku()).append("&")
            .append(SUtils.getStringRS(2131100001)).append("=").append(RMS.getOrderID()).append("&")
            .append(SUtils.getStringRS(2131099971)).append("=").append(Links.IAP_GetDatacenter()==null?"":Links.IAP_GetDatacenter()).append("&")
            .append(SUtils.getStringRS(2131099972)).append("=").append(Links.IAP_FederationIsInitialized()?"0":"1").append("&")
            .append(SUtils.getStringRS(2131099970)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())).append("&")
            .append(SUtils.getStringRS(2131099957)).append("=").append(CRMUtils.EncodeUrlRFC3986(IAPLib.getAnonymousCredential())).append("&")
            .append(SUtils.getStringRS(2131099967)).append("=").append(Links.IAP_GetDeviceId()).append("&")
            .append(SUtils.getStringRS(2131100003)).append("=").append(verifyResult ? 1 : 0).append("&")
            .append(SUtils.getStringRS(2131099975)).append("=").append(CRMUtils.EncodeUrlRFC3986(RMS.getNotifyID())).append("&")
            .append(SUtils.getStringRS(2131099955)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().getUuid())).append("&")
            .append(SUtils.getStringRS(2131099956)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().getCookies()))
            .toString();
        xPlayer.setNonce(CRMUtils.NounceGenerator());
        xPlayer.sendRequest(crmurl, params, 1);
        // Blocks with 50 ms polls until the finish action is complete.
        while(!xPlayer.isRequestComplete(SUtils.getStringRS(2131099952))){
        	try {Thread.sleep(50);} catch (Exception e) {	}
        }
        if(xPlayer.getErrorCode() == 0){
        	if(!CRMUtils.CheckMD5Hash(xPlayer.getResponse(), xPlayer.getResponseHash(), xPlayer.getResponseNonce(),IAPLib.getIAPCRMKey())){
        		IAPLib.setResult(3);
        		IAPLib.setError(-5);
        	}else{
                IAPLib.setResult(7);
                // sendCrmRequest runs before the order id and sku are cleared below, so its
                // request still carries them.
                sendCrmRequest();
                String transactionId = "";
                try{
                    JSONObject jsonResponse = new JSONObject(xPlayer.getResponse());
                    // The transaction id stays empty when the reply has no transaction_id or does
                    // not parse.
                    transactionId = jsonResponse.getString("transaction_id");
                }catch (JSONException jsonException){
                }
                // Clearing the order id makes hasPendingOrder false. The final result and the
                // transaction id (slot 39) are then saved.
                RMS.saveOrderID("");
                RMS.saveSku("");
                RMS.savePendingTransactionResult(IAPLib.getResult() + "");
                RMS.rms_SaveInfo(transactionId, 39);
        	}
        }else{
        	// A transport error sets result 3 and error -1 and leaves the stored order id and sku
        	// in place.
        	IAPLib.setResult(3);
        	IAPLib.setError(-1);
        }
    }
    
    
    @Override
	public void sendCrmRequest(){
		String crmurl = Links.IAP_GetCRMUrl();
        if (crmurl == null || crmurl.equals(""))
            crmurl=IAPLib.GetCRMUrl();

        String params = new StringBuilder()
            .append(SUtils.getStringRS(2131099950)).append("&")
            .append(SUtils.getStringRS(2131100005)).append("=").append(SUtils.getStringRS(2131099860)).append("&")
            .append(SUtils.getStringRS(2131100025)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())).append("&")
            .append(SUtils.getStringRS(2131099968)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())).append("&")
            .append(SUtils.getStringRS(2131099965)).append("=").append(RMS.getSku()).append("&")
            .append(SUtils.getStringRS(2131100001)).append("=").append(RMS.getOrderID()).append("&")
            .append(SUtils.getStringRS(2131099971)).append("=").append(Links.IAP_GetDatacenter()==null?"":Links.IAP_GetDatacenter()).append("&")
            .append(SUtils.getStringRS(2131099972)).append("=").append(Links.IAP_FederationIsInitialized()?"0":"1").append("&")
            .append(SUtils.getStringRS(2131099970)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())).append("&")
            .append(SUtils.getStringRS(2131099967)).append("=").append(Links.IAP_GetDeviceId())
            .toString();

        XPlayer xPlayer = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);
        xPlayer.setNonce(CRMUtils.NounceGenerator());
        xPlayer.sendRequest(crmurl, params, 1);
    }

    @Override
	public void sendOrderRequest(){
        // Does nothing without a stored order id. Otherwise it posts a '|'-separated query with
        // the encoded order id to a fixed URL, and OrderStatusHandler receives the reply.
        String url = SUtils.getStringRS(2131099856);

        String orderId = RMS.getOrderID();
        if(!TextUtils.isEmpty(orderId))
        {
            IABRequestHandler reqHandler = IABRequestHandler.getInstance();
            StringBuffer postDataBuffer = new StringBuffer();
            postDataBuffer.append(SUtils.getStringRS(2131099983)).append("|")
            .append(reqHandler.encode(orderId)).append("|")
            .append(SUtils.getStringRS(2131099889));
            IABRequestHandler.getInstance().post(url,postDataBuffer.toString(), new OrderStatusHandler(this)); 
        }
    }
    
    
    
    @Override
    public void sendLastPurchaseRequest() {
    	// Sets result 1, then builds a '|'-separated record of the last content id, encoded price
    	// and money, unlock code, order id (empty when absent) and notify id, followed by '&'
    	// extras.
    	IAPLib.setResult(1);
        IABRequestHandler reqHandler = IABRequestHandler.getInstance();
    	StringBuffer postDataBuffer = new StringBuffer();
    	postDataBuffer
    	.append(SUtils.getStringRS(2131099964))      
    	.append("|").append(RMS.getLastContentID())            
    	.append("|").append(reqHandler.encode(RMS.getLastPrice()))
    	.append("|").append(reqHandler.encode(RMS.getLastMoney()))
    	.append("|").append(IAPLib.getUnlockCode())
    	.append("|");
    	
    	String orderNo = RMS.getOrderID();
    	if (!TextUtils.isEmpty(orderNo)){
        	postDataBuffer.append(reqHandler.encode(orderNo)).append("|");
    	}else{
    		postDataBuffer.append("").append("|");
    	}
    	postDataBuffer
    	.append(reqHandler.encode(RMS.getNotifyID()))
    	.append("&").append(SUtils.getStringRS(2131099961));
    	// The injected igp and serial key system properties are added only when set, and a flag
    	// "=1" marks a request without an order id. The body goes to the last verify URL, with
    	// buildRequestParams as extras and LastPurchaseHandler receiving the reply.
    	String igp = System.getProperty("injectedigp");
    	if(!TextUtils.isEmpty(igp)){
        	postDataBuffer
        	.append("&").append(SUtils.getStringRS(2131099982)).append("=").append(igp);
    	}
    	String serialkey = System.getProperty("injectedserialkey");
    	if(!TextUtils.isEmpty(serialkey)){
        	postDataBuffer
        	.append("&").append(SUtils.getStringRS(2131099966)).append("=").append(serialkey);
    	} 
    	if(TextUtils.isEmpty(orderNo)){
        	postDataBuffer.append("&").append(SUtils.getStringRS(2131100034)).append("=1");
    	}
    	reqHandler.postWithExtras(RMS.getLastVerifyURL(), postDataBuffer.toString(), buildRequestParams(), new LastPurchaseHandler(this));
    }

    @Override
    public boolean hasPendingOrder() {
    	// A pending order needs both a stored order id and a stored notify id; if either is null
    	// or empty, there is none.
    	String orderid = RMS.getOrderID();
    	String notifyID = RMS.getNotifyID();
    	if (orderid == null || orderid.equals("") || notifyID == null || notifyID.equals("")) {
    		return false;
    	}
    	return true;
    }
    
    
    
    /**
     * Extras params
     * @return JSON
     */
    public String buildRequestParams(){
   	 // Fills in the demo value (default "0"), demo code, credentials with empty or "null:null"
   	 // replaced by "", client id (default "0"), datacenter, device ids, user agent, model and line
   	 // number. Any JSONException makes the method return null.
   	 JSONObject json = new JSONObject();
   	try {
   		String demovalue = SUtils.getJADProperty(SUtils.getStringRS(2131099947));
        if (demovalue == null)
	   		demovalue = "0";
        json.put(SUtils.getStringRS(2131100046), demovalue);
        json.put(SUtils.getStringRS(2131100050), IAPLib.getDemoCode());

        String userCredential = Links.IAP_GetUserCredential();
        if (TextUtils.isEmpty(userCredential) || userCredential.equalsIgnoreCase("null:null"))
        	userCredential = "";
        json.put(SUtils.getStringRS(2131100041), userCredential);
        
        String iapCredential = IAPLib.getAnonymousCredential();
        if (TextUtils.isEmpty(iapCredential) || iapCredential.equalsIgnoreCase("null:null"))
        	iapCredential = "";
        json.put(SUtils.getStringRS(2131100048), iapCredential);
        
        String clientId = Links.IAP_GetClientId();
        if (TextUtils.isEmpty(clientId))
        	clientId = "0";
        json.put(SUtils.getStringRS(2131100044), clientId);
        
        String datacenter = Links.IAP_GetDatacenter();
        if (TextUtils.isEmpty(datacenter))
        	datacenter = "";
        json.put(SUtils.getStringRS(2131100045), datacenter);
        
       
        // Get_HDIDFV_Update selects the ids: 0 sends only the default device id, 2 only the HDIDFV
        // id, and any other value sends both.
        if (IAPLib.Get_HDIDFV_Update()!= 2)
        	json.put(SUtils.getStringRS(2131100052), Device.getDeviceId());
        if (IAPLib.Get_HDIDFV_Update()!= 0)
        	json.put(SUtils.getStringRS(2131100051), Device.getDeviceId("HDIDFV"));
        json.put(SUtils.getStringRS(2131100067), Device.getUserAgent());
        json.put(SUtils.getStringRS(2131100038), android.os.Build.MODEL);
        json.put(SUtils.getStringRS(2131100036), SUtils.getStringRS(2131099937));

        json.put(SUtils.getStringRS(2131100064), Device.getLineNumber());
   	} catch (JSONException e) {  
   		return null;
   	}
   	return json.toString();
   }
}
