package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvatix.mips.services.simlock.mediatek.MediatekSimStatus;
import com.pelvatix.mips.services.simlock.qcom.SimStatus;
import com.pelvatix.mips.services.simlock.qcom.SimStatusException;
import com.pelvatix.mips.services.simlock.util.NotificationService;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The remote SIM unlock: an unlock push makes the modem unlock its SIM lock with an unlock blob,
 * which the push carries or the unlock server gives for the modem's request blob. Until it is
 * done, power-connected, connectivity and manual retries run it again. With a non-carrier SIM in,
 * the user is told: connect to Wi-Fi when the server cannot be reached, or call customer care when
 * the unlock was refused.
 */
public abstract class UnlockWorker {
    private static final String PREFS = "simlock";
    private static final String KEY_PENDING = "unlock_pending";
    private static final AtomicInteger tokens = new AtomicInteger(1);

    /** Runs on a worker thread (the SIM-lock wrappers wait for the main looper). */
    public static void process(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean isPush = UnlockConstants.ACTION_UNLOCK.equals(action) || UnlockConstants.ACTION_PAYLOAD.equals(action);
        if (!isPush && !prefs.getBoolean(KEY_PENDING, false)) {
            Logger.log("UnlockWorker : no unlock pending, " + action + " ignored");
            return;
        }
        prefs.edit().putBoolean(KEY_PENDING, true).apply();
        SimStatusInterface simStatus = null;
        try {
            simStatus = open(context);
            if (!simStatus.isSimLocked(tokens.getAndIncrement())) {
                Logger.log("UnlockWorker : SIM is not locked");
                finished(context, prefs);
                return;
            }
            byte[] unlockData;
            String content = intent.getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                unlockData = Base64.decode(content, Base64.DEFAULT);
            } else {
                byte[] request = simStatus.generateRequest(tokens.getAndIncrement(), 0);
                try {
                    unlockData = requestUnlockData(context, request);
                } catch (IOException e) {
                    Logger.log("UnlockWorker : unlock server not reachable : " + e.getMessage());
                    notifyUser(context, true);
                    return;
                }
            }
            if (unlockData != null) {
                try {
                    simStatus.processSimlockData(tokens.getAndIncrement(), unlockData);
                } catch (SimStatusException e) {
                    Logger.log("UnlockWorker : unlock data refused by the modem");
                }
            }
            if (!simStatus.isSimLocked(tokens.getAndIncrement())) {
                Logger.log("UnlockWorker : SIM unlocked");
                finished(context, prefs);
            } else {
                Logger.log("UnlockWorker : SIM is still locked");
                prefs.edit().putBoolean(KEY_PENDING, false).apply();
                notifyUser(context, false);
            }
        } catch (SimStatusException e) {
            Logger.error("UnlockWorker : SIM-lock service failed");
        } finally {
            if (simStatus != null) {
                simStatus.deInitialize();
            }
        }
    }

    /** MediaTek phones (hardware "mt...") have the VZW manager, the others Qualcomm's. */
    private static SimStatusInterface open(Context context) throws SimStatusException {
        if (Build.HARDWARE != null && Build.HARDWARE.toLowerCase().startsWith("mt")) {
            return new MediatekSimStatus(context);
        }
        return new SimStatus(context);
    }

    private static void finished(Context context, SharedPreferences prefs) {
        prefs.edit().putBoolean(KEY_PENDING, false).apply();
        if (NotificationService.isNotificationVisible(context)) {
            NotificationService.cancelNotificationExplicitly(context);
        }
    }

    /** Only a non-carrier SIM needs the user: the carrier's own SIM works on a locked phone. */
    private static void notifyUser(Context context, boolean isRetry) {
        if (SubscriberInfo.hasCarrierSim(context)) {
            return;
        }
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("isRetry", isRetry);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * POSTs {"request": base64, "imei": ...} to the unlock server; its answer {"simlockData":
     * base64} is the unlock blob. Null when the server refuses; IOException when it can't be
     * reached.
     */
    private static byte[] requestUnlockData(Context context, byte[] request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UnlockConstants.UNLOCK_URL).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            JSONObject body = new JSONObject();
            body.put("request", Base64.encodeToString(request, Base64.NO_WRAP));
            body.put("imei", ConnectivityUtils.getImei(context));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("UnlockWorker : unlock refused, HTTP " + connection.getResponseCode());
                return null;
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            String data = new JSONObject(response.toString()).optString("simlockData");
            return TextUtils.isEmpty(data) ? null : Base64.decode(data, Base64.DEFAULT);
        } catch (org.json.JSONException e) {
            Logger.log("UnlockWorker : bad unlock answer");
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
