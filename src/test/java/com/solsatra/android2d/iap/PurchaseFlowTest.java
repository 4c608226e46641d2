/*
 * Tests IAPLib's purchase flow after the feed loads. SendRequest shows a confirmation dialog;
 * accepting it saves the item's package ID and type in RMS and starts its billing, while the back
 * button or back key cancels without a request. Other tests cover the billing-choice dialog, the
 * spending cap, restores, unlock-code verification, redeeming and a pending result taken at start.
 * A listener collects the callbacks in order in events.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.stubs.IapServerStandIn;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseFlowTest extends IapTestBase {
    /**
     * Holds callbacks in arrival order, so tests can check both which fired and their sequence.
     */
    final List<String> events = new ArrayList<String>();

    @Before
    public void listenAndLoadFeed() throws Exception {
        IAP_CallBack.setListener(new IAP_CallBack.Listener() {
            public void IAP_OnLimitRequestCallback(String code) {
                events.add("limit " + code);
            }

            public void IAP_GetListItemsRestoreCB(String[] items) {
                events.add("restored " + Arrays.toString(items));
            }

            public void IAP_OnPurchaseRequestSentCallback() {
                events.add("sent");
            }

            public void IAP_OnReLoadFeedCallback() {
            }

            public void IAP_OnPurchaseRequestCancelCallback() {
            }
        });
        // Each test starts with the feed loaded, at result 10.
        loadFeed();
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    // starter_pack (shopcard): its plain BaseBilling answers result 3, which Update clears.
    private static void buyStarterPack() throws Exception {
        // Index 2 is starter_pack.
        IAPLib.SendRequest(2);
        shownDialog().findViewById(R.id.accept).performClick();
        waitForResult(3);
        // Update returns the result it clears.
        assertEquals(3, IAPLib.Update());
    }

    @Test
    public void acceptingTheConfirmationSavesTheSelectionAndStartsTheBilling() throws Exception {
        IAPLib.SendRequest(2);
        Dialog d = shownDialog();
        assertEquals("Buy Starter pack for $2.99?", message(d));
        d.findViewById(R.id.accept).performClick();
        assertFalse(d.isShowing());
        waitForResult(3);
        assertEquals(List.of("sent"), events);
        assertEquals(2, RMS.getPackageId());
        assertEquals("iap_items", RMS.getPackageType());
        assertEquals("shopcard", IAPLib.GetLastBillingType());
        assertEquals("sp1", IAPLib.GetLastContentIdPurchased());
        // Init again reads the saved package ID back, as after a restart.
        init(false, false);
        assertEquals(2, IAPLib.GetPackageIDPurchased());
        assertEquals(3, IAPLib.Update());
        assertEquals(0, IAPLib.getResult());
        assertFalse(IAPLib.isTransactionInProgress());
    }

    @Test
    public void backButtonAndBackKeyCancelTheDialogWithoutARequest() throws Exception {
        IAPLib.SendRequest(2);
        Dialog d = shownDialog();
        d.findViewById(R.id.back).performClick();
        assertFalse(d.isShowing());
        IAPLib.SendRequest(2);
        d = shownDialog();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isShowing());
        assertTrue(events.isEmpty());
        // -1 means no package was saved.
        assertEquals(-1, RMS.getPackageId());
        assertFalse(IAPLib.isTransactionInProgress());
    }

    @Test
    public void radioChoiceSwitchesTheBillingOfTheItemFoundBySku() throws Exception {
        assertEquals("operator", IAPLib.GetBillingType(3));
        IAPLib.SendRequest("card_pack", 0);
        Dialog d = shownDialog();
        assertEquals("Choose how you want to pay.", message(d));
        // Choosing the std radio changes the item's own billing type in the catalogue, not only
        // for this purchase.
        d.findViewById(R.id.stdRadioButton).performClick();
        d.findViewById(R.id.accept).performClick();
        waitForResult(3);
        assertEquals("std", IAPLib.GetBillingType(3));
        assertEquals(3, RMS.getPackageId());
        assertEquals("std", IAPLib.GetLastBillingType());
    }

    @Test
    public void withoutAConfirmTextTheRequestIsSentAndNoDialogShown() throws Exception {
        buyStarterPack();
        // Nulling confirmText through reflection makes SendRequest skip the dialog and send at
        // once.
        Field confirmText = BillingInfo.class.getDeclaredField("confirmText");
        confirmText.setAccessible(true);
        confirmText.set(IAPLib.getShopProfile().getItem("starter_pack").getBilling(), null);
        IAPLib.SendRequest(2);
        waitForResult(3);
        assertEquals(List.of("sent", "sent"), events);
        // The latest dialog is the one closed in buyStarterPack, so no new one opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void overTheSpendingCapTheServerMessageIsShownAndNothingSaved() throws Exception {
        init(true, false);
        loadFeed();
        // With a cap of 1, the server answers this $2.99 item with the limit message.
        IapServerStandIn.spendingCap = 1;
        IAPLib.SendRequest(2);
        shownDialog().findViewById(R.id.accept).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String text = "You have reached your spending limit for now.";
        assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(text, IAPLib.GetLimitationMessage());
        assertFalse(IAPLib.GetLimitationNextTransactionTime().isEmpty());
        // The sent callback fires before the limit answer, and nothing is saved.
        assertEquals(List.of("sent", "limit LIMIT_REACHED"), events);
        assertEquals(-1, RMS.getPackageId());
        assertEquals("", IAPLib.GetLastBillingType());
    }

    @Test
    public void restoreAfterAShopcardPurchaseGivesTheServersEntitlements() throws Exception {
        buyStarterPack();
        IAPLib.GetListItemsRestore();
        // Before the server holds an entitlement, the restore callback gets null.
        waitFor(() -> events.contains("restored null"));
        // Posting lastpurchase|c100 to the server's verify endpoint records an entitlement for
        // c100.
        HttpURLConnection c = (HttpURLConnection) new URL(IapServerStandIn.BASE + "/verify").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("lastpurchase|c100".getBytes());
        assertEquals(200, c.getResponseCode());
        // 0 means the managed contents list downloaded; the next restore names iap_items.
        assertEquals(0, IAPLib.downloadManagedContentsList());
        IAPLib.GetListItemsRestore();
        waitFor(() -> events.contains("restored [iap_items]"));
    }

    @Test
    public void verifiedUnlockCodeGivesResult7AndUpdateAddsTheMoneySpent() throws Exception {
        buyStarterPack();
        // A wrong unlock code is refused and leaves result 0.
        assertFalse(IAPLib.verifyRequest(0));
        assertEquals(0, IAPLib.getResult());
        // Each verified purchase adds the $2.99 price: 2.99 after the first, 5.98 after the
        // second.
        for (String spent : new String[] { "2.99", "5.98" }) {
            assertTrue(IAPLib.verifyRequest(IAPLib.getUnlockCode()));
            assertEquals(7, IAPLib.getResult());
            assertEquals(7, IAPLib.Update());
            assertEquals(0, IAPLib.getResult());
            assertEquals(spent, IAPLib.getMoneySpentInfo());
        }
    }

    @Test
    public void redeemUnlocksAFlow7PurchaseSilentlyElseVerifiesTheStoredCode() throws Exception {
        buyStarterPack();
        // Flow type 7 makes redeemCode show a dialog at result 1; itemUnlockedSilent then returns
        // true once and sets the result to 7.
        RMS.saveLastFlowType(7);
        IAPLib.redeemCode();
        assertEquals(1, IAPLib.getResult());
        shownDialog();
        assertTrue(IAPLib.itemUnlockedSilent());
        assertEquals(7, IAPLib.getResult());
        assertFalse(IAPLib.itemUnlockedSilent());
        IAPLib.Update();
        RMS.saveLastFlowType(0);
        // With flow type 0, redeemCode verifies the stored code instead, giving 7.
        IAPLib.redeemCode();
        assertEquals(7, IAPLib.getResult());
        // reset clears the saved package and returns to result 10, the loaded-feed state.
        IAPLib.reset();
        assertEquals(-1, RMS.getPackageId());
        assertEquals("", RMS.getPackageType());
        assertEquals(10, IAPLib.getResult());
    }

    @Test
    public void pendingVBGamerResultIsTakenAtStart() {
        // Seeds RMS as a pending vbgamer transaction with order VB-1 and a stored result of 7.
        RMS.rmsSave(Constants.rmsKeys[2], "0");
        RMS.rmsSave(Constants.rmsKeys[6], "vb_coins");
        RMS.rms_SaveInfo("vbgamer", 20);
        RMS.saveOrderID("VB-1");
        RMS.savePendingTransactionResult("7");
        // The stored result becomes the current one and is then cleared.
        IAPLib.CheckPendingVerification();
        assertEquals(7, IAPLib.getResult());
        assertEquals("", RMS.getPendingTransactionResult());
    }
}
