/*
 * Sends one request as a JSON POST to the messaging server and returns the status, message,
 * headers and body as an ApiResponse. The URL joins the configured server URL and the path, adding
 * a slash between them only when the base does not end with one. The token header is added only
 * when a server token is stored.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtanex.messaging.web.dto.RequestDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One POST of a request (as JSON) to the messaging server: ServerSettings.getServerUrl + path,
 * with the server token as X-Auth-Token once the device has one.
 */
public class ApiCall {
    private final Context context;
    private final String path;
    private final RequestDto request;

    public ApiCall(Context context, String path, RequestDto request) {
        this.context = context;
        this.path = path;
        this.request = request;
    }

    public ApiResponse execute() throws IOException {
        String base = ServerSettings.getServerUrl(context);
        // Example: base "x/api" and path "send" give "x/api/send", and base "x/api/" gives the
        // same.
        HttpURLConnection connection = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            String serverToken = ServerSettings.getServerToken(context);
            if (serverToken != null) {
                connection.setRequestProperty("X-Auth-Token", serverToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx status reads the normal stream; other codes read the error stream, which can
            // be null and then leaves the body empty.
            InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = input.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            // The message and headers are read here, before the disconnect in finally; a failure
            // to connect or send reaches the caller as IOException from execute.
            return new ApiResponse(code, connection.getResponseMessage(), connection.getHeaderFields(), bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
