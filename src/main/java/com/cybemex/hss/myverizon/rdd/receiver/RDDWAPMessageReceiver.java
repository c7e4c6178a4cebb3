/*
 * Receives RDD command messages by three routes. The first is a background-notification broadcast
 * whose JSON content holds a "text" field (tagged "GCM"). The second is a data SMS whose raw PDU
 * bytes are joined (tagged "WAP"). The third is boot completion, which, if the last connection was
 * under 28 minutes earlier, sets an alarm that comes back 150 seconds later and starts a "REBOOT"
 * connection. Text after the prefix is parsed as JSON by processRddMessage. For "wakeup" or
 * "enable" it clears pending flags, stores the long code, site and token, and starts
 * RDDConnectionService with action rdd.connect.connection. A partial wake lock is held during
 * message handling and released in finally. The token and formatter are static and shared by every
 * instance.
 */
package com.cybemex.hss.myverizon.rdd.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Telephony;
import android.text.TextUtils;

import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;
import com.cybemex.hss.myverizon.rdd.service.RDDReportService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.ReportHelper;
import unnamed.DeviceInfoUtils;
import unnamed.ConnectivityUtils;
import unnamed.FileUtils;
import unnamed.Log2;
import unnamed.BoosterUtils;
import unnamed.RddPreferences;

public class RDDWAPMessageReceiver extends BroadcastReceiver {
    /**
     * Holds the token from the last message that passed validation in processRddMessage; it is
     * also sent to the service as the "tok" extra.
     */
    public static String token;
    public static String timestampPattern = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The pattern carries no zone suffix; onReceive sets the zone to UTC before each format, so
     * stored times are UTC.
     */
    public static SimpleDateFormat timestampFormat =
        new SimpleDateFormat(timestampPattern);
    /**
     * Set at the start of every onReceive, or set to "NA" if formatting throws, and then passed to
     * the connection service as "msgRecievedTime".
     */
    public String receivedTime;

