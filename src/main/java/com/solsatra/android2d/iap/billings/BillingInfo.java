/*
 * Holds one billing offer of a shop item in plain fields that load() fills from two JSON objects.
 * The item's identity (sku, content id, tracking UID) comes from item, and every other value comes
 * from offer. Getters return exactly what load or a setter last stored, with no checks or
 * conversion, and a few getters are aliases that call another getter. Before load runs, every
 * string field is null, itemIndex is -1 and the other int fields are 0.
 */
package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.utils.ItemInfo;

import org.json.JSONObject;

/**
 * One billing offer of a shop item: its type, prices, currency and texts as the feed gives them,
 * plus the item's sku (uid), content id, tracking UID and index.
 */
public class BillingInfo {
    /**
     * Package-private, unlike the other fields, so BaseBilling.setPackage in the same package can
     * replace the sku loaded from the feed.
     */
    String uid = null;
    private String contentId = null;
    private String trackingUID = null;
    /**
     * Stays -1 until load stores the index it is given.
     */
    private int itemIndex = -1;
    private String billingType = null;
    private String price = null;
    private String purchasePrice = null;
    private String priceValue = null;
    private String formattedPrice = null;
    private String currency = null;
    /**
     * The int fields use 0 as their unset value, and load also falls back to 0 when a key is
     * missing or not numeric.
     */
    private int flowType = 0;
    private String confirmText = null;
    private String okText = null;
    private String cancelText = null;
    private String successText = null;
    private String errorText = null;
    private String extraText = null;
    private String termsAndConditions = null;
    private String supportNumber = null;
    private String formatType = null;
    private int visibilityType = 0;
    private String priceDetails = null;
    private String priceMessage = null;
    private String silentConfirmText = null;
    private String wpProductId = null;
    private String wpTitle = null;
    private String wpMessage = null;
    private String wpOkText = null;
    private String wpCancelText = null;
    private String mcc = null;
    private String mnc = null;
    private String proxyServer = null;
    private int proxyPort = 0;
    private String verifyUrl = null;
    private String profileId = null;

    /**
     * Every field is overwritten on each call, so a reused object holds only the latest offer. A
     * key missing from the JSON resets its string field to null rather than keeping the old value.
     * The index is stored as given, without checks.
     */
    public void load(JSONObject offer, JSONObject item, int index, String packageType) {
        // The three identity fields come from item, so offers loaded with the same item share sku,
        // content id and tracking UID.
        uid = item.optString("sku", null);
        contentId = item.optString("content_id", null);
        trackingUID = item.optString("tracking_uid", null);
        itemIndex = index;
        billingType = offer.optString("type", null);
        price = offer.optString("price", null);
        priceValue = offer.optString("price_value", null);
        formattedPrice = offer.optString("formatted_price", null);
        currency = offer.optString("currency", null);
        flowType = offer.optInt("flow_type", 0);
        confirmText = offer.optString("confirm_text", null);
        okText = offer.optString("ok_text", null);
        cancelText = offer.optString("cancel_text", null);
        successText = offer.optString("success_text", null);
        errorText = offer.optString("error_text", null);
        extraText = offer.optString("extra_text", null);
        // Some JSON keys differ from the field they fill: terms fills termsAndConditions, and type
        // fills billingType.
        termsAndConditions = offer.optString("terms", null);
        supportNumber = offer.optString("support_number", null);
        formatType = offer.optString("format_type", null);
        visibilityType = offer.optInt("visibility_type", 0);
        priceDetails = offer.optString("price_details", null);
        priceMessage = offer.optString("price_message", null);
        silentConfirmText = offer.optString("silent_confirm_text", null);
        wpProductId = offer.optString("wp_product_id", null);
        wpTitle = offer.optString("wp_title", null);
        wpMessage = offer.optString("wp_message", null);
        wpOkText = offer.optString("wp_ok_text", null);
        wpCancelText = offer.optString("wp_cancel_text", null);
        mcc = offer.optString("mcc", null);
        mnc = offer.optString("mnc", null);
        proxyServer = offer.optString("proxy_server", null);
        proxyPort = offer.optInt("proxy_port", 0);
        verifyUrl = offer.optString("verify_url", null);
        profileId = offer.optString("profile_id", null);
    }

    /**
     * Returns 0 here. checkCrmLimitation delegates to this method, so a subclass that overrides
     * verifyWithCrm changes both results.
     */
    public int verifyWithCrm(ItemInfo item) {
        return 0;
    }

    public int checkCrmLimitation(ItemInfo item) {
        return verifyWithCrm(item);
    }

    public String getUid() {
        return uid;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTrackingUID() {
        return trackingUID;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getBillingType() {
        return billingType;
    }

    /**
     * Calls the getter instead of reading the field, so an override of getBillingType also changes
     * getType. getCurrencyCode works the same way for currency.
     */
    public String getType() {
        return getBillingType();
    }

    /**
     * setBillingType and setPrice overwrite the feed value until the next load overwrites them
     * again.
     */
    public void setBillingType(String type) {
        billingType = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * purchasePrice is kept apart from price, so the price that load read stays unchanged.
     */
    public void setPurchasePrice(String price) {
        purchasePrice = price;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return getCurrency();
    }

    public int getFlowType() {
        return flowType;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getOkText() {
        return okText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getSupportNumber() {
        return supportNumber;
    }

    public String getFormatType() {
        return formatType;
    }

    public int getVisibilityType() {
        return visibilityType;
    }

    public String getPriceDetails() {
        return priceDetails;
    }

    public String getPriceMessage() {
        return priceMessage;
    }

    public String getSilentConfirmText() {
        return silentConfirmText;
    }

    public String getWpProductId() {
        return wpProductId;
    }

    public String getWpTitle() {
        return wpTitle;
    }

    public String getWpMessage() {
        return wpMessage;
    }

    public String getWpOkText() {
        return wpOkText;
    }

    public String getWpCancelText() {
        return wpCancelText;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public String getProfileId() {
        return profileId;
    }
}
