/*
 * Parses a purchase's JSON once and keeps the raw text and signature beside the four fields read
 * from it. Missing keys become empty strings, because optString returns "" for them. Malformed
 * JSON makes the constructor throw JSONException.
 */
package com.solsatra.android2d.iap.billings.google;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    final String json;
    final String signature;
    final String orderId;
    final String productId;
    final String developerPayload;
    final String purchaseToken;

    public PurchaseData(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.signature = signature;
        orderId = o.optString("orderId");
        productId = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        purchaseToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The notify id is the purchase token.
     */
    public String getNotifyId() {
        return purchaseToken;
    }

    /**
     * The receipt is the JSON text exactly as passed in, not a string rebuilt from the parsed
     * fields.
     */
    public String getReceipt() {
        return json;
    }
}
