/*
 * Relays library events to a single game listener through static methods. Each method checks the
 * listener and forwards its arguments unchanged. An event raised before setListener, or after
 * setListener(null), is dropped, not queued.
 */
package com.solsatra.android2d.iap;

/**
 * Hands each library event to the game through the one listener the game sets. Nothing happens
 * while no listener is set.
 */
public class IAP_CallBack {

    public interface Listener {
        void IAP_OnLimitRequestCallback(String code);

        void IAP_GetListItemsRestoreCB(String[] items);

        void IAP_OnPurchaseRequestSentCallback();

        void IAP_OnReLoadFeedCallback();

        void IAP_OnPurchaseRequestCancelCallback();
    }

    /**
     * Static, so one listener serves every caller, and each setListener replaces the previous
     * listener.
     */
    private static Listener listener = null;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void IAP_OnLimitRequestCallback(String code) {
        if (listener != null) {
            listener.IAP_OnLimitRequestCallback(code);
        }
    }

    /**
     * items is null when ManagedPurchasesCallback's request failed.
     */
    public static void IAP_GetListItemsRestoreCB(String[] items) {
        if (listener != null) {
            listener.IAP_GetListItemsRestoreCB(items);
        }
    }

    public static void IAP_OnPurchaseRequestSentCallback() {
        if (listener != null) {
            listener.IAP_OnPurchaseRequestSentCallback();
        }
    }

    public static void IAP_OnReLoadFeedCallback() {
        if (listener != null) {
            listener.IAP_OnReLoadFeedCallback();
        }
    }

    public static void IAP_OnPurchaseRequestCancelCallback() {
        if (listener != null) {
            listener.IAP_OnPurchaseRequestCancelCallback();
        }
    }
}
