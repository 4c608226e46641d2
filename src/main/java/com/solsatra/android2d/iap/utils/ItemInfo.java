/*
 * Parses a feed item once, in the constructor. Strings read with optString(key, null) stay null
 * when the key is missing, and numbers take the defaults given: -1 for price_point and 0 for the
 * currency values and confirmation. Offers are built through BillingFactory in feed order, and
 * each is loaded with the whole item, its index and the package type. Only the image and the
 * chosen billing are non-final, and the image is never set after construction.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.BaseBilling;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.wrapper.Image;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the shop feed, with its billing offers keyed by their lower-case type. getBilling()
 * gives the offer in use: the one named by the item's "billing" at first (the first offer when
 * none matches), then the one setBillingType picks.
 */
public class ItemInfo {
    private final String packageType;
    private final String sku;
    private final String name;
    private final String contentId;
    private final String trackingUID;
    private Image image = null;
    private final String price;
    private final String oldPrice;
    private final String oldPriceValue;
    private final int pricePoint;
    private final long virtualCurrency;
    private final long oldVirtualCurrency;
    /**
     * Never null: a missing offline_items array gives a zero-length array.
     */
    private final String[] offlineItems;
    private final String consumable;
    private final String silentFlag;
    private final String layoutFlag;
    private final int confirmationFlag;
    private final String receipt;
    private final String purchaseInfo;
    private final String rmsInfo;
    /**
     * May be null when the item has no "attributes" object, which getAttribute allows for.
     */
    private final JSONObject attributes;
    /**
     * Keyed by lower-cased type in feed order. When a type repeats, the first offer of that type
     * is kept.
     */
    private final LinkedHashMap<String, BaseBilling> billings = new LinkedHashMap<String, BaseBilling>();
    /**
     * Null until an offer is loaded. It stays null for an item with no object entries in
     * "billings", and getBilling then returns null.
     */
    private BaseBilling billing = null;

    public ItemInfo(JSONObject item, int index, String packageType) {
        this.packageType = packageType;
        // The null fallback keeps missing keys null instead of turning them into empty strings.
        sku = item.optString("sku", null);
        name = item.optString("name", null);
        contentId = item.optString("content_id", null);
        trackingUID = item.optString("tracking_uid", null);
        String imageUrl = item.optString("image", null);
        // An Image is created whenever the key is present, even with an empty URL.
        if (imageUrl != null) {
            image = new Image(imageUrl);
        }
        price = item.optString("price", null);
        oldPrice = item.optString("old_price", null);
        oldPriceValue = item.optString("old_price_value", null);
        pricePoint = item.optInt("price_point", -1);
        virtualCurrency = item.optLong("virtual_currency", 0);
        oldVirtualCurrency = item.optLong("old_virtual_currency", 0);
        JSONArray offline = item.optJSONArray("offline_items");
        // Sizing from the array, with zero when it is absent, is what makes offlineItems non-null.
        // The loop only runs when offline is non-null.
        offlineItems = new String[offline == null ? 0 : offline.length()];
        for (int i = 0; i < offlineItems.length; i++) {
            // Non-string entries are stored in their string form.
            offlineItems[i] = offline.optString(i);
        }
        consumable = item.optString("consumable", null);
        silentFlag = item.optString("silent", null);
        layoutFlag = item.optString("layout", null);
        confirmationFlag = item.optInt("confirmation", 0);
        receipt = item.optString("receipt", null);
        purchaseInfo = item.optString("purchase_info", null);
        rmsInfo = item.optString("rms_info", null);
        attributes = item.optJSONObject("attributes");

        JSONArray offers = item.optJSONArray("billings");
        // The null check sits in the loop condition, so a missing "billings" array skips the loop.
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            // Entries that are not JSON objects are skipped and cannot become the fallback.
            if (offer == null) {
                continue;
            }
            String type = offer.optString("type");
            BaseBilling offerBilling = BillingFactory.CreateBilling(type);
            // Every offer is loaded before the duplicate check, so a later offer of a type already
            // seen is loaded and then dropped.
            offerBilling.load(offer, item, index, packageType);
            // Types are matched ignoring case: "Google" followed by "GOOGLE" keeps only the first.
            if (!billings.containsKey(type.toLowerCase())) {
                billings.put(type.toLowerCase(), offerBilling);
            }
            // The first stored offer is the fallback used when the item's "billing" names no
            // offer.
            if (billing == null) {
                billing = offerBilling;
            }
        }
        // Runs after all offers are stored, so it can pick any of them. For example, offers of
        // types "A" and "B" with billing "b" select B. A missing or unknown billing keeps the
        // first offer.
        setBillingType(item.optString("billing"));
    }

    public BaseBilling getBilling() {
        return billing;
    }

    public boolean hasBilling(String billingType) {
        // A null type never matches. Otherwise the lookup ignores case, like the keys.
        return billingType != null && billings.containsKey(billingType.toLowerCase());
    }

    public void setBillingType(String billingType) {
        // An unknown type leaves the current billing unchanged rather than clearing it.
        if (hasBilling(billingType)) {
            billing = billings.get(billingType.toLowerCase());
        }
    }

    public String getPackageType() {
        return packageType;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTrackingUID() {
        return trackingUID;
    }

    public Image getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getOldPriceValue() {
        return oldPriceValue;
    }

    public int getPricePoint() {
        return pricePoint;
    }

    public long getVirtualCurrency() {
        return virtualCurrency;
    }

    public long getOldVirtualCurrency() {
        return oldVirtualCurrency;
    }

    public String[] getOfflineItems() {
        // Returns the field itself, so a caller that changes the array changes this item.
        return offlineItems;
    }

    public String getConsumable() {
        return consumable;
    }

    public String getSilentFlag() {
        return silentFlag;
    }

    public String getLayoutFlag() {
        return layoutFlag;
    }

    public int getConfirmationFlag() {
        return confirmationFlag;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public String getRmsInfo() {
        return rmsInfo;
    }

    public String getAttribute(String key) {
        // Null both when the item has no attributes object and when the key is missing from it.
        return attributes == null ? null : attributes.optString(key, null);
    }
}
