/*
 * Persists the library's purchase state as strings in one private SharedPreferences file and reads
 * it back through typed helpers. Every getter goes through load, so a missing key yields "", and
 * the numeric getters turn that into a fallback number through NumberFormatException: -1 for the
 * package id and 0 elsewhere. Values live under fixed key names, under Constants.rmsKeys entries,
 * or under two numbered slots: 20 for the last billing type and 39 for the transaction id.
 * SUtils.setContext must have run first, because every access reaches the preferences through
 * SUtils.getContext().
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android2d.iap.Constants;
import com.solsatra.android2d.iap.billings.BillingInfo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The library's persistent store: the SharedPreferences "iap_rms" of the game. Numbered slots are
 * kept under "slot" + n; an absent value reads as "".
 */
public class RMS {

    /**
     * The preferences are looked up on each call rather than cached, so each call uses whatever
     * context SUtils holds at that moment.
     */
    private static SharedPreferences prefs() {
        return SUtils.getContext().getSharedPreferences("iap_rms", Context.MODE_PRIVATE);
    }

    private static String load(String key) {
        return prefs().getString(key, "");
    }

    public static void rmsSave(String key, String value) {
        // commit() writes synchronously before returning, so a value saved here can be read back
        // right away; its boolean result is ignored.
        prefs().edit().putString(key, value).commit();
    }

    public static String rms_LoadInfo(int slot) {
        // Slot n maps to the key "slot" + n, so slot 39 reads "slot39"; getLastBillingType and
        // getTransactionID use slots 20 and 39.
        return load("slot" + slot);
    }

    public static void rms_SaveInfo(String value, int slot) {
        rmsSave("slot" + slot, value);
    }

    public static boolean isDemoBuild() {
        // Flags are stored as the text "1"; any other value, including an absent one, reads as
        // false.
        return "1".equals(load("demo_build"));
    }

    public static boolean isSMSSent() {
        return "1".equals(load(Constants.rmsKeys[0]));
    }

    public static String getUnlockCodeStored() {
        return load(Constants.rmsKeys[1]);
    }

    public static int getPackageId() {
        try {
            // An absent or non-numeric value gives -1; for example "" throws NumberFormatException
            // and returns -1.
            return Integer.parseInt(load(Constants.rmsKeys[2]));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isRedeemUnlocked() {
        return "1".equals(load(Constants.rmsKeys[4]));
    }

    public static boolean itemUnlocked() {
        // Reads the same flag as isRedeemUnlocked.
        return isRedeemUnlocked();
    }

    public static String getPackageType() {
        return load(Constants.rmsKeys[6]);
    }

    public static String getLastBillingType() {
        return rms_LoadInfo(20);
    }

    public static String getTransactionID() {
        return rms_LoadInfo(39);
    }

    /**
     * The proxy port is stored as text by String.valueOf, and getLastProxyPort parses it back; the
     * billing type goes to slot 20, which getLastBillingType reads.
     */
    public static void saveVerificationInformation(BillingInfo billing) {
        rmsSave("last_verify_url", billing.getVerifyUrl());
        rmsSave("last_proxy_server", billing.getProxyServer());
        rmsSave("last_proxy_port", String.valueOf(billing.getProxyPort()));
        rmsSave("last_content_id", billing.getContentId());
        rmsSave("last_formatted_price", billing.getFormattedPrice());
        rmsSave("last_tracking_uid", billing.getTrackingUID());
        rmsSave("last_money", billing.getPriceValue());
        rms_SaveInfo(billing.getBillingType(), 20);
    }

    public static String getLastVerifyURL() {
        return load("last_verify_url");
    }

    public static String getLastProxyServer() {
        return load("last_proxy_server");
    }

    public static int getLastProxyPort() {
        try {
            // Gives 0 when no port was saved.
            return Integer.parseInt(load("last_proxy_port"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getLastContentID() {
        return load("last_content_id");
    }

    public static String getLastFormattedPrice() {
        return load("last_formatted_price");
    }

    public static String getLastItemTrackingUID() {
        return load("last_tracking_uid");
    }

    public static String getLastMoney() {
        return load("last_money");
    }

    public static void saveLastPrice(String price) {
        rmsSave("last_price", price);
    }

    public static String getLastPrice() {
        return load("last_price");
    }

    public static void saveLastProfileID(String profileId) {
        rmsSave("last_profile_id", profileId);
    }

    public static String getLastProfileID() {
        return load("last_profile_id");
    }

    public static void saveLastCurrency(String currency) {
        rmsSave("last_currency", currency);
    }

    public static String getLastCurrency() {
        return load("last_currency");
    }

    public static void saveLastVirtualCurrency(String amount) {
        rmsSave("last_virtual_currency", amount);
    }

    public static long getLastVirtualCurrency() {
        try {
            // Gives 0 when nothing was saved or the text is not a whole number.
            return Long.parseLong(load("last_virtual_currency"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void saveLastOfflineItems(String[] items) {
        // Stored as a JSON array string, so {"a","b"} becomes ["a","b"]; null is stored as "",
        // which does not parse as an array, so getLastOfflineItems then returns null.
        rmsSave("last_offline_items", items == null ? "" : new JSONArray(Arrays.asList(items)).toString());
    }

    public static String[] getLastOfflineItems() {
        try {
            // Reading "" or any text that is not an array throws JSONException and yields null,
            // while a stored empty array yields a zero-length array.
            JSONArray array = new JSONArray(load("last_offline_items"));
            String[] items = new String[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.getString(i);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveLastFlowType(int flowType) {
        rmsSave("last_flow_type", String.valueOf(flowType));
    }

    public static int getLastFlowType() {
        try {
            return Integer.parseInt(load("last_flow_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void saveLastPackOrderPurchased(String order) {
        rmsSave("last_pack_order", order);
    }

    public static String getLastPackOrderPurchased() {
        return load("last_pack_order");
    }

    public static void saveMoneySpentAndProfileID(String money, String profileId) {
        rmsSave("money_spent", money);
        rmsSave("money_profile_id", profileId);
    }

    public static String getMoneySpent() {
        String money = load("money_spent");
        // Unlike the other getters, an absent value comes back as null rather than "".
        return money.length() == 0 ? null : money;
    }

    public static String getProfileID() {
        return load("money_profile_id");
    }

    public static void saveIAPLimtation(String shown) {
        rmsSave("iap_limitation", shown);
    }

    public static String getIAPLimtation() {
        return load("iap_limitation");
    }

    public static void saveNotifyID(String id) {
        rmsSave("notify_id", id);
    }

    public static String getNotifyID() {
        return load("notify_id");
    }

    public static void savePendingTransactionResult(String result) {
        rmsSave("pending_result", result);
    }

    public static String getPendingTransactionResult() {
        return load("pending_result");
    }

    public static void saveUserID(String id) {
        rmsSave("user_id", id);
    }

    public static String getUserID() {
        return load("user_id");
    }

    public static void saveOrderID(String id) {
        rmsSave("order_id", id);
    }

    public static String getOrderID() {
        return load("order_id");
    }

    public static void saveSku(String sku) {
        rmsSave("sku", sku);
    }

    public static String getSku() {
        return load("sku");
    }

    public static void savePurchaseTicket(String ticket) {
        rmsSave("purchase_ticket", ticket);
    }

    public static void saveWAPPurchaseID(String id) {
        rmsSave("wap_purchase_id", id);
    }

    public static String getWAPPurchaseID() {
        return load("wap_purchase_id");
    }
}