    /**
     * Origin values: "i" marks an interactive message allowed past the Doze-whitelist check, "m"
     * is the default for messages without an origin, and "o" is the JSON key holding the origin.
     */
    public static String triggerInteractive = "i";
    public static String triggerMessage = "m";
    public static String originKey = "o";

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        RDDWAPMessageReceiver.token = token;
    }

    /**
     * Decodes each raw PDU byte array with the platform default charset and joins them in order;
     * for example, PDUs "ab" and "cd" give "abcd". The result is null when the intent has no
     * extras or no "pdus" array. These are undecoded PDU bytes, so any header bytes are kept in
     * the string.
     */
    public final String getMessageFromPdus(Intent intent) {
        String payload = null;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj != null && pdusObj.length > 0) {
                Log2.d("pdusObj[0]");
                payload = new String((byte[]) pdusObj[0]);
                for (int i = 1; i < pdusObj.length; i++) {
                    Log2.d("pdusObj[" + i + "]");
                    if (payload != null) {
                        payload += new String((byte[]) pdusObj[i]);
                    } else {
                        payload = new String((byte[]) pdusObj[i]);
                    }
                }
            }
        }

        return payload;
    }

    /**
     * Cuts the payload at the prefix and then drops the prefix's 9 characters; for example,
     * "xx//VZWRDD;{\"cmd\":1}" gives "{\"cmd\":1}". If the prefix is missing, indexOf returns -1
     * and substring throws. A null payload also throws. Both cases are caught and return null.
     */
    public final String extractRddMessage(String payload) {
        String rddMessage = null;
        try {
            int prefixPos = payload.indexOf("//VZWRDD;");
            rddMessage = payload.substring(prefixPos);
            rddMessage = rddMessage.substring(9);
        } catch (Exception ex) {
            Log2.d("Exception in: getRDDMessage()");
        }
        return rddMessage;
    }

    /**
     * A missing key or any JSON error returns null instead of throwing, so callers test fields for
     * null rather than catching exceptions.
     */
    public final String getJsonString(JSONObject json, String key) {
        String jsonString;
        try {
            jsonString = json.getString(key);
        } catch (Throwable ex) {
            jsonString = null;
        }
        return jsonString;
    }

    /**
     * Only "wakeup" and "enable" (case-insensitive) do anything; other commands are dropped
     * without a report. Invalid JSON or a missing "cmd" throws, and the outer catch only logs it.
     */
    public final void processRddMessage(Context context, String rddMessage, String trigger, String receivedTime) {
        try {
            JSONObject json = new JSONObject(rddMessage);
            String cmd = json.getString("cmd");

            if ("wakeup".equalsIgnoreCase(cmd) || ("enable").equalsIgnoreCase(cmd)) {
                Log2.d("RDD msg is a connection wake up command or a enable cmd: " + cmd);

                // As we are going to start wakeup connection, so reset wake up pending flag to false
                try {
                    RddPreferences.setWakeUpPending(context, false);
                    // When the booster is not enabled, the boot-retry flag is cleared. If the MDN
                    // no longer matches, stored booster events are deleted and the changed and
                    // pending flags are reset. A failure here is caught so the connection step
                    // below still runs.
                    if (!BoosterUtils.isEnabled()) {
                        RddPreferences.setBootRetryPending(context, false);
                        boolean deviceInfoChangedFlag = isDeviceInfoChanged(context);
                        if (deviceInfoChangedFlag) {
                            FileUtils.deleteRecursively(new File(context.getFilesDir(), "downloadboosterevents"));
                            RddPreferences.setDeviceInfoChangedFlag(context, false);
                            RddPreferences.setRegistrationPending(context, false);
                        }
                    }
                } catch (Throwable tw) {
                    Log2.d("Excpeiton : " + tw.getMessage());
                }

                // The long code is stored as soon as it is present, even if the device is roaming
                // or the later checks reject the message.
                String longCode = getJsonString(json, "longcode");

                if (longCode != null) {
                    RddPreferences.setLongCode(context, longCode);
                }
                if (!ConnectivityUtils.isRoaming(context)) {
                    String site = getJsonString(json, "site");
                    String token = getJsonString(json, "tok");
                    String origin = getJsonString(json, originKey);
                    // A missing or empty origin falls back to "m", so the check below treats it as
                    // non-interactive.
                    if (TextUtils.isEmpty(origin)) {
                        origin = triggerMessage;
                    }
                    // When the app is not Doze-whitelisted, only interactive messages are acted
                    // on; any other message is reported to RDDReportService with its site and
                    // token and then ignored.
                    if (!DeviceInfoUtils.isDozeWhitelisted(context) && !triggerInteractive.equalsIgnoreCase(origin)) {
                        Log2.d("not whitelisted for Doze mode and trigger is not whitelisted.");
                        RDDReportService.enqueueReport(context, "non-interactive msg ignored", site, token);
                    } else if (longCode == null || site == null || token == null || origin == null) {
                        Log2.d("Data format in WAP message is not valid");
                        ReportHelper.reportError(context, "Data format in WAP message is not valid");
                    } else {
                        // Store the site name into application preferences for later uses
                        try {
                            RddPreferences.setLongCode(context, longCode);
                            RddPreferences.setSite(context, site);
                            // The token is saved before the service starts, so it is already set
                            // when the service runs.
                            setToken(token);
                            if (BoosterUtils.isEnabled()) {
                                BoosterUtils.resetState();
                            }
                        } catch (Throwable tw) {
                            Log2.d("Excpeiton : " + tw.getMessage());
                        }

                        Intent rddConnect = new Intent(context, RDDConnectionService.class);
                        // Both commands start the same service; only "enable" adds the boolean
                        // "enable" extra.
                        if (("enable").equalsIgnoreCase(cmd)) {
                            rddConnect.putExtra("enable", true);
                        }
                        rddConnect.putExtra("tok", token);
                        rddConnect.putExtra("trigger", trigger);
                        rddConnect.putExtra("msgRecievedTime", receivedTime);
                        rddConnect.putExtra("origin", origin);
                        rddConnect.setAction("rdd.connect.connection");
                        context.startService(rddConnect);
                    }
                } else {
                    Log2.d("Device is roaming. Do not start RDDConnectionService.");
                    ReportHelper.reportError(context, ReportHelper.ROAMING_MESSAGE);
                }
            }
        } catch (Exception ex) {
            Log2.d("Exception in: handleRDDMessage()" + ex.getMessage());
        }
    }

    /**
     * Returns true when no MDN is stored or when the stored one differs from the SIM's MDN.
     * Example: stored "A" and SIM "A" gives false; stored null gives true.
     */
    public final boolean isDeviceInfoChanged(Context context) {
        String storedMdn = RddPreferences.getStoredMdn(context);
        boolean deviceInfoChangedFlag = true;
        if (storedMdn == null || !storedMdn.equals(ConnectivityUtils.getMdnFromSim(context))) {
            Log2.d("DeviceInfoChanged mdn: " + storedMdn);
        } else {
            deviceInfoChangedFlag = false;
        }

        return deviceInfoChangedFlag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d("RDDWAPMessageReceiver Intent action: " + intent.getAction());

        // Format the current system time in the UTC time zone
        try {

            // The zone is set on the shared static formatter before every format, so every receipt
            // time is formatted in UTC.
            timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            receivedTime = timestampFormat.format(System.currentTimeMillis());
        } catch (Throwable tw) {
            receivedTime = "NA";
        }

        // This return happens before the wake lock is created. The MVM return below happens after
        // creation but before acquire, which is why finally checks isHeld.
        if (!ConnectivityUtils.hasPhoneStatePermission(context)) {
            Log2.d("READ_PHONE_STATE or READ_PRIVELEGED_PHONE_STATE permission not granted.");
            return;
        }

        // Wake lock keeps the CPU running while the message is handled
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock =  powerManager.
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mvd:RDD");

        try {
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.d("App is MVM. Disabling RDD Receivers in MyVerizon");
                if (DeviceInfoUtils.disableRddComponents(context)) {
                    Log2.d("Disabling RDD components in MVM is successful.");
                }
                Log2.d("Donot handle.. Just return.");
                return;
            }

            // Acquire partial wake lock so that processor can't be put to sleep.
            wakeLock.acquire();

            // The content JSON is first read as {"text":...}, which is logged as GCM, and if that
            // fails as {"content":{"text":...}}, which is logged as EWAP. If neither works, packet
            // stays null and nothing is processed.
            if ("com.cybemex.vns.action.notification.background".equals(intent.getAction())) {
                if (!DeviceInfoUtils.isVerizonDevice(context)) {
                    Log2.d("RDDWAPMessageReceiver: not a verizon device or sim, returning...");
                    return;
                }
                Log2.d("Message Rcvd Time: " + receivedTime);
                String content = intent.getStringExtra("content");
                Log2.d("content: " + content);
                String packet = null;
                try {
                    packet = new JSONObject(content).getString("text");
                    Log2.d("GCM message received.");
                } catch (Exception e) {
                    try {
                        JSONObject jsonObject = new JSONObject(content)
                                .getJSONObject("content");
                        packet = jsonObject.getString("text");
                        Log2.d("EWAP message received.");
                    } catch (Exception ee) {
                        Log2.e("Exception: content don't have field with name \"text\"");
                    }
                }

                if (packet != null) {
                    packet = packet.trim();
                    Log2.d("payload: " + packet);
                    // The prefix may appear bare or preceded by a double quote, depending on how
                    // the sender serialized the text.
                    if (packet.startsWith("//VZWRDD;") ||
                        packet.startsWith("\"//VZWRDD;")) {

                        String rddMessage = null;
                        if (!packet.startsWith("\"")) {
                            rddMessage = packet.replace("//VZWRDD;", "");
                        } else {
                            // In the quoted form, the last character (the closing quote) is
                            // dropped, the quote-plus-prefix is removed, and every run of three
                            // backslashes is stripped before JSON parsing.
                            rddMessage = packet
                                    .substring(0, packet.length() - 1)
                                    .replace("\"//VZWRDD;", "")
                                    .replace("\\\\\\","");
                        }

                        if (rddMessage != null) {
                            Log2.d("RDD GCM Msg: " + rddMessage);
                            processRddMessage(context, rddMessage, "GCM", receivedTime);
                        } else {
                            Log2.e("Exception: RDD GCM Msg is null.");
                        }
                    }
                }
            } else if (Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                Log2.d("Message Rcvd Time: " + receivedTime);
                Log2.d("WAP message received.");

                String payload = getMessageFromPdus(intent);
                Log2.d("payload: " + payload);

                if (payload != null) {
                    payload = payload.trim();
                    if (payload.contains("//VZWRDD;")) {
                        // Because of the contains check above, extractRddMessage finds the prefix
                        // here; null is still possible if the payload was not JSON.
                        String rddMessage = extractRddMessage(payload);
                        Log2.d("Rdd WAP Msg: " + rddMessage);
                        if (rddMessage != null) {
                            processRddMessage(context, rddMessage, "WAP", receivedTime);
                        }

                        // Runs for any payload containing the prefix, even when parsing failed.
                        // For an ordered broadcast, this keeps lower-priority receivers from
                        // getting the RDD message.
                        abortBroadcast();
                    }
                }
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

                /**
                 * To re try boot connection only if previous connection is less
                 * than 28 minutes
                 */
                long lastConnection = System.currentTimeMillis() - RddPreferences.getLastConnectionTime(context);
                // 1,680,000 ms is 28 minutes. Example: a last connection 600,000 ms before boot is
                // under the limit, so the retry alarm is set; one from an hour earlier is not
                // retried.
                if (lastConnection < 1680000L) {
                    Log2.d("Last connection less than 28 min when reboot completed, retry "
                            + " it. Set an 150 seconds Alarm to send a broadcast explicitly to this receiver again.");
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(context, RDDWAPMessageReceiver.class);
                    alarmIntent.setAction("com.cybemex.hss.myverizon.rdd.bootcompleted.connect");

                    int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag);
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 150000L,
                            pendingIntent);
                }
            } else if ("com.cybemex.hss.myverizon.rdd.bootcompleted.connect".equals(intent.getAction())) {
                Log2.d("Triggered the 150 seconds Alarm after boot completed.");

                // As we are going to start wakeup connection, so reset wake up pending flag to false
                try {
                    RddPreferences.setWakeUpPending(context, false);
                    RddPreferences.setBootRetryPending(context, false);
                    boolean deviceInfoChangedFlag = isDeviceInfoChanged(context);
                    if (deviceInfoChangedFlag) {
                        FileUtils.deleteRecursively(new File(context.getFilesDir(),
                                "downloadboosterevents"));
                        // Reset device info changed flag to false
                        RddPreferences.setDeviceInfoChangedFlag(context, false);

                        // Reset registration pending flag to false
                        RddPreferences.setRegistrationPending(context, false);
                    }
                } catch (Throwable tw) {
                    Log2.d("Excepiton : " + tw.getMessage());
                }

                Intent rddConnect = new Intent(context, RDDConnectionService.class);
                rddConnect.setAction("rdd.connect.connection");
                rddConnect.putExtra("tok", "REBOOT");
                rddConnect.putExtra("trigger", "REBOOT");
                context.startService(rddConnect);
            }
        } catch (Exception ex) {
            Log2.e("Exception: " + ex.getMessage());
        } finally {
            // If the wake lock is still held, release it now to allow the device
            // to go to sleep again.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
