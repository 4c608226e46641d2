/*
 * Runs one HTTP or HTTPS request at a time on a background thread and hands the outcome to an
 * XPlayer. request() waits until the previous request clears the busy flag, builds the final URL,
 * starts a 60-second RequestTimer and a worker thread. That thread's run() opens the connection,
 * sets headers, writes any body, reads the reply and calls the player's handleResponse or
 * handleErrorCode. The busy, done, connection, input and output fields are shared by the caller's
 * thread, the worker and closeConnection(), which resets them so the next request can start.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public final class HTTP implements Runnable
{
  /**
   * Receives response text and error codes, and supplies the client token and the lastRequestTime
   * that request() checks for a stalled call.
   */
  private XPlayer player = null;
  /**
   * When true the body is sent as "b=" followed by postData instead of postData alone.
   */
  private boolean wrapBody;
  /**
   * A new timer is created for each request and cancelled through stopTimer() when run() finishes.
   */
  private RequestTimer timer = null;
  private String url;
  /**
   * Index into httpMethods, so 0 sends GET, 1 POST and 2 PUT. Modes 1 and 2 send postData as a
   * body; other modes put the data in the query string.
   */
  private int requestMode = 0;
  private String postData;
  public static final String[] httpMethods = { "GET", "POST", "PUT" };
  /**
   * When non-empty it is sent as a header value and the reply bytes go through GZip.Decompress
   * instead of being decoded as text. It must not be null, because run() calls equalsIgnoreCase on
   * it.
   */
  private String encoding = "";
  /**
   * Holds the last successful reply body, set just before it is passed to the player.
   */
  public String response;
  /**
   * Number of bytes asked for on each read of the reply stream.
   */
  private final int bufferSize = 16;
  /**
   * The thread running run(). request() joins it before starting another, and closeConnection()
   * clears it.
   */
  private Thread worker = null;
  /**
   * Whichever of the two typed connections is active, so closeConnection() can close it without
   * knowing the scheme.
   */
  private HttpURLConnection connection = null;
  private HttpURLConnection httpConnection = null;
  private HttpsURLConnection httpsConnection = null;
  private InputStream input = null;
  private OutputStream output = null;
  /**
   * Set by request() and cleared by every exit of run() and by closeConnection(). request() polls
   * it to keep calls one at a time.
   */
  boolean busy = false;
  /**
   * Cleared when a request starts and set on the exits that end with an error status, an exception
   * or a skipped request.
   */
  public boolean done = false;

  public HTTP(XPlayer player, boolean wrapBody, String encoding)
  {
    this.player = player;
    this.wrapBody = wrapBody;
    this.encoding = encoding;
  }

  /**
   * A URL that starts with "https" selects the HTTPS branch of run().
   */
  private boolean isHttps()
  {
    // The prefix check is case-sensitive, so a URL starting with "HTTPS" goes through the plain
    // HTTP branch.
    return this.url.startsWith("https");
  }

  private void stopTimer()
  {
    // Requires a timer, which request() always creates before it starts the worker.
    this.timer.cancel();
  }

  public void setMode(int mode)
  {
    // Takes effect on the next request() call, which reads the mode while building the URL.
    this.requestMode = mode;
  }

  public void request(String baseUrl, String data)
  {
    // Wait for the previous request, dropping it once it has run for more than a minute
    while (this.busy)
      try
      {
        // closeConnection() clears busy, so a request older than 60000 ms ends this loop on the
        // next check.
        if (System.currentTimeMillis() - this.player.lastRequestTime > 60000L)
          closeConnection();
        // wait() needs this object's monitor. Nothing in this class calls notify, so it acts as a
        // 50 ms pause between checks.
        synchronized (this)
        {
          wait(50L);
        }
      }
      catch (Exception ignored)
      {
      }
    // Marked busy before the fields are rewritten, so a concurrent caller stays in its wait loop.
    this.busy = true;
    // For POST and PUT the URL is used unchanged and the data becomes the body.
    if ((this.requestMode == 1) || (this.requestMode == 2))
    {
      this.url = baseUrl;
      this.postData = data;
    }
    else if (baseUrl.indexOf("?") != -1)
    {
      this.url = (baseUrl + "&" + data);
    }
    else
    {
      this.url = (baseUrl + "?" + data);
    }
    if ((XPlayer.responseFormat.equals("TextHtml")) || (XPlayer.responseFormat.equals("texthtml")) || (XPlayer.responseFormat.equals("TEXTHTML")))
    {
      this.url += (this.url.indexOf("?") != -1 ? "&" : "?") + "texthtml=1";
    }
    else if ((XPlayer.responseFormat.equals("TextPlain")) || (XPlayer.responseFormat.equals("textplain")) || (XPlayer.responseFormat.equals("TEXTPLAIN")))
    {
      this.url += (this.url.indexOf("?") != -1 ? "&" : "?") + "textplain=1";
    }
    if (this.worker != null)
      try
      {
        // Waits for the previous worker to exit fully before its fields are reused by a new
        // thread.
        this.worker.join();
      }
      catch (Exception ignored)
      {
      }
    this.timer = new RequestTimer();
    this.timer.start(60000L, this);
    this.done = false;
    this.worker = new Thread(this);
    this.worker.start();
  }

  public boolean isBusy()
  {
    return this.busy;
  }

  /**
   * Closes the input stream, disconnects, and for POST and PUT closes the output stream, then
   * clears the shared fields. Each close has its own try so a failure in one does not skip the
   * rest. It can be called from request() on the caller's thread while run() is still using the
   * connection.
   */
  public void closeConnection()
  {
    if (this.connection != null)
    {
      try
      {
        // Uses the same lock that run() holds while it obtains the input stream.
        synchronized (this.connection)
        {
          this.input.close();
        }
      }
      catch (Exception ignored)
      {
      }
      try
      {
        synchronized (this.connection)
        {
          this.connection.disconnect();
        }
      }
      catch (Exception ignored)
      {
      }
      if ((this.requestMode == 1) || (this.requestMode == 2))
      {
        try
        {
          synchronized (this.output)
          {
            this.output.close();
          }
        }
        catch (Exception ignored)
        {
        }
        this.output = null;
      }
    }
    this.input = null;
    this.connection = null;
    // With worker cleared, the next request() skips the join.
    this.worker = null;
    System.gc();
    // busy is cleared last, after the fields are reset, so a waiting request() never sees
    // half-cleared state.
    this.busy = false;
  }

  /**
   * The two branches below differ only in connection type and in the extra headers the HTTPS
   * branch adds when crmMode is set.
   */
  public void run()
  {
    if (!isHttps())
    {
      // A POST or PUT with a null postData skips the network call and only resets state.
      if (((this.requestMode != 1) && (this.requestMode != 2)) || (this.postData != null))
        try
        {
          this.done = false;
          Carrier carrier = XPlayer.getCarrier();
          // A process-wide setting. Together with the "Connection: close" header it keeps each
          // request on a fresh connection.
          System.setProperty("http.keepAlive", "false");
          URL requestUrl = new URL(this.url);
          // The carrier's HTTP proxy is used only when the carrier asks for it and the device is
          // on 3G.
          if ((carrier.useProxy()) && (SUtils.isUsing3G()))
          {
            InetAddress proxyAddress = InetAddress.getByName(carrier.getProxyHost());
            InetSocketAddress proxySocketAddress = new InetSocketAddress(proxyAddress, carrier.getProxyPort());
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxySocketAddress);
            this.httpConnection = ((HttpURLConnection)requestUrl.openConnection(proxy));
          }
          else
          {
            this.httpConnection = ((HttpURLConnection)requestUrl.openConnection());
          }
          // Published so closeConnection() on another thread can reach this connection.
          this.connection = this.httpConnection;
          // A mode outside 0 to 2 throws here, and the generic catch ends the request with no
          // error code sent to the player.
          this.httpConnection.setRequestMethod(httpMethods[this.requestMode]);
          this.httpConnection.setDoInput(true);
          if ((this.requestMode == 1) || (this.requestMode == 2))
            this.httpConnection.setDoOutput(true);
          this.httpConnection.setRequestProperty("Connection", "close");
          // The gameId is sent when set; otherwise the device user agent goes under the same
          // header name.
          if ((IAPLib.gameId == null) || (IAPLib.gameId.equals("")))
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100067), Device.getUserAgent());
          else
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100067), IAPLib.gameId);
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100038), Build.MODEL);
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100064), Device.getLineNumber());
          // A value of 2 leaves out the first identifier and 0 leaves out the second, so 0 sends
          // only the hdid, 2 only the idfv, and 1 sends both.
          if (IAPLib.Get_HDIDFV_Update() != 2)
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100052), XPlayer.getDevice().getHdid());
          if (IAPLib.Get_HDIDFV_Update() != 0)
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100051), XPlayer.getDevice().getIdfv());
          // These headers are added only on WiFi, and the serial key only when it exists.
          if (SUtils.isUsingWIFI())
          {
            if (SUtils.GetSerialKey() != null)
              this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100042), SUtils.GetSerialKey());
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100054), Device.getLineNumber());
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100055), Device.getLineNumber());
          }
          String credential = Links.IAP_GetUserCredential();
          // An empty credential or one equal to "null:null", in any case, is sent as an empty
          // string.
          if ((TextUtils.isEmpty(credential)) || (credential.equalsIgnoreCase("null:null")))
            credential = "";
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100041), credential);
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100044), Links.IAP_GetClientId());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100045), Links.IAP_GetDatacenter());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100062), XPlayer.getDevice().getCountry());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100063), XPlayer.getDevice().getLanguage());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100061), XPlayer.getDevice().getLocale());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100057), XPlayer.getDevice().getCarrierName());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100058), XPlayer.getDevice().getNetworkOperator());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100056), XPlayer.getDevice().getOsVersion());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100059), "" + XPlayer.getDevice().getApiLevel());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100065), "1");
          // A missing JAD property is sent as "0".
          String jadValue = SUtils.getJADProperty(SUtils.getStringRS(2131099947));
          if (jadValue == null)
            jadValue = "0";
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100046), jadValue);
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100060), RMS.getWAPPurchaseID());
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100036), IAPLib.feedContentType);
          this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100053), IAPLib.pendingFeedKey);
          // In this branch the three extra headers depend only on disableLegacyFlow.
          if (IAPLib.disableLegacyFlow)
          {
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100073), IAPLib.getVersionNumber());
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100072), SUtils.getJADProperty(SUtils.getStringRS(2131099948)));
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100071), this.player.getClientToken());
          }
          if (!this.encoding.equalsIgnoreCase(""))
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100037), this.encoding);
          // The length header counts the UTF-8 bytes of the final body. For postData "abc" with
          // wrapBody set, the body is "b=abc" and the length is 5.
          if ((this.requestMode == 1) || (this.requestMode == 2))
          {
            // All headers must be set before getOutputStream() or getHeaderField(), because those
            // calls open the connection and later header changes are rejected.
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100040), IAPLib.formContentType);
            String body = this.postData;
            if (this.wrapBody)
              body = "b=" + this.postData;
            byte[] bodyBytes = body.getBytes("UTF-8");
            this.httpConnection.setRequestProperty(SUtils.getStringRS(2131100039), String.valueOf(bodyBytes.length));
            // Writing to the output stream connects and sends the body; the length header above
            // matches these exact bytes.
            this.output = this.httpConnection.getOutputStream();
            this.output.write(bodyBytes, 0, bodyBytes.length);
            this.output.flush();
          }
          // Reading a header sends the request and waits for the reply headers. A returned feed
          // key replaces pendingFeedKey, which the next request sends back as a header.
          String feedKey = this.httpConnection.getHeaderField(SUtils.getStringRS(2131100043));
          if (feedKey != null)
            IAPLib.pendingFeedKey = feedKey;
          if (IAPLib.disableLegacyFlow)
            this.player.setServerToken(this.httpConnection.getHeaderField(SUtils.getStringRS(2131100074)));
          // Only 200 and 201 count as success and have their body read.
          if ((this.httpConnection.getResponseCode() == 200) || (this.httpConnection.getResponseCode() == 201))
          {
            synchronized (this.httpConnection)
            {
              this.input = this.httpConnection.getInputStream();
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[this.bufferSize];
            int i = 0;
            // Reads up to 16 bytes at a time until read returns -1; the continue skips the write
            // and the loop test then ends the loop. A 40-byte body is read as 16, 16, 8, then -1.
            while (i != -1)
            {
              i = this.input.read(buffer, 0, buffer.length);
              if (i == -1)
                continue;
              received.write(buffer, 0, i);
            }
            if (this.encoding.equalsIgnoreCase(""))
            {
              // Decodes with the platform default charset.
              this.response = received.toString();
            }
            else
            {
              this.response = GZip.Decompress(received.toByteArray());
            }
            this.player.handleResponse(this.response);
          }
          else
          {
            // For 429 and 403 the player gets the code and then the error body. For 304 it gets
            // only the code. Any other status, such as 500, closes without telling the player.
            if ((this.httpConnection.getResponseCode() == 429) || (this.httpConnection.getResponseCode() == 403) || (this.httpConnection.getResponseCode() == 304))
            {
              this.player.handleErrorCode(this.httpConnection.getResponseCode());
              if (this.httpConnection.getResponseCode() != 304)
              {
                String errorBody = SUtils.convertInputStreamToString(this.httpConnection.getErrorStream());
                this.player.handleResponse(errorBody);
              }
            }
            closeConnection();
            this.done = true;
            this.busy = false;
            stopTimer();
            return;
          }
        }
        catch (SocketException socketException)
        {
          // Socket failures and unknown hosts are reported as -2; then control falls through to
          // the cleanup after the try.
          this.done = true;
          this.busy = false;
          this.player.handleErrorCode(-2);
        }
        catch (UnknownHostException unknownHostException)
        {
          this.done = true;
          this.busy = false;
          this.player.handleErrorCode(-2);
        }
        catch (Exception exception)
        {
          // Any other failure ends the request without a callback to the player.
          this.done = true;
          this.busy = false;
        }
      else
      {
        // Reached only for a POST or PUT with no body.
        closeConnection();
        this.done = true;
        this.busy = false;
        stopTimer();
        return;
      }
      // Shared cleanup after a successful reply or a caught exception.
      closeConnection();
      this.busy = false;
      stopTimer();
      return;
    }
    // HTTPS branch: same steps as above, with extra headers when crmMode or disableLegacyFlow is
    // set.
    if (((this.requestMode != 1) && (this.requestMode != 2)) || (this.postData != null))
      try
      {
        this.done = false;
        Carrier carrier = XPlayer.getCarrier();
        System.setProperty("http.keepAlive", "false");
        URL requestUrl = new URL(this.url);
        if ((carrier.useProxy()) && (SUtils.isUsing3G()))
        {
          InetAddress proxyAddress = InetAddress.getByName(carrier.getProxyHost());
          InetSocketAddress proxySocketAddress = new InetSocketAddress(proxyAddress, carrier.getProxyPort());
          Proxy proxy = new Proxy(Proxy.Type.HTTP, proxySocketAddress);
          this.httpsConnection = ((HttpsURLConnection)requestUrl.openConnection(proxy));
        }
        else
        {
          this.httpsConnection = ((HttpsURLConnection)requestUrl.openConnection());
        }
        this.connection = this.httpsConnection;
        // Mode values outside 0 to 2 throw here and fall into the generic catch.
        this.httpsConnection.setRequestMethod(httpMethods[this.requestMode]);
        this.httpsConnection.setDoInput(true);
        if ((this.requestMode == 1) || (this.requestMode == 2))
          this.httpsConnection.setDoOutput(true);
        this.httpsConnection.setRequestProperty("Connection", "close");
        if ((IAPLib.gameId == null) || (IAPLib.gameId.equals("")))
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100067), Device.getUserAgent());
        else
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100067), IAPLib.gameId);
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100038), Build.MODEL);
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100064), Device.getLineNumber());
        if (IAPLib.Get_HDIDFV_Update() != 2)
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100052), XPlayer.getDevice().getHdid());
        if (IAPLib.Get_HDIDFV_Update() != 0)
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100051), XPlayer.getDevice().getIdfv());
        if (SUtils.isUsingWIFI())
        {
          if (SUtils.GetSerialKey() != null)
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100042), SUtils.GetSerialKey());
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100054), Device.getLineNumber());
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100055), Device.getLineNumber());
        }
        String credential = Links.IAP_GetUserCredential();
        if ((TextUtils.isEmpty(credential)) || (credential.equalsIgnoreCase("null:null")))
          credential = "";
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100041), credential);
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100044), Links.IAP_GetClientId());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100045), Links.IAP_GetDatacenter());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100062), XPlayer.getDevice().getCountry());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100063), XPlayer.getDevice().getLanguage());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100061), XPlayer.getDevice().getLocale());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100057), XPlayer.getDevice().getCarrierName());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100058), XPlayer.getDevice().getNetworkOperator());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100056), XPlayer.getDevice().getOsVersion());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100059), "" + XPlayer.getDevice().getApiLevel());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100065), "1");
        String jadValue = SUtils.getJADProperty(SUtils.getStringRS(2131099947));
        if (jadValue == null)
          jadValue = "0";
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100046), jadValue);
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100060), RMS.getWAPPurchaseID());
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100036), IAPLib.feedContentType);
        this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100053), IAPLib.pendingFeedKey);
        // Unlike the plain branch, crmMode alone also enables these headers, and the demo code and
        // user ID are added.
        if ((IAPLib.crmMode) || (IAPLib.disableLegacyFlow))
        {
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100070), IAPLib.getDemoCode());
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100073), IAPLib.getVersionNumber());
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100072), SUtils.getJADProperty(SUtils.getStringRS(2131099948)));
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100071), this.player.getClientToken());
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100069), RMS.getUserID());
        }
        if (!this.encoding.equalsIgnoreCase(""))
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100037), this.encoding);
        if ((this.requestMode == 1) || (this.requestMode == 2))
        {
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100040), IAPLib.formContentType);
          String body = this.postData;
          if (this.wrapBody)
            body = "b=" + this.postData;
          byte[] bodyBytes = body.getBytes("UTF-8");
          this.httpsConnection.setRequestProperty(SUtils.getStringRS(2131100039), String.valueOf(bodyBytes.length));
          this.output = this.httpsConnection.getOutputStream();
          this.output.write(bodyBytes, 0, bodyBytes.length);
          this.output.flush();
        }
        // As in the plain branch, this call sends the request, and a returned feed key is kept for
        // the next request.
        String feedKey = this.httpsConnection.getHeaderField(SUtils.getStringRS(2131100043));
        if (feedKey != null)
          IAPLib.pendingFeedKey = feedKey;
        if ((IAPLib.crmMode) || (IAPLib.disableLegacyFlow))
          this.player.setServerToken(this.httpsConnection.getHeaderField(SUtils.getStringRS(2131100074)));
        // Success handling matches the plain branch: 200 or 201, read in 16-byte chunks, then
        // decode or decompress.
        if ((this.httpsConnection.getResponseCode() == 200) || (this.httpsConnection.getResponseCode() == 201))
        {
          synchronized (this.httpsConnection)
          {
            this.input = this.httpsConnection.getInputStream();
          }
          ByteArrayOutputStream received = new ByteArrayOutputStream();
          byte[] buffer = new byte[this.bufferSize];
          int i = 0;
          while (i != -1)
          {
            i = this.input.read(buffer, 0, buffer.length);
            if (i == -1)
              continue;
            received.write(buffer, 0, i);
          }
          if (this.encoding.equalsIgnoreCase(""))
          {
            this.response = received.toString();
          }
          else
          {
            this.response = GZip.Decompress(received.toByteArray());
          }
          this.player.handleResponse(this.response);
          String[] lines = this.response.split("\n");
          for (int j = 0; j < lines.length; j++);
        }
        else
        {
          // 429 and 403 pass the code and the error body to the player, 304 passes only the code,
          // and other statuses pass nothing.
          if ((this.httpsConnection.getResponseCode() == 429) || (this.httpsConnection.getResponseCode() == 403) || (this.httpsConnection.getResponseCode() == 304))
          {
            this.player.handleErrorCode(this.httpsConnection.getResponseCode());
            if (this.httpsConnection.getResponseCode() != 304)
            {
              String errorBody = SUtils.convertInputStreamToString(this.httpsConnection.getErrorStream());
              this.player.handleResponse(errorBody);
            }
          }
          closeConnection();
          this.done = true;
          this.busy = false;
          stopTimer();
          return;
        }
      }
      catch (SocketException socketException)
      {
        // Network failures are reported as -2; other exceptions only clear the flags.
        this.done = true;
        this.busy = false;
        this.player.handleErrorCode(-2);
      }
      catch (UnknownHostException unknownHostException)
      {
        this.done = true;
        this.busy = false;
        this.player.handleErrorCode(-2);
      }
      catch (Exception exception)
      {
        this.done = true;
        this.busy = false;
      }
    else
    {
      // Reached only for a POST or PUT with no body.
      closeConnection();
      this.done = true;
      this.busy = false;
      stopTimer();
      return;
    }
    closeConnection();
    this.busy = false;
    stopTimer();
  }
}
