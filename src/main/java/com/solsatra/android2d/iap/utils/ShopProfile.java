/*
 * Parses one shop feed JSON into profile fields and item tables in its constructor; after that it
 * only serves reads, apart from the two public billing fields. The feed needs a "profile" object
 * and an "items" object whose keys map to arrays. Each array entry becomes an ItemInfo stored
 * twice: in a per-type table keyed by its index, and in one flat list used for SKU searches.
 * Package types are lower-cased when stored and on every lookup, so lookups ignore case. A parse
 * failure sets the error flag and leaves the fields read so far in place.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.BaseBilling;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop profile of one feed: the profile's values and texts, and the items by lower-case
 * package type, each keyed by its position in the feed's array. A feed that cannot be read gives
 * a profile whose hasError() is true.
 */
public class ShopProfile {
    /**
     * Both start as the billing of the first "iap_items" entry when the feed has one;
     * ServerInfo.startPurchase later overwrites one of them.
     */
    public BaseBilling activeBilling = null;
    public BaseBilling crmBilling = null;
    private boolean error = false;
    private String profileId = null;
    private String profileKey = null;
    private String profileValue = null;
    private int flowType = 0;
    private String country = null;
    private String limitationUrl = null;
    private String termsTitle = null;
    private String shopText = null;
    private String moreInfoText = null;
    private String silentMoreInfoText = null;
    private JSONObject customTexts = null;
    private String promoDescription = null;
    private String promoEndTime = null;
    private String serverTime = null;
    private final Hashtable<String, Hashtable<Integer, ItemInfo>> allItems = new Hashtable<String, Hashtable<Integer, ItemInfo>>();
    private final ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>();

    public ShopProfile(String feed) {
        try {
            JSONObject json = new JSONObject(feed);
            JSONObject profile = json.getJSONObject("profile");
            // optString with a null fallback yields null for an absent key, so each of these texts
            // may be null.
            profileId = profile.optString("id", null);
            profileKey = profile.optString("key", null);
            profileValue = profile.optString("value", null);
            // The flow type defaults to 0 when it is absent or not a number.
            flowType = profile.optInt("flow_type", 0);
            country = profile.optString("country", null);
            limitationUrl = profile.optString("limitation_url", null);
            termsTitle = profile.optString("terms_title", null);
            shopText = profile.optString("shop_text", null);
            moreInfoText = profile.optString("more_info", null);
            silentMoreInfoText = profile.optString("silent_more_info", null);
            customTexts = profile.optJSONObject("custom_texts");
            promoDescription = profile.optString("promo_description", null);
            promoEndTime = profile.optString("promo_end_time", null);
            serverTime = profile.optString("server_time", null);

            JSONObject items = json.getJSONObject("items");
            Iterator<String> types = items.keys();
            while (types.hasNext()) {
                String type = types.next();
                // Two keys that differ only in case, such as "IAP_Items" and "iap_items", land in
                // the same table slot, and the later one replaces the earlier table while the
                // items of both stay in itemList.
                String packageType = type.toLowerCase();
                JSONArray array = items.getJSONArray(type);
                Hashtable<Integer, ItemInfo> table = new Hashtable<Integer, ItemInfo>();
                for (int i = 0; i < array.length(); i++) {
                    // The index i is both the table key and the position passed to ItemInfo, so
                    // the first entry of each type has key 0.
                    ItemInfo itemInfo = new ItemInfo(array.getJSONObject(i), i, packageType);
                    table.put(i, itemInfo);
                    itemList.add(itemInfo);
                }
                allItems.put(packageType, table);
            }
            // Runs after all types are read; without an "iap_items" array, or with an empty one,
            // both billing fields stay null.
            Hashtable<Integer, ItemInfo> iapItems = getItems("iap_items");
            if (iapItems != null && iapItems.get(0) != null) {
                activeBilling = iapItems.get(0).getBilling();
                crmBilling = activeBilling;
            }
        } catch (Exception e) {
            // Fields set before the failure keep their values, and items of types already read
            // stay in both collections.
            error = true;
        }
    }

    public boolean hasError() {
        return error;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public String getProfileValue() {
        return profileValue;
    }

    public int getFlowType() {
        return flowType;
    }

    public String getCountry() {
        return country;
    }

    public String getLimitationUrl() {
        return limitationUrl;
    }

    public String getTermsTitle() {
        return termsTitle;
    }

    public String getShopText() {
        return shopText;
    }

    public String getMoreInfoText() {
        return moreInfoText;
    }

    public String getSilentMoreInfoText() {
        return silentMoreInfoText;
    }

    public String getCustomText(String key) {
        return customTexts == null ? null : customTexts.optString(key, null);
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public String getPromoEndTime() {
        return promoEndTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public Hashtable<String, Hashtable<Integer, ItemInfo>> getAllItems() {
        return allItems;
    }

    public Hashtable<Integer, ItemInfo> getItems(String packageType) {
        // Gives null for an unknown type; packageType must not be null, because it is lower-cased
        // first.
        return allItems.get(packageType.toLowerCase());
    }

    public Hashtable<Integer, ItemInfo> getItemsByType(String packageType) {
        return getItems(packageType);
    }

    public boolean hasPackageType(String packageType) {
        return allItems.containsKey(packageType.toLowerCase());
    }

    public int getPricePoint(String packageType, int index) {
        Hashtable<Integer, ItemInfo> items = getItems(packageType);
        ItemInfo item = items == null ? null : items.get(index);
        // Gives -1 when the type or the index is missing, for example index 5 of a type with three
        // items.
        return item == null ? -1 : item.getPricePoint();
    }

    public int getItemPricePoint(int index) {
        return getPricePoint("iap_items", index);
    }

    public int getDiscountPricePoint(int index) {
        return getPricePoint("iap_discount_items", index);
    }

    public ItemInfo getItem(String sku) {
        // Scans the list in feed order, so with duplicate SKUs the first item read wins; a null
        // sku matches nothing.
        for (ItemInfo item : itemList) {
            if (item.getSku() != null && item.getSku().equals(sku)) {
                return item;
            }
        }
        return null;
    }

    public ItemInfo findItem(String sku) {
        return getItem(sku);
    }

    public ItemInfo findRestoreItem(String sku) {
        return getItem(sku);
    }
}
