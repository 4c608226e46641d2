/*
 * Shows a purchase page in a WebView activity and reports back to a BaseBilling. startWebView()
 * stores the callback, URL and headers in static fields and launches the activity; onCreate() then
 * loads that URL with JavaScript on and hands navigation to PurchaseWebViewClient. The getters
 * parse values out of the page's current URL, sendSmsPurchase() sends the prepared SMS, and Back
 * walks the page history or cancels the purchase.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.billings.BaseBilling;

import java.util.HashMap;

public class MyWebView extends Activity
{
  /**
   * Static so that startWebView() can pass them to the activity instance Android creates later;
   * each call replaces the previous values.
   */
  static HashMap<String, String> headers = new HashMap();
  static BaseBilling callback = null;
  private static String url;
  WebView webView = null;
  String smsDestination;
  String smsBody;
  boolean loaded = false;
  boolean finishing = false;

  final String getId()
  {
    // The URL must contain "&trxid=" after the id, or substring throws. For
    // "...&id=42&trxid=7&v=1" this returns "42".
    String str = this.webView.getUrl().substring(this.webView.getUrl().indexOf("&id=") + "&id=".length(), this.webView.getUrl().length());
    str = str.substring(0, str.indexOf("&trxid="));
    return str;
  }

  final String getTransactionId()
  {
    // The URL must contain "&v=" after the transaction id. For "...&id=42&trxid=7&v=1" this
    // returns "7".
    String str = this.webView.getUrl().substring(this.webView.getUrl().indexOf("&trxid=") + "&trxid=".length(), this.webView.getUrl().length());
    str = str.substring(0, str.indexOf("&v="));
    return str;
  }

  final String getErrorCode()
  {
    // "&message=" must follow the error value. For "...&error=5&message=x" this returns "5".
    return this.webView.getUrl().substring(this.webView.getUrl().indexOf("&error=") + "&error=".length(), this.webView.getUrl().indexOf("&message="));
  }

  final void closeWebView()
  {
    try
    {
      if (this.webView != null)
        this.webView.clearHistory();
    }
    catch (Exception ignored)
    {
    }
    finish();
  }

  public static void startWebView(BaseBilling billing, String startUrl, HashMap<String, String> requestHeaders)
  {
    callback = billing;
    url = startUrl;
    headers = requestHeaders;
    // Started from the stored context; the activity reads the statics set just above in
    // onCreate().
    Intent intent = new Intent(SUtils.getContext(), MyWebView.class);
    SUtils.getContext().startActivity(intent);
  }

  public void notifyOnUiThread()
  {
    // Runs WebViewUiTask on the UI thread, so callers on other threads can update the view.
    runOnUiThread(new WebViewUiTask(this));
  }

  public void sendSmsPurchase()
  {
    // Sent with no sent or delivery intents. The purchase ID saved next comes from the same
    // headers map the page was loaded with.
    SmsManager.getDefault().sendTextMessage(this.smsDestination, null, this.smsBody, null, null);
    RMS.saveWAPPurchaseID(headers.get(SUtils.getStringRS(2131100068)));
    callback.onSmsSent(System.currentTimeMillis());
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.loaded = false;
    setContentView(2130903049);
    this.webView = findViewById(2131427356);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.loadUrl(url, headers);
    this.webView.setWebViewClient(new PurchaseWebViewClient(this, this));
  }

  protected void onDestroy()
  {
    if (this.webView != null)
    {
      // Child views are removed before destroy() releases the WebView.
      this.webView.removeAllViews();
      this.webView.destroy();
    }
    super.onDestroy();
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean handled;
    // Back key: navigate back in the page history, or cancel the purchase when there is none
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (!this.finishing))
    {
      if (!this.webView.canGoBack())
      {
        // Result 10 and error -100 are set before the cancel callback so the callback sees them.
        IAPLib.setResult(10);
        IAPLib.setError(-100);
        IAP_CallBack.IAP_OnPurchaseRequestCancelCallback();
        closeWebView();
      }
      else
      {
        this.webView.goBack();
      }
      handled = true;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
}
