/*
 * Builds one HTTP upload and sends it with HttpURLConnection. The setters fill the public fields,
 * then sendPayload, sendRaw or execute starts the send. execute walks urls in order and calls send
 * once per URL; send writes each answer's status and body into the shared callback. The loop stops
 * at the first 200, or after the first URL unless retryOnFailure is set. The callback then gets
 * extras and runs exactly once, whatever the outcome.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An upload to the first of its server URLs that answers; with retry on failure the next URL is
 * tried when one fails or answers other than 200. The callback runs with the last answer, on the
 * calling thread (the job services call it from their worker thread). A request without a body
 * still goes out: the server's answer is how a device learns its collection status.
 */
public class ApiRequest {
    public final String tag;
    public final List<String> urls;
    public final Context context;
    public final ResponseCallback callback;
    public Map<String, String> headers;
    public String method = "GET";
    public String body;
    public boolean retryOnFailure;
    public boolean cacheable;
    public boolean followRedirects = true;
    public boolean background;
    public Bundle extras;

    public ApiRequest(String tag, String[] urls, Context context, ResponseCallback callback) {
        this.tag = tag;
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and sendPayload
        // removes and inserts entries.
        this.urls = new ArrayList<>(Arrays.asList(urls));
        this.context = context;
        this.callback = callback;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setCache(boolean cache) {
        this.cacheable = cache;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Sends the payload with the Wi-Fi records collected so far ("wifidata") to url first, then to
     * the request's other URLs.
     */
    public void sendPayload(String url, DataPayload payload) {
        WifiRecordStore store = new WifiRecordStore(context);
        try {
            // A failure reading the records is logged and the payload goes out without wifidata;
            // the store is closed either way.
            payload.putJson("wifidata", store.readAll());
        } catch (Exception e) {
            Log2.e(tag, "Wi-Fi records: " + e);
        } finally {
            store.close();
        }
        // Moves url to the front: remove drops its first occurrence and add puts it at index 0.
        // execute then tries it first, and the other URLs keep their order after it.
        urls.remove(url);
        urls.add(0, url);
        sendRaw(payload.toString());
    }

    public void sendRaw(String data) {
        setBody(data);
        execute();
    }

    public void execute() {
        for (String url : urls) {
            // Null entries are skipped without touching the callback, so if every entry is null
            // the callback runs with whatever statusCode and body it already held.
            if (url == null) {
                continue;
            }
            try {
                send(url);
            } catch (Exception e) {
                Log2.e(tag, "Upload to " + url + " failed: " + e);
                // Any exception (bad URL, timeout, no connection) is recorded as status -1 with no
                // body, which the check below treats as a failure.
                callback.statusCode = -1;
                callback.body = null;
            }
            if (callback.statusCode == 200 || !retryOnFailure) {
                break;
            }
        }
        callback.responseBundle = extras;
        callback.run();
    }

    private void send(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setUseCaches(cacheable);
            connection.setInstanceFollowRedirects(followRedirects);
            // Connect and read each time out after 30 seconds; a timeout throws, and execute
            // records it as -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Without a body no output stream is opened, so the request goes out as the bare
            // method with its headers.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            callback.statusCode = connection.getResponseCode();
            // Below 400 the answer is read from the input stream, and from 400 up from the error
            // stream; getErrorStream can be null, which leaves the body empty rather than null.
            InputStream in = callback.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            // Decoded as UTF-8 whatever charset the server names.
            callback.body = bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
