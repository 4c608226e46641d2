/*
 * Default billing behaviour on top of the offer data in BillingInfo. purchaseItem hands IAPLib's
 * demo code to startPurchase, which only sets result 3. Pending purchases are checked through a
 * chain of overridable steps that ends in sendOrderRequest, which is empty here. Each step calls
 * the next through a method a subclass can override, so overriding one step changes every path
 * that reaches it.
 */
package com.solsatra.android2d.iap.billings;

import android.text.TextUtils;

import com.solsatra.android2d.iap.Constants;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RMS;

/**
 * The behaviour every billing shares. GoogleBilling and VBGamerBilling override what they do
 * differently; an offer type with no class of its own keeps these defaults.
 */
public class BaseBilling extends BillingInfo implements Constants {

    public BaseBilling() {
    }

    public void purchaseItem(String itemId) {
        startPurchase(IAPLib.getDemoCode());
    }

    public void startPurchase(String demoCode) {
        IAPLib.setResult(3);
    }

    public void startPurchase() {
    }

    /** True when the server's persisted entitlements restore this billing's purchases; Google restores its own. */
    public boolean supportsRestore() {
        return true;
    }

    public void restoreTransactions() {
        IAPLib.GetListItemsRestoreCB();
    }

    public void setPackage(String sku) {
        uid = sku;
    }

    public void onFeedLoaded() {
    }

    public boolean isVerificationInProgress() {
        return IAPLib.isTransactionInProgress();
    }

    /**
     * Any non-empty order ID stored in RMS counts as a pending order; null and empty both count as
     * none.
     */
    public boolean hasPendingOrder() {
        return !TextUtils.isEmpty(RMS.getOrderID());
    }

    public boolean hasWapPurchase() {
        return false;
    }

    public boolean hasPendingPurchase() {
        return hasPendingOrder() || hasWapPurchase();
    }

    public boolean consumePendingResult() {
        return false;
    }

    public void verifyPendingPurchase() {
        // A true from consumePendingResult means the pending result is already settled, so no
        // query follows. With hasWapPurchase false here, the default path is queryOrderStatus,
        // then sendOrderRequest.
        if (!consumePendingResult()) {
            if (hasWapPurchase()) {
                checkPendingPurchase();
            } else {
                queryOrderStatus();
            }
        }
    }

    public void verifyPendingCRMPurchase(boolean verifyResult) {
        finishTransaction(verifyResult);
    }

    public void checkPendingPurchase() {
        queryOrderStatus();
    }

    public void queryOrderStatus() {
        sendOrderRequest();
    }

    public void retryCheck(long requestTime) {
    }

    public void finishTransaction(boolean verifyResult) {
    }

    public void sendCrmRequest() {
    }

    public void sendOrderRequest() {
    }

    public void sendLastPurchaseRequest() {
    }

    public void sendDeliveryConfirmation() {
        sendCrmRequest();
    }

    public void onSmsSent(long time) {
        // rmsKeys[0] is sms_sent. The flag is saved before retryCheck runs, so it is stored even
        // when retryCheck does nothing.
        RMS.rmsSave(rmsKeys[0], "1");
        retryCheck(time);
    }

    public String getRedeemData() {
        return RMS.getUnlockCodeStored();
    }

    public void processRedeem(String code) {
        IAPLib.verifyRequest(code);
    }
}
