package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;

/**
 * Ends the purchase page. Error page ("...?r=0&error=<code>&message=<text>"): result 3 with the
 * page's error code (-1 when it is not a number). Success page
 * ("...?r=1&id=<orderId>&trxid=<trx>&v=1"): keeps the order id and transaction id, then asks the
 * billing for the order status.
 */
class WebViewUiTask implements Runnable
{
  final MyWebView page;

  WebViewUiTask(MyWebView page)
  {
    this.page = page;
  }

  @Override
  public void run()
  {
    if (this.page.webView.getUrl().contains("&error="))
    {
      int error;
      try
      {
        error = Integer.parseInt(this.page.getErrorCode());
      }
      catch (NumberFormatException e)
      {
        error = -1;
      }
      IAPLib.setResult(3);
      IAPLib.setError(error);
    }
    else
    {
      RMS.saveWAPPurchaseID(this.page.getId());
      RMS.rms_SaveInfo(this.page.getTransactionId(), 39);
      MyWebView.callback.retryCheck(System.currentTimeMillis());
    }
    this.page.closeWebView();
  }
}
