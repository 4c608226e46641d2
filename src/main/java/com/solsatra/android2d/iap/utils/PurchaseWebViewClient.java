package com.solsatra.android2d.iap.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

/**
 * Watches the purchase page: an "sms:" link sends the purchase SMS and closes the page; a page
 * whose URL carries "&trxid=" (paid) or "&error=" (failed) ends the purchase (WebViewUiTask).
 */
class PurchaseWebViewClient extends WebViewClient
{
  final MyWebView page;
  final MyWebView activity;

  PurchaseWebViewClient(MyWebView page, MyWebView activity)
  {
    this.page = page;
    this.activity = activity;
  }

  /**
   * "sms:12345?body=BUY%201" sends "BUY 1" to 12345.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (!url.startsWith("sms:"))
      return false;

    String number = url.substring("sms:".length());
    String query = "";
    int q = number.indexOf('?');
    if (q >= 0)
    {
      query = number.substring(q + 1);
      number = number.substring(0, q);
    }
    String body = "";
    for (String param : query.split("&"))
    {
      if (param.startsWith("body="))
      {
        try
        {
          body = URLDecoder.decode(param.substring("body=".length()), "UTF-8");
        }
        catch (Exception e)
        {
          body = param.substring("body=".length());
        }
      }
    }
    this.page.smsDestination = number;
    this.page.smsBody = body;
    this.page.sendSmsPurchase();
    this.page.closeWebView();
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    this.page.loaded = true;
    if (url.contains("&trxid=") || url.contains("&error="))
    {
      this.page.finishing = true;
      this.page.notifyOnUiThread();
    }
  }
}
