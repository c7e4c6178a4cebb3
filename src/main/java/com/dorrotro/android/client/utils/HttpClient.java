/*
 * Builds and sends one HTTP or HTTPS request through HttpURLConnection and keeps the outcome on
 * the instance. Callers chain setters for the URL, method, headers, cookies, body, timeouts,
 * redirects and allowed TLS protocols, then call sendRequest. sendRequest opens the connection,
 * writes the body, reads the status, headers and body text, stores the server's first certificate
 * in the channel bindings map, and disconnects. setUrl must run before sendRequest, and results
 * are read afterwards through getStatusCode, getResponse, getHeader and getTlsCert.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/* This class is not thread safe */
@SuppressWarnings("unused")
public class HttpClient {

  /**
   * Swapped through setFactory; the static createInstance asks whichever factory is set at call
   * time.
   */
  public static Factory factory = new Factory();

  public enum HttpMethod {GET, POST};
  /**
   * Keys of the channel bindings map built by createChannelBindings.
   */
  protected static final String serverEndPoint = "serverEndPoint";
  protected static final String tlsServerCertificate = "tlsServerCertificate";
  protected static final String cid_pubkey = "cid_pubkey";
  protected static final String tlsUnique = "tlsUnique";

  protected int defaultConnectionTimeout;
  protected int defaultSocketTimeout;
  protected Map<String,String> mHeaders;
  protected URL mURL;
  protected String mResponse = "";
  protected String mMessage;
  protected Map<String, List<String>> mResponseHeaders;
  protected HttpMethod mHttpMethod = HttpMethod.POST;
  protected int mStatus;
  protected boolean mFollowRedirects = true;
  /**
   * Stays null until createChannelBindings runs, directly or through setTlsCert.
   */
  protected Map<String, String> mChannelBindings = null;

  protected String[] mAllowedSslProtocols = null;

  /**
   * Returns null when no response has been read, the header is absent, or index is past the end; a
   * header with two values gives null for index 2.
   */
  public String getHeader(String key, int index) {
    String res = null;
    if (mResponseHeaders != null) {
      List<String> vlist = mResponseHeaders.get(key);
      if (vlist != null && vlist.size() > index) {
        res = vlist.get(index);
      }
    }
    return res;
  }

  public List<String> getHeader(String key) {
    return mResponseHeaders != null ? mResponseHeaders.get(key) : null;
  }

