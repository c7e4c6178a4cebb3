package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Host part, not a server: a phone's HTTPS connection (Android's) still gives the server's
 * certificates after its response has been read, while the JVM's forgets them once the body is
 * closed; and a phone's header map matches names without regard to case, the JVM's does not.
 * install() makes https URLs open the JVM's connection wrapped so that both behave as on a phone;
 * everything else passes through unchanged.
 */
public class PhoneHttps {
    static URL jdkHttps;

    public static synchronized void install() throws MalformedURLException {
        if (jdkHttps != null) {
            return;
        }
        // A URL made before the factory is set keeps the JVM's own https handler.
        jdkHttps = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new Connection(url, (HttpsURLConnection) new URL(jdkHttps, url.toString()).openConnection());
            }
        } : null);
    }

    static class Connection extends HttpsURLConnection {
        final HttpsURLConnection d;
        Certificate[] serverCertificates;

        Connection(URL url, HttpsURLConnection d) {
            super(url);
            this.d = d;
        }

        void keepCertificates() {
            if (serverCertificates == null) {
                try {
                    serverCertificates = d.getServerCertificates();
                } catch (IllegalStateException | SSLPeerUnverifiedException e) {
                    // not connected yet
                }
            }
        }

        /** Connects and keeps the certificates first: a response without a body lets the JVM's socket go. */
        @Override public int getResponseCode() throws IOException {
            connect();
            return d.getResponseCode();
        }

        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
            keepCertificates();
            return serverCertificates != null ? serverCertificates : d.getServerCertificates();
        }

        @Override public void connect() throws IOException { d.connect(); keepCertificates(); }
        @Override public void disconnect() { d.disconnect(); }
        @Override public boolean usingProxy() { return d.usingProxy(); }
        @Override public String getCipherSuite() { return d.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return d.getLocalCertificates(); }
        @Override public void setSSLSocketFactory(SSLSocketFactory sf) { d.setSSLSocketFactory(sf); }
        @Override public SSLSocketFactory getSSLSocketFactory() { return d.getSSLSocketFactory(); }
        @Override public void setHostnameVerifier(HostnameVerifier v) { d.setHostnameVerifier(v); }
        @Override public HostnameVerifier getHostnameVerifier() { return d.getHostnameVerifier(); }
        @Override public void setRequestMethod(String method) throws ProtocolException { d.setRequestMethod(method); }
        @Override public String getRequestMethod() { return d.getRequestMethod(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { d.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return d.getInstanceFollowRedirects(); }
        @Override public void setDoInput(boolean doInput) { d.setDoInput(doInput); }
        @Override public void setDoOutput(boolean doOutput) { d.setDoOutput(doOutput); }
        @Override public void setUseCaches(boolean useCaches) { d.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { d.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return d.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { d.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return d.getReadTimeout(); }
        @Override public void setRequestProperty(String key, String value) { d.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { d.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return d.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return d.getRequestProperties(); }
        @Override public void setFixedLengthStreamingMode(int length) { d.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int chunk) { d.setChunkedStreamingMode(chunk); }
        @Override public OutputStream getOutputStream() throws IOException { return d.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { keepCertificates(); return d.getInputStream(); }
        @Override public InputStream getErrorStream() { keepCertificates(); return d.getErrorStream(); }
        @Override public String getResponseMessage() throws IOException { return d.getResponseMessage(); }
        /** As on a phone, header names are matched without regard to case. */
        @Override public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> fields = new TreeMap<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            fields.putAll(d.getHeaderFields());
            return Collections.unmodifiableMap(fields);
        }
        @Override public String getHeaderField(String name) { return d.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return d.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return d.getHeaderFieldKey(n); }
        @Override public String getContentType() { return d.getContentType(); }
        @Override public int getContentLength() { return d.getContentLength(); }
        @Override public long getContentLengthLong() { return d.getContentLengthLong(); }
        @Override public URL getURL() { return d.getURL(); }
    }
}
