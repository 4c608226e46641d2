/*
 * Scripts one whole session of the example game under Robolectric. It starts IapServerStandIn,
 * seeds the device's running services, builds the activity, and then walks through the catalogue,
 * three purchases, the unlock code and a push, printing each result. The library works on worker
 * threads and the main looper, so frames() alternates update() and idle() until it sees the
 * expected result or gives up after 500 tries. Nothing is asserted; the printed output is the
 * record.
 */
package com.solsatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.R;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.stubs.IapServerStandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game on Robolectric's device with the IAP server stand-in, and plays the
 * player's part: it opens the VBGamer payment page, which answers unpaid as no test makes it pay,
 * and accepts the confirmation dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    ExampleGame game;

    @Test
    public void run() throws Exception {
        IapServerStandIn.start();
        // Adds CheatService to IapServerStandIn.hkServiceNames, while the device's running
        // services, set just below, hold only MusicService. checkHKServices later prints what the
        // library makes of that pair.
        IapServerStandIn.hkServiceNames.add("com.example.CheatService");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
        music.service = new ComponentName("com.example", "com.example.MusicService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));

        // setup() runs onCreate, so Init and GetFeed have already been called when frames() starts
        // polling.
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // Waits for result 10 before listing the catalogue.
        frames(10);
        game.printCatalogue();
        frames(0);
        IAPLib.checkHKServices();
        ExampleGame.print("checkHKServices", IAPLib.hkServiceStatus);

        ExampleGame.print("--- Google item", "no Google key ships, so the purchase stops at its check");
        game.buyGoogleItem();
        frames(3);
        frames(0);

        ExampleGame.print("--- VBGamer item", "the payment page answers unpaid, so the purchase ends with result 3, error 402");
        game.buyVBGamerItem();
        // Up to 200 idle passes of about 20 ms each, roughly 4 s, for the library to start the
        // payment activity. peek leaves the intent queued for getNextStartedActivity.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent page = shadowOf(app).getNextStartedActivity();
        // The payment activity is built by hand from the captured intent, because Robolectric
        // records started activities without launching them.
        MyWebView pageActivity = Robolectric.buildActivity(MyWebView.class, page).setup().get();
        WebView webView = (WebView) pageActivity.findViewById(R.id.webview);
        // The page URL is fetched over HTTP with redirects followed, so the URL returned is where
        // the server finally sends the player.
        String done = open(shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(done);
        // Robolectric's WebView loads nothing by itself, so the client's onPageFinished is called
        // by hand and the page's client sees the page end at that URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, done);
        frames(3);

        ExampleGame.print("--- item with a confirmation dialog", "the player accepts");
        game.buyWithConfirmation();
        // One idle pass runs the main-looper task that shows the dialog, so getLatestDialog can
        // then find it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExampleGame.print("dialog showing", dialog.isShowing());
        dialog.findViewById(R.id.accept).performClick();
        frames(3);

        game.verifyUnlockCode();
        frames(0);
        game.buildPush();
        IapServerStandIn.stop();
    }

    /** Runs game frames until the library's result is the expected one, printing each new result. */
    void frames(int expected) throws Exception {
        // Starts at -1 so the first result is printed, unless that result is -1 itself.
        int last = -1;
        // After 500 tries, about 10 s of sleeping, it returns silently and the run carries on from
        // whatever state the library is in.
        for (int i = 0; i < 500; i++) {
            int result = game.update();
            if (result != last) {
                ExampleGame.print("Update", result + " (error " + IAPLib.getError() + ")");
                last = result;
            }
            // The check comes after the print, so the awaited result is printed as well.
            if (result == expected) {
                return;
            }
            idle();
        }
    }

    static void idle() throws InterruptedException {
        // Runs the queued main-looper tasks, then sleeps so the library's worker threads can make
        // progress.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Opens the payment page as the player's browser would and returns where it ends. */
    static String open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request and follows redirects, so getURL afterwards holds the
        // last URL reached.
        connection.getResponseCode();
        String end = connection.getURL().toString();
        connection.disconnect();
        return end;
    }
}
