/*
 * Builds a JSON request from the device model, OS version, SIM operator, network type, IMEI and a
 * given account id. It posts the request to serverUrl and stores each primitive field of the
 * reply's svcBdy object as a name/value row through accountDao. getPendingRequests reads the
 * stored names back and clearAccounts deletes the rows, so an empty list means no validation has
 * stored data. All access goes through the single static Companion.
 */
package com.pelvatix.mips.services.account.database;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvatix.mips.services.account.request.SVCBody;
import com.pelvatix.mips.services.account.request.SVCBodyRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import unnamed.AccountLog;
import unnamed.ConnectivityUtils;
import unnamed.SubscriberInfo;

/**
 * The concession-line account: asks the account server about this line (MDN, IMEIs) and keeps its
 * answer, one row per value, in account_validation.db, which AccountValidationProvider serves.
 */
public final class AccountDatabase {
    public static final Companion instance = new Companion();
    /** The account-validation server. */
    public static String serverUrl = "https://mobile.example/SSFGateway/mvs/account/validate";

    public static final class Companion {
        /** The values already stored from the server; empty while the validation is still to be done. */
        public List<String> getPendingRequests(Context context) {
            return AccountValidationDataBase.companion.getDatabase(context).accountDao().getNames();
        }

        public void clearAccounts(Context context) {
            AccountValidationDataBase.companion.getDatabase(context).accountDao().deleteAll();
        }

        /** The line's MDN. */
        public String getAccountId(Context context) {
            return SubscriberInfo.getMdn(context);
        }

        /** Posts the line to the server; true when it answered and its values were stored. */
        public boolean validateAccount(Context context, String accountId) throws Exception {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            JsonObject header = new JsonObject();
            header.addProperty("clientId", "SUW");
            header.addProperty("appName", context.getPackageName());
            header.addProperty("deviceModel", Build.MODEL);
            header.addProperty("osName", "Android");
            header.addProperty("osVersion", Build.VERSION.RELEASE);
            // The carrier field is sent as JSON null when no TelephonyManager is available.
            header.addProperty("carrier", tm == null ? null : tm.getSimOperatorName());
            Gson gson = new Gson();
            JsonObject request = new JsonObject();
            request.add("svcHdr", header);
            // The connection type is WIFI only when ConnectivityUtils reports Wi-Fi, otherwise
            // CELLULAR; Gson serializes the body objects.
            request.add("svcBdy", gson.toJsonTree(new SVCBody(new SVCBodyRequest(accountId,
                    ConnectivityUtils.isWifiConnected(context) ? "WIFI" : "CELLULAR",
                    ConnectivityUtils.getImei(context), null))));

            // This is blocking I/O with 30-second connect and read timeouts, so it must not run on
            // the main thread. Connection and stream failures propagate as exceptions rather than
            // returning false.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 returns false without reading the body.
                int code = connection.getResponseCode();
                AccountLog.Companion.log("AccountDatabase validateAccount response " + code);
                if (code != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 only at end of stream, so a zero-byte read just loops.
                    for (int n; (n = in.read(buffer)) >= 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // A body that is not a JSON object makes getAsJsonObject throw out of the method
                // instead of returning false.
                JsonObject response = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
                JsonElement values = response.get("svcBdy");
                if (values == null || !values.isJsonObject()) {
                    return false;
                }
                int stored = 0;
                // Nested objects, arrays and JSON nulls are skipped, and numbers and booleans are
                // stored in string form. For example, {"a":"x","b":1,"c":{}} stores a=x and b=1.
                for (Map.Entry<String, JsonElement> entry : values.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        AccountValidationDataBase.companion.getDatabase(context).accountDao()
                                .insert(entry.getKey(), entry.getValue().getAsString());
                        stored++;
                    }
                }
                // A svcBdy that is empty, or that holds only nested values, returns false.
                return stored > 0;
            } finally {
                // Runs on every exit, including the early false returns and thrown exceptions.
                connection.disconnect();
            }
        }
    }
}
