/*
 * handle does a blocking GET of the profile URL with make and model as query parameters and
 * 30-second connect and read timeouts, so it has to run off the main thread. A 200 body is read as
 * UTF-8. CarrierUtils.requestPending is reset in finally on every path. A non-200 code, an
 * IOException or a blank body all lead to CarrierUtils.scheduleRetry. Only a non-blank body is
 * stored as "updatedProfile" and then applied.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the carrier profile for this phone (make, model) from the profile server and stores it as
 * "updatedProfile", then applies it. A failed fetch schedules the retry job.
 */
public class ProfileRequestHandler {
    /** The carrier-profile server. */
    public static String serverUrl = "https://mobile.example/SSFGateway/mvs/carrier/profile";

    public void handle(Context context, Intent intent) {
        String json = null;
        HttpURLConnection connection = null;
        try {
            // Uri.Builder percent-encodes the make and model, so spaces and symbols in them are
            // escaped in the query.
            String url = Uri.parse(serverUrl).buildUpon()
                    .appendQueryParameter("make", Build.MANUFACTURER)
                    .appendQueryParameter("model", Build.MODEL).build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 only at the end of the stream, and writing exactly n bytes
                    // per pass keeps short reads intact.
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                    json = out.toString("UTF-8");
                }
            } else {
                CarrierLog.debug("ProfileRequestHandler: server answered " + code);
            }
        } catch (IOException e) {
            CarrierLog.debug("ProfileRequestHandler: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            CarrierUtils.requestPending = false;
        }
        // Only presence is checked here; whether the body is a usable profile is decided later
        // when it is applied.
        if (json == null || json.trim().isEmpty()) {
            CarrierUtils.scheduleRetry(context);
            return;
        }
        CarrierPreferences.putString(context, "updatedProfile", json);
        CarrierUtils.startApplyProfile(context);
    }
}
