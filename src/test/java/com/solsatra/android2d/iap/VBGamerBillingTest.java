package com.solsatra.android2d.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.stubs.IapServerStandIn;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VBGamerBillingTest extends IapTestBase {
    MyWebView page;
    WebView web;

    @Before
    public void clean() {
        IAPLib.clearTransactionInProgressStatus();
    }

    @After
    public void noListener() {
        IAP_CallBack.setListener(null);
    }

    /** SendVBGamerRequest as the game calls it, up to the payment page shown in MyWebView. */
    void openPage() throws Exception {
        IAPLib.SendVBGamerRequest("vb_coins");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        page = Robolectric.buildActivity(MyWebView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        web = page.findViewById(R.id.webview);
    }

    /** Fetches the page's URL as the WebView would, following the redirect; returns the final URL. */
    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
        c.getInputStream().close();
        return c.getURL().toString();
    }

    void finishPage(String url) {
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void paidPageEndsWithTheOrderStatusSaved() throws Exception {
        assertFalse(IAPLib.CheckVBGamerAvailable());
        loadFeed();
        assertTrue(IAPLib.CheckVBGamerAvailable());
        IapServerStandIn.vbgamerPays = true;
        openPage();
        String done = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(done, done.contains("r=1&id=VB-1&trxid="));
        finishPage(done);
        waitForResult(7);
        assertEquals("0.99", RMS.getLastPrice());
        assertEquals("USD", IAPLib.getLastCurrencyISOCode());
        assertTrue(done.contains("trxid=" + IAPLib.GetTransactionID() + "&"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyOnTheFirstScreenCancels() throws Exception {
        List<String> calls = new ArrayList<String>();
        IAP_CallBack.setListener((IAP_CallBack.Listener)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IAP_CallBack.Listener.class }, (p, m, a) -> { calls.add(m.getName()); return null; }));
        loadFeed();
        openPage();
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(10, IAPLib.getResult());
        assertEquals(-100, IAPLib.getError());
        assertEquals(List.of("IAP_OnPurchaseRequestCancelCallback"), calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void errorPageFailsWithItsErrorCode() throws Exception {
        loadFeed();
        openPage();
        String url = shadowOf(web).getLastLoadedUrl();
        finishPage(fetch(url.replace("sig=", "sig=0")));
        assertEquals(3, IAPLib.getResult());
        assertEquals(401, IAPLib.getError());
        assertEquals("", RMS.getWAPPurchaseID());
        assertEquals(3, IAPLib.Update());
    }

    @Test
    public void paidOrderPendingAtStartIsCompleted() throws Exception {
        IapServerStandIn.vbgamerPays = true;
        loadFeed();
        openPage();
        fetch(shadowOf(web).getLastLoadedUrl());
        IAPLib.clearTransactionInProgressStatus();
        init(false, false);
        RMS.saveOrderID("VB-1");
        IAPLib.CheckPendingVerification();
        waitForResult(7);
        assertEquals("0.99", RMS.getLastPrice());
        assertEquals("TRX-2", IAPLib.GetTransactionID());
    }
}