  /**
   * The configured request timeout is used for both the connect and the read timeout.
   */
  public static synchronized HttpClient createInstance(Context context) {
    HttpClient instance = factory.createInstance();
    final int timeout = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.requestTimeout).getAsInt();
    return instance.setTimeout(timeout, timeout);
  }

  public static synchronized void setFactory(Factory factory) {
    HttpClient.factory = factory;
  }

  public final void logRequestHeaders(HttpURLConnection connection) {
    Logger.d("HttpClient", "The request headers: " + connection.getRequestMethod() + " " + connection.getURL() + " " + connection.getRequestProperties());
    if (mMessage != null)
      Logger.d("HttpClient", "The request message: " + mMessage);
  }

  /**
   * New cookies go before any existing ones: existing "a=1" plus "b=2" gives "b=2;a=1". setCookies
   * instead overwrites the header.
   */
  public HttpClient addCookies(String cookies) {
    if (mHeaders == null) {
      mHeaders = new HashMap<>();
    }
    else if (mHeaders.containsKey("Cookie")){
      cookies = cookies + ";" + mHeaders.get("Cookie");
    }

    mHeaders.put("Cookie", cookies);
    return this;
  }

  public HttpClient addHeader(String key, String value) {
    if (mHeaders == null) {
      mHeaders = new HashMap<>();
    }
    mHeaders.put(key, value);
    return this;
  }

  public final void logResponseHeaders(HttpURLConnection connection) {
    Logger.d("HttpClient", "The response headers: " + connection.getHeaderFields());
    if (mResponse != null)
      Logger.d("HttpClient", "The response message: " + mResponse);
  }


  /**
   * Each call replaces the map with a fresh one holding the four keys mapped to null, dropping
   * earlier values.
   */
  public Map<String,String> createChannelBindings() {
    mChannelBindings = new HashMap<>();;
    mChannelBindings.put(serverEndPoint, null);
    mChannelBindings.put(tlsServerCertificate, null);
    mChannelBindings.put(cid_pubkey, null);
    mChannelBindings.put(tlsUnique, null);

    return mChannelBindings;
  }

  public Map<String,String> getChannelBindings() {
    return mChannelBindings;
  }

  public String getResponse() {
    return mResponse;
  }

  public int getStatusCode() {
    return mStatus;
  }

  /**
   * Needs mChannelBindings to exist, which happens after an HTTPS sendRequest or a
   * createChannelBindings call.
   */
  public String getTlsCert() {
    return mChannelBindings.get(tlsServerCertificate);
  }

  public HttpClient sendRequest() throws IOException, CertificateEncodingException {
    HttpURLConnection connection = (HttpURLConnection) this.mURL.openConnection();

    try {
      // The custom socket factory is installed only for HTTPS with protocols set; otherwise the
      // platform default applies.
      if (connection instanceof HttpsURLConnection && mAllowedSslProtocols != null) {
        final TlsSocketFactory factory = new TlsSocketFactory().setAllowedSslProtocols(mAllowedSslProtocols);
        ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
      }

      connection.setDoInput(true);
      connection.setConnectTimeout(this.defaultConnectionTimeout);
      connection.setReadTimeout(this.defaultSocketTimeout);

      connection.setRequestMethod(this.mHttpMethod.name());
      connection.setInstanceFollowRedirects(this.mFollowRedirects);
      if (this.mHeaders != null) {
        for (String key : this.mHeaders.keySet())
          connection.setRequestProperty(key, this.mHeaders.get(key));
      }

      logRequestHeaders(connection);

      // A body is written only when it is non-empty and the method is not GET; setDoOutput must
      // come before getOutputStream.
      if (this.mMessage != null && !this.mMessage.isEmpty() && this.mHttpMethod != HttpMethod.GET) {
        connection.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(this.mMessage.getBytes());
        wr.flush();
        wr.close();
      }


      // Reading the response code sends the request and waits for the reply if that has not
      // happened yet.
      this.mStatus = connection.getResponseCode();
      this.mResponseHeaders = connection.getHeaderFields();
      // Only these four statuses have their body read: 200 from the input stream, the others from
      // the error stream. A null error stream is swapped for an empty one, giving an empty
      // response. readLine strips line endings, so lines are joined with no separator.
      if (this.mStatus == 200 || this.mStatus == 400 || this.mStatus == 500 || this.mStatus == 401) {
        InputStream stream = this.mStatus == 200 ? connection.getInputStream() : connection.getErrorStream();
        BufferedReader in = new BufferedReader(
            new InputStreamReader(stream != null ? stream : new ByteArrayInputStream(new byte[0]), Charsets.utf8Charset));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine);
        }
        in.close();
        this.mResponse = response.toString();
      } else {
        // Covers any other status, such as 404 or an unfollowed redirect; the response is reset so
        // an earlier body does not linger.
        Logger.e("HttpClient", "HTTPs request failed with error code: " + this.mStatus + " : " + this.mURL.toString());
        this.mResponse = "";
      }

      // Takes the first certificate in the server chain, Base64 URL-safe encoded with line breaks
      // removed, so it is a single line. setTlsCert rebuilds the bindings map, resetting the other
      // three keys to null.
      if (connection instanceof HttpsURLConnection)
        setTlsCert(Base64.encodeToString(((HttpsURLConnection)connection).getServerCertificates()[0].getEncoded(),
                                        Base64.URL_SAFE).replaceAll("\\r\\n|\\n\\r|\\n|\\r",""));

      logResponseHeaders(connection);
    }
    finally {
      // Runs even when an exception is thrown above, so the connection is always released.
      connection.disconnect();
    }

    return this;
  }

  public HttpClient setAllowedSSLProtocols(String[] protocols) {
    this.mAllowedSslProtocols = protocols;
    return this;
  }

  public HttpClient setCookies(String cookies) {
    return addHeader("Cookie", cookies);
  }

  public HttpClient setFollowRedirects(boolean follow) {
    this.mFollowRedirects = follow;
    return this;
  }

  public HttpClient setMessage(String message) {
    this.mMessage = message;
    return this;
  }

  public HttpClient setMethod(HttpMethod method) {
    this.mHttpMethod = method;
    return this;
  }

  public HttpClient setTimeout(int connectionTimeout, int socketTimeout) {
    this.defaultConnectionTimeout = connectionTimeout;
    this.defaultSocketTimeout = socketTimeout;
    return this;
  }

  public void setTlsCert(String cert) {
    // Goes through createChannelBindings, so each call clears any other binding values.
    createChannelBindings().put(tlsServerCertificate, cert);
  }

  public HttpClient setUrl(String url) throws MalformedURLException {
    this.mURL = new URL(url);
    return this;
  }

  /**
   * Override createInstance and pass the subclass to setFactory to change what
   * HttpClient.createInstance returns.
   */
  public static class Factory {
    public HttpClient createInstance() {
      return new HttpClient();
    }
  }
}
