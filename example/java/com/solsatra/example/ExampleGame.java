/*
 * Drives the IAP library from an Android activity. onCreate hands the library the activity and
 * game id, registers this activity as the callback listener, initialises the library and asks for
 * the feed. The other public methods are triggers that a driver such as ExampleRun calls later.
 * Progress comes back as the integer from update(), which the caller polls. Asynchronous events
 * arrive through the five listener methods, and each of those only prints.
 */
package com.solsatra.example;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftANCN.PushNotification.RichPushBuilder;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.wrapper.Config;

import java.util.Arrays;

/**
 * The game's part and no more: hands the library its context and settings, loads the shop,
 * shows the catalogue, buys, unlocks, and builds a rich push. It prints what each call returns.
 */
public class ExampleGame extends Activity implements IAP_CallBack.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context, game id and listener are set before Init, so they are already in place when
        // Init runs.
        SUtils.setContext(this);
        Config.gameId = "example-game";
        IAP_CallBack.setListener(this);
        IAPLib.Init();
        print("Init done", IAPLib.isInitializeDone());
        // GetFeed starts the load, so the printed result is only the state right after the call.
        // The outcome shows up later through update().
        IAPLib.GetFeed();
        print("GetFeed", IAPLib.getResult());
    }

    /** One frame of the game loop. */
    public int update() {
        // Returns the library's current result code. ExampleRun calls this once per frame and
        // stops when it sees the value it is waiting for.
        return IAPLib.Update();
    }

    public void printCatalogue() {
        for (int i = 0; i < IAPLib.GetItemNumber(); i++) {
            // The loop bound GetItemNumber() is read again on every pass. Hidden items are still
            // printed, only marked.
            print("item " + i, IAPLib.GetItemName(i) + " " + IAPLib.GetPrice(i) + " " + IAPLib.GetBillingType(i) + (IAPLib.CheckItemIsHidden(i, "iap_items") ? " (hidden)" : ""));
        }
        // The second argument names the feed list to read, here iap_discount_items.
        print("discount item 0", IAPLib.GetItemName(0, "iap_discount_items") + " was " + IAPLib.GetPromoOldPrice(0, "iap_discount_items"));
        print("promo", IAPLib.GetPromoDescription() + ", ends " + IAPLib.GetPromoEndTime());
        print("VBGamer available", IAPLib.CheckVBGamerAvailable());
    }

    public void buyGoogleItem() {
        // The argument is a catalogue index as printed by printCatalogue. The outcome arrives
        // through update() and the callbacks, not as a return value.
        IAPLib.SendRequest(0);
    }

    public void buyVBGamerItem() {
        // VBGamer purchases name the item by a string instead of a catalogue index.
        IAPLib.SendVBGamerRequest("vb_coins");
    }

    public void buyWithConfirmation() {
        // ExampleRun expects index 2 to raise a confirmation dialog, and accepts it by clicking
        // R.id.accept.
        IAPLib.SendRequest(2);
    }

    public void verifyUnlockCode() {
        // Passes the library's own stored unlock code back to verifyRequest and prints what that
        // returns.
        print("verifyRequest", IAPLib.verifyRequest(IAPLib.getUnlockCode()));
    }

    public void buildPush() {
        // buildNotification reads the builder's public fields, so every field must be set before
        // that call.
        RichPushBuilder builder = new RichPushBuilder(this);
        builder._title = "Daily reward";
        builder._text = "Your coins are waiting";
        builder._lines = new String[] {"100 coins", "1 gem"};
        builder._number = 2;
        builder._when = System.currentTimeMillis();
        Notification notification = builder.buildNotification();
        // Prints the style class name that Android records in the notification's extras, which
        // shows the template the builder chose.
        print("push", notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the library only through this forwarding. A purchase screen
        // started from this activity answers here.
        IAPLib.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void IAP_OnLimitRequestCallback(String code) {
        // IAP_CallBack calls these methods once setListener has registered this activity. They run
        // on whatever thread raises the event.
        print("callback: limit", code);
    }

    @Override
    public void IAP_GetListItemsRestoreCB(String[] items) {
        // items is null when the entitlements request failed, and Arrays.toString then prints
        // null.
        print("callback: restored", Arrays.toString(items));
    }

    @Override
    public void IAP_OnPurchaseRequestSentCallback() {
        print("callback: purchase request sent", "");
    }

    @Override
    public void IAP_OnReLoadFeedCallback() {
        print("callback: feed reloaded", "");
    }

    @Override
    public void IAP_OnPurchaseRequestCancelCallback() {
        print("callback: purchase cancelled", "");
    }

    static void print(String what, Object value) {
        System.out.println("[game] " + what + ": " + value);
    }
}
