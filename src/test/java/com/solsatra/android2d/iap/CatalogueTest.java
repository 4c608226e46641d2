/*
 * Tests IAPLib's catalogue and limitation calls against IapServerStandIn. Once the feed loads, the
 * item, price, promo, terms and flow-text getters read the iap_items and iap_discount_items
 * sections, and unknown indices give null, -1 or hidden. Other tests cover the spending-limit
 * texts and dialog, the downloaded hack-service list matched against running services, the terms
 * and SIM-operator dialogs, and the purchase history kept after a verified purchase.
 */
package com.solsatra.android2d.iap;

import static com.solsatra.android2d.iap.IAPLib.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.stubs.IapServerStandIn;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CatalogueTest extends IapTestBase {
	static final String I = "iap_items", D = "iap_discount_items";
	/**
	 * The library's limit callback sets this and waitFor reads it on the test thread, hence
	 * volatile.
	 */
	volatile String code;

	/**
	 * Only the limit callback records anything; the others are empty so that the listener can be
	 * installed.
	 */
	final IAP_CallBack.Listener calls = new IAP_CallBack.Listener() {
		public void IAP_OnLimitRequestCallback(String c) { code = c; }
		public void IAP_GetListItemsRestoreCB(String[] items) {}
		public void IAP_OnPurchaseRequestSentCallback() {}
		public void IAP_OnReLoadFeedCallback() {}
		public void IAP_OnPurchaseRequestCancelCallback() {}
	};

	@Test
	public void theLoadedFeedGivesTheCatalogue() throws Exception {
		loadFeed();
		assertEquals(4, GetItemNumber());
		assertEquals(1, GetItemNumber(D));
		assertEquals(1, GetItemNumber("VBGAMER_ITEMS"));
		assertEquals("50 gems", GetItemName(1));
		assertEquals("$0.99", GetPrice(0));
		assertEquals(4.99f, GetPriceValue(1, I), 0);
		assertEquals("USD", getItemCurrencyISOCode(0, I));
		assertEquals("shopcard", GetBillingType(2));
		assertEquals("g50", GetItemContentID(1, I));
		assertArrayEquals(new String[] { "coins_100_bonus" }, GetOfflineItems(0));
		assertEquals(300, getVirtualCurrency(2));
		assertEquals(100, getOldVirtualCurrency(0, D));
		assertEquals("$0.49", GetPrice(0, D));
		assertEquals("$0.99", GetPromoOldPrice(0, D));
		assertEquals(0.99f, GetPromoOldPriceValue(0, D), 0);
		assertEquals(50, GetPromoEffectiveDiscount(0, D));
		assertEquals("Half price on 100 coins", GetPromoDescription());
		assertTrue(GetTermsAndConditions().startsWith("Purchases are final."));
		// With an index, the common terms text gains that item's price, $4.99 for item 1.
		assertEquals("Purchases are final. $4.99 is charged once.", GetTermsAndConditions(1));
		assertTrue(CheckItemIsHidden(1, I));
		assertFalse(CheckItemIsHidden(0, I));
		assertEquals(1, GetHiddenItemNumber(I));
		// GetPricePoint and getIndexOfPricepoint invert each other here: item 1 has price point 2,
		// and price point 2 maps back to index 1.
		assertEquals(2, GetPricePoint(1));
		assertEquals(3, GetPricePoint(0, D));
		assertEquals(1, getIndexOfPricepoint(2, I));
		assertEquals(0, getIndexOfPricepoint(3, D));
		// Flow-text indices pick an item's terms title (0), confirm (1), success (2), failure (3)
		// and shop title (5) texts.
		assertEquals("Terms", getFlowText(0, I, 0));
		assertEquals("Buy 100 coins for $0.99?", getFlowText(0, I, 1));
		assertEquals("Thanks! You got 100 coins.", getFlowText(0, I, 2));
		assertEquals("The purchase failed.", getFlowText(0, I, 3));
		assertEquals("Shop", getFlowText(0, I, 5));
		assertEquals("123", getSupportNumber(0));
		assertFalse(isNeedPreFormation(0));
		GetUpdateProfileInfo();
		// The promo countdown is in milliseconds; more than 13 days (1,123,200,000 ms) remain, and
		// the L makes the last multiplication long.
		assertTrue(UpdatePromoCountDownTime() > 13 * 24 * 3600 * 1000L);
		assertEquals("100 coins", GetItemName(0));
	}

	@Test
	public void missingItemsGiveNoValuesAndArabicTakesTheCustomTermsTitle() throws Exception {
		loadFeed();
		// Out-of-range indices and unknown sections give null, -1 or hidden rather than throwing.
		assertNull(GetItemName(9, I));
		assertNull(GetPrice(0, "nope"));
		assertEquals(-1, GetPriceValue(9, I), 0);
		assertEquals(-1, GetPricePoint(9));
		assertEquals(-1, getIndexOfPricepoint(7, I));
		assertEquals(5, getIndexOfPricepoint(5, "vbgamer_items"));
		assertTrue(CheckItemIsHidden(9, I));
		assertNull(getFlowText(9, I, 1));
		// After switching to Arabic, the terms title comes from the custom text instead of the
		// plain Terms.
		setLanguage("ar");
		assertEquals("Terms of the shop", getFlowText(0, I, 0));
		// With the server down, the profile refresh sets error -7; the finally block restarts the
		// server so later tests still have one.
		IapServerStandIn.stop();
		try {
			GetUpdateProfileInfo();
			assertEquals(-7, getError());
		} finally {
			IapServerStandIn.start();
		}
	}

	@Test
	public void limitationTextsFollowTheStatusFromTheServer() throws Exception {
		// Init with the limitation warning on; with it off, as at the end, the help and warning
		// texts are null.
		init(true, false);
		assertEquals("Game limits how much Gems you can buy in a day. Gold is not limited.", getIAPLimitationHelp("Game", "Gold", "Gems", "en"));
		// A null hard-currency name gives the input error text; an empty second name, as used
		// below, is accepted.
		assertEquals("gameName and hardCurrencyName must be inputed!", getIAPLimitationHelp("Game", "", null, "en"));
		assertEquals("Spending limit reached", getIAPLimitationWarning("en"));
		// A spending cap of 0 makes the next validation report blocked; validation runs
		// asynchronously, so the test waits on limitationStatus.
		IapServerStandIn.spendingCap = 0;
		GetLimitsValidation();
		waitFor(() -> "blocked".equals(limitationStatus));
		assertEquals("You have reached your spending limit for now.", getIAPLimitationHelp("Game", "", "Gems", "en"));
		// Raising the cap to 100 turns the status back to available, and the help text changes
		// with it.
		IapServerStandIn.spendingCap = 100;
		GetLimitsValidation();
		waitFor(() -> "available".equals(limitationStatus));
		assertEquals("You can buy again.", getIAPLimitationHelp("Game", "", "Gems", "en"));
		init(false, false);
		assertNull(getIAPLimitationHelp("Game", "", "Gems", "en"));
		assertNull(getIAPLimitationWarning("en"));
	}

	@Test
	public void limitationInformingShowsOnceAndAWPLimitAnswerSetsTheMessage() throws Exception {
		init(true, false);
		showIAPLimitationInforming("Game", "", "Gems");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Game has a daily limit on Gems purchases.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A second call opens no new dialog, since only one was ever shown.
		showIAPLimitationInforming("Game", "", "Gems");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		IAP_CallBack.setListener(calls);
		IapServerStandIn.spendingCap = 0;
		// %7C is an encoded |, so the b parameter carries the content ID, price, currency,
		// language and unlock code; with cap 0 the callback answers LIMIT_REACHED.
		CheckWPLimitation(IapServerStandIn.BASE + "/limitation?b=%7Cc100%7C0.99%7CUSD%7Cen%7C" + getUnlockCode(), new HashMap<String, String>());
		waitFor(() -> code != null);
		assertEquals("LIMIT_REACHED", code);
		assertEquals("You have reached your spending limit for now.", GetLimitationMessage());
	}

	@Test
	public void hkServicesAreDownloadedThenMatchedAgainstRunningServices() {
		// The list starts empty, so its one entry after checkHKServices comes from the server.
		hkServices.clear();
		IapServerStandIn.hkServiceNames = Arrays.asList("com.bad.Hack");
		checkHKServices();
		assertEquals(1, hkServices.size());
		assertEquals(1, hkServiceStatus);
		// Status is 1 when a running service's class is on the list and 0 when none is.
		assertEquals(1, runningService("com.bad.Hack"));
		assertEquals(0, runningService("com.good.Music"));
	}

	/**
	 * Replaces the shadow ActivityManager's running services with one of the given class, reruns
	 * the check and returns its status.
	 */
	int runningService(String className) {
		ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
		s.service = new ComponentName("p", className);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(s));
		checkHKServices();
		return hkServiceStatus;
	}

	@Test
	public void termsDialogShowsAndItsButtonClosesIt() {
		termsDialogShown = true;
		showTermAndConditionDialog("Terms", null, "OK");
		assertFalse(termsDialogShown);
		termsDialogShown = true;
		// Trailing | marks are stripped and a literal backslash-n becomes a newline, as the
		// asserts show.
		showTermAndConditionDialog("Terms|", "A\\nB|", "OK|");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terms", shadowOf(d).getTitle().toString());
		assertEquals("A\nB", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(termsDialogShown);
	}

	@Test
	public void theTypedSimOperatorIsTheDevicesOperator() {
		showInputSimOperatorDialog();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("46000");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("46000", new Device().getNetworkOperator());
		// Clears the stored operator so later tests see the device's own.
		Device.setSimOperator(null);
	}

	@Test
	public void aPurchaseSavesTheHistoryAndTheCustomerUrl() throws Exception {
		assertNull(getCustomerURL(null));
		loadFeed();
		SendRequest(0);
		waitForResult(3);
		assertTrue(verifyRequest(getUnlockCode()));
		Update();
		iapKeys = new JSONObject().put("iap_key", "k");
		// The customer URL keeps the given query and appends u, a hex value, and p=209.
		assertTrue(getCustomerURL("http://c/?a=1").matches("http://c/\\?a=1&u=[0-9a-fA-F]+&p=209"));
		assertEquals("c100", GetLastContentIdPurchased());
		assertEquals("$0.99", GetLastFormattedPricePurchased());
		assertEquals("t_coins_100", GetLastItemTrackingUIDPurchased());
		assertEquals(0.99f, GetLastPriceValuePurchased(), 0);
		assertEquals(100, GetLastVirtualCurrencyPurchased());
		assertArrayEquals(new String[] { "coins_100_bonus" }, GetLastOfflineItemsPurchased());
		assertEquals("USD", getLastCurrencyISOCode());
		assertEquals("google", GetLastBillingType());
		SetPurchaseReceipts("r1");
		assertEquals("r1", GetPurchaseReceipts());
	}
}
