package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvatix.mips.services.self.wificalling.dto.VolteCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.dto.WifiCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingNoSignalAlarmReceiver;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingNotificationService;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The app's Wi-Fi calling feature as PackageReceiver sets it after an upgrade: whether the carrier
 * offers Wi-Fi calling, and switching the feature's receivers on or off. Also the rest of the
 * feature that prompts the user to turn on Wi-Fi Calling or HD Voice (VoLTE): its job ids, its
 * no-signal alarm, its notification, the device and setting checks, and the record fields.
 * "Enabled" Wi-Fi calling / VoLTE means the carrier offers it; the user's own switches are the
 * platform settings wfc_ims_enabled and volte_vt_enabled.
 */
public abstract class WifiCallingSettings {
    private static final String[] RECEIVERS = {
            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver",
            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingCallStateReceiver",
    };

    /** The carrier config of the default subscription says Wi-Fi calling is available. */
    public static boolean isWifiCallingAvailable(Context context) {
        CarrierConfigManager manager = context.getSystemService(CarrierConfigManager.class);
        PersistableBundle config = manager == null ? null : manager.getConfig();
        return config != null && config.getBoolean(CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL);
    }

    /** The feature has turned its receivers off itself (disableReceiver), which an upgrade keeps. */
    public static boolean isOverridden(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), RECEIVERS[0]))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** The Wi-Fi calling receivers skip feature phones (ConnectivityUtils.shouldSkipReceiver). */
    public static boolean shouldEnable(Context context) {
        return !ConnectivityUtils.shouldSkipReceiver(context);
    }

    public static void enable(Context context) {
        setReceivers(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context) {
        setReceivers(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setReceivers(Context context, int state) {
        for (String receiver : RECEIVERS) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), receiver),
                    state, PackageManager.DONT_KILL_APP);
        }
    }

    public static final int JOB_ID = 8030;
    public static final int HD_SIGNAL_JOB_ID = 8031;
    public static final int WIFI_CHECK_JOB_ID = 8032;
    public static final int REPORT_JOB_ID = 8034;
    /** Request code of the no-signal alarm. */
    public static final int ALARM_ID = 8033;
    public static final String ALARM_ACTION = "com.pelvatix.mips.services.self.wificalling.nosignal.alarm";
    public static final String CHANNEL_ID = "WIFI_Calling";
    /** Fetched over Wi-Fi to tell that the internet is reachable; the prompt's own support page. */
    public static String reachabilityUrl = "https://www.carrier.example/support/wifi-calling-faqs/";

    // ---- feature state

    /** The carrier offers Wi-Fi calling or VoLTE on a phone with telephony. */
    public static boolean isFeatureEnabled(Context context) {
        return isDeviceSupported(context) && (isWifiCallingEnabled(context) || isVolteEnabled(context));
    }

    /** The carrier's config is known and offers neither (no config, e.g. no SIM: neither state). */
    public static boolean isFeatureDisabled(Context context) {
        PersistableBundle config = carrierConfig(context);
        return config != null && !config.isEmpty() && !isWifiCallingEnabled(context) && !isVolteEnabled(context);
    }

    /** Records go to the carrier's report server only for its subscribers. */
    public static boolean isUploadEnabled(Context context) {
        return SubscriberInfo.hasCarrierSim(context);
    }

    public static boolean isDeviceSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** The carrier offers VoLTE (HD Voice). */
    public static boolean isVolteEnabled(Context context) {
        PersistableBundle config = carrierConfig(context);
        return config != null && config.getBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL);
    }

    /** The carrier offers Wi-Fi calling. */
    public static boolean isWifiCallingEnabled(Context context) {
        return isWifiCallingAvailable(context);
    }

    /** Wi-Fi calling is offered and the user's switch is off. */
    public static boolean isWifiCallingEligible(Context context) {
        return isWifiCallingEnabled(context) && !userSetting(context, "wfc_ims_enabled");
    }

    /** HD Voice is offered and the user's switch is off. */
    public static boolean isHdCallingEligible(Context context) {
        return isVolteEnabled(context) && !userSetting(context, "volte_vt_enabled");
    }

    /** HD Voice comes first: while it is off the user is prompted for it, not for Wi-Fi calling. */
    public static boolean isHdCallingMode(Context context) {
        return isHdCallingEligible(context);
    }

    public static boolean isCallDropCheckEnabled(Context context) {
        return isWifiCallingEligible(context) || isHdCallingEligible(context);
    }

    /** The OEM's Wi-Fi calling state; 1 = Wi-Fi calling denied. */
    public static int getWsmState(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "wfc_wsm_state", 0);
    }

    private static boolean userSetting(Context context, String name) {
        return Settings.Global.getInt(context.getContentResolver(), name, 0) == 1;
    }

    private static PersistableBundle carrierConfig(Context context) {
        CarrierConfigManager manager = context.getSystemService(CarrierConfigManager.class);
        return manager == null ? null : manager.getConfig();
    }

    // ---- "do not show again"

    public static boolean isNotificationDisabled(Context context) {
        return PrefStore.getBoolean(context, "PREF_KEY_DO_NOT_SHOW_AGAIN");
    }

    public static boolean isSuppressed(Context context) {
        return isNotificationDisabled(context);
    }

    /** No more prompts: the alarm chain stops. */
    public static void suppressNotification(Context context) {
        PrefStore.putBoolean(context, "PREF_KEY_DO_NOT_SHOW_AGAIN", true);
        cancelAlarm(context);
    }

    public static void resetNotificationState(Context context) {
        PrefStore.putBoolean(context, "PREF_KEY_DO_NOT_SHOW_AGAIN", false);
        if (isFeatureEnabled(context) && !isAlarmSet(context, ALARM_ID)) {
            scheduleAlarm(context);
        }
    }

    /** Nothing is left to prompt for, or the user asked for no more prompts. */
    public static boolean shouldStopMonitoring(Context context) {
        return isSuppressed(context) || !isCallDropCheckEnabled(context);
    }

    public static void stopMonitoring(Context context) {
        cancelAlarm(context);
    }

    public static void disableReceiver(Context context, String className) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), className),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    // ---- the no-signal alarm

    private static PendingIntent alarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, SELFWifiCallingNoSignalAlarmReceiver.class).setAction(ALARM_ACTION);
        return PendingIntent.getBroadcast(context, ALARM_ID, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isAlarmSet(Context context, int alarmId) {
        return alarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void scheduleAlarm(Context context) {
        scheduleAlarm(context, 1);
    }

    /**
     * 0: check again soon (no signal seen, 15 minutes); 1: first check after boot or power
     * (an hour); 2: the recurring daily check. The time is kept as PREF_KEY_ALARM_SET_TIME.
     */
    public static void scheduleAlarm(Context context, int type) {
        long delay = type == 0 ? AlarmManager.INTERVAL_FIFTEEN_MINUTES
                : type == 1 ? AlarmManager.INTERVAL_HOUR : AlarmManager.INTERVAL_DAY;
        long time = System.currentTimeMillis() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        PrefStore.putLong(context, "PREF_KEY_ALARM_SET_TIME", time);
    }

    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /** The signal listeners' verdict: 0 = look again soon, 2 = nothing now, next daily check. */
    public static void setNotificationStatus(Context context, int status) {
        PrefStore.putLong(context, "PREF_KEY_NOTIFICATION_STATUS", status);
        scheduleAlarm(context, status);
    }

    // ---- phone, Wi-Fi and signal

    public static boolean isInCall(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()
                    != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        return ConnectivityUtils.isWifiConnected(context);
    }

    /** The reachability page answers (any status below 400) within five seconds. */
    public static boolean isUrlReachable(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reachabilityUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return connection.getResponseCode() < 400;
        } catch (Exception e) {
            AppLogger.log("isUrlReachable " + e.getMessage(), false);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** LTE RSRP in dBm; -140 (the weakest) when there is no LTE reading. */
    public static int getLteRsrp(Context context, SignalStrength signalStrength) {
        if (signalStrength != null) {
            List<CellSignalStrengthLte> lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
            for (CellSignalStrengthLte cell : lte) {
                if (cell.getRsrp() != Integer.MAX_VALUE) {
                    return cell.getRsrp();
                }
            }
        }
        return -140;
    }

    // ---- the prompts

    /** Prompts for Wi-Fi calling (SELFWifiCallingNotificationService posts it). */
    public static void showWifiCallingNotification(Context context, String type, String reason) {
        if (isSuppressed(context)) {
            return;
        }
        showNotification(context, "CALL_DROP".equalsIgnoreCase(type) ? "CALL_DROP" : "LO_SIGNAL", type, reason);
        saveShownRecord(context, "notificationShown", new WifiCallingAlertNotification(false, type, reason), null);
    }

    /** Prompts for HD Voice; at most once a day (PREF_KEY_VOLTE_NOT_SHOWN_TIME). */
    public static void showHdCallingNotification(Context context, String type, String reason) {
        if (isSuppressed(context)) {
            return;
        }
        PrefStore.putLong(context, "PREF_KEY_VOLTE_NOT_SHOWN_TIME", System.currentTimeMillis());
        showNotification(context, "VOLTE_NOTIFICATION", type, reason);
        saveShownRecord(context, "volteNotificationShown", null, new VolteCallingAlertNotification(false, type, reason));
    }

    /**
     * Keeps what was shown and when, turns the setting-change receiver back on so that it records
     * the user turning the feature on, and schedules the next daily check.
     */
    private static void showNotification(Context context, String action, String type, String reason) {
        PrefStore.putLong(context, "PREF_KEY_NOT_SHOWN_TIME", System.currentTimeMillis());
        PrefStore.putString(context, "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", type);
        PrefStore.putString(context, "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", reason);
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), RECEIVERS[0]),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        context.sendBroadcast(new Intent(context, SELFWifiCallingNotificationService.class).setAction(action));
        scheduleAlarm(context, 2);
    }

    private static void saveShownRecord(Context context, String reason, WifiCallingAlertNotification wifi,
                                        VolteCallingAlertNotification volte) {
        WiFiCallingNotificationDTO record = new WiFiCallingNotificationDTO(getDeviceMake(), getDeviceModel(),
                getFirmwareVersion(), System.currentTimeMillis(), reason, ConnectivityUtils.getImei(context),
                SubscriberInfo.getMdn(context), getMvsVersion(context), DeviceInfoProvider.isPrepayDevice(context));
        record.setWifiNotification(wifi);
        record.setVolteNotification(volte);
        UploadRecordStore.getInstance().saveRecord(context, record);
    }

    public static void createNotificationChannel(NotificationManager manager) {
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Wi-Fi Calling",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * The settings screen ("package/activity") that turns the feature on for this model and OS
     * version, from the stored assistive JSON {"model_os": "package/activity"}; "" when not listed.
     */
    public static String getAssistiveJson(Context context, String model, String osVersion) {
        String json = PrefStore.getString(context, "PREF_KEY_ASSISTIVE_JSON");
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(model + "_" + osVersion, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static void openAssistiveSetting(Context context, String component) {
        context.startActivity(new Intent(Intent.ACTION_MAIN)
                .setComponent(ComponentName.unflattenFromString(component))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- record fields

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** This app's version. */
    public static String getMvsVersion(Context context) {
        return ConnectivityUtils.getAppVersion(context, context.getPackageName());
    }
}
