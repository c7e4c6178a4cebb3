/*
 * Replays an Apache HttpPost over HttpURLConnection and hands the result back as an Apache
 * HttpResponse, wrapped together with its connection. execute copies the URI, method, headers and
 * body onto the connection. It reads the whole response body into memory and builds a
 * BasicHttpResponse around it. The wrapper's getHttpResponse can reject non-2xx statuses, and the
 * caller must call close when done. If execute fails, it disconnects before rethrowing.
 */
package com.cybemex.hss.mvm.common.datameter;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a registration request to the SSF gateway and holds its answer until closed. The request
 * goes out through the platform's HttpURLConnection (Apache HttpClient's own connection code
 * clashes with the org.apache.http classes that Android itself carries).
 */
public final class RegistrationClient {
    /**
     * Serves as both the connect and the read timeout, so a stalled gateway fails either phase
     * after 60 seconds.
     */
    private static final int TIMEOUT_MS = 60000;

    private RegistrationClient() {
    }

    public static RegistrationResponse execute(Context context, HttpPost request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // Output is enabled only when there is a body; setDoOutput must come before
            // getOutputStream. The stream is closed before getResponseCode, so the full body has
            // been written by then.
            if (request.getEntity() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    request.getEntity().writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            // From status 400 upward getInputStream would throw, so the error stream is read
            // instead. For example, a 503 gives its error body and a 200 its normal body. The
            // error stream can be null when no body was sent, which yields an empty entity.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // Because the body is fully buffered, the entity can still be read after close has
            // disconnected the connection.
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
            response.setEntity(new ByteArrayEntity(body.toByteArray()));
            // The connection stays open here; from now on the caller owns it through
            // RegistrationResponse.close.
            return new RegistrationResponse(connection, response);
        } catch (IOException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }

    public static final class RegistrationResponse {
        private final HttpURLConnection connection;
        private final HttpResponse response;

        RegistrationResponse(HttpURLConnection connection, HttpResponse response) {
            this.connection = connection;
            this.response = response;
        }

        /**
         * The gateway's answer. With requireOk, an HTTP status other than 2xx throws, so the
         * caller counts it as a failed registration. needUh (the user-header variant) changes
         * nothing here.
         */
        public HttpResponse getHttpResponse(boolean needUh, boolean requireOk) throws IOException {
            int status = response.getStatusLine().getStatusCode();
            // For example, 200 and 204 pass, while 302, 404 or 500 throw; when requireOk is false,
            // any status is returned.
            if (requireOk && (status < 200 || status >= 300)) {
                throw new IOException("SSF gateway answered HTTP " + status);
            }
            return response;
        }

        public void close() {
            connection.disconnect();
        }
    }
}
