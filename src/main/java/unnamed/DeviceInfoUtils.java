package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Device facts for the remote device diagnostics (RDD) part: the carrier SIM (CarrierSimHelper),
 * the RDD components of this app, battery optimization, versions and what registration sends.
 * Several names are kept for one question, as the callers use them.
 */
public abstract class DeviceInfoUtils {
    /** Packages of the carrier's own app (MVM); when it carries RDD itself, this app's RDD stays off. */
    public static final String MVM_PACKAGE = "com.cybemex.hss.myverizon";
    static final String RDD_PREFIX = "com.cybemex.hss.myverizon.rdd.";

    // ---- carrier SIM and telephony managers

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The carrier SIM's manager, null when no carrier SIM can be read. */
    public static TelephonyManager getVerizonTelephonyManager(Context context) {
        return CarrierSimHelper.INSTANCE.getCarrierSimManager(context);
    }

    public static TelephonyManager getCarrierTelephonyManager(Context context) {
        return getVerizonTelephonyManager(context);
    }

    public static TelephonyManager getSimTelephonyManager(Context context) {
        return getVerizonTelephonyManager(context);
    }

    /** One manager per active subscription, in slot order. */
    public static ArrayList<TelephonyManager> getTelephonyManagers(Context context) {
        return new ArrayList<TelephonyManager>(ConnectivityUtils.getTelephonyManagers(context));
    }

    /** The manager of the other SIM than the carrier's, or null. */
    public static TelephonyManager getSecondaryTelephonyManager(Context context) {
        TelephonyManager carrier = getVerizonTelephonyManager(context);
        for (TelephonyManager manager : getTelephonyManagers(context)) {
            if (carrier == null || manager.getSubscriptionId() != carrier.getSubscriptionId()) {
                return manager;
            }
        }
        return null;
    }

    public static boolean hasSecondSim(Context context) {
        return getTelephonyManagers(context).size() >= 2;
    }

    public static boolean isMultiSim(Context context) {
        return ConnectivityUtils.isMultiSim(context);
    }

    public static boolean isMultiSimDevice(Context context) {
        return isMultiSim(context);
    }

    public static boolean isDualSim(Context context) {
        return isMultiSim(context);
    }

    /** Two SIMs active at once (dual SIM dual standby). */
    public static boolean isDsdsScenario(Context context) {
        return isMultiSim(context) && CarrierSimHelper.INSTANCE.hasMultipleActiveSims(context);
    }

    public static int getDefaultSubId(Context context) {
        return SubscriptionManager.getDefaultSubscriptionId();
    }

    /** The carrier SIM's subscription, else the default one. */
    public static int getActiveSubId(Context context) {
        TelephonyManager carrier = getVerizonTelephonyManager(context);
        return carrier != null ? carrier.getSubscriptionId() : getDefaultSubId(context);
    }

    /** "MDN:<mdn>" of the given (other) SIM, "NA" when there is none or it can't be read. */
    public static Object getAltMdnInfo(Context context, TelephonyManager manager, boolean dualSim) {
        if (manager == null) {
            return "NA";
        }
        String mdn = ConnectivityUtils.getMdnForSim(context, manager);
        if (mdn == null || mdn.isEmpty()) {
            return "NA";
        }
        return (dualSim ? "DSDS " : "") + "MDN:" + mdn;
    }

    public static boolean isCarrierSim(Context context, int subId) {
        return CarrierSimHelper.INSTANCE.isCarrierSim(context, getTelephonyManager(context).createForSubscriptionId(subId));
    }

    /** A carrier SIM is in the device (or, with no SIM readable, the carrier's network operator). */
    public static boolean isVerizonDevice(Context context) {
        if (getVerizonTelephonyManager(context) != null) {
            return true;
        }
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null && CarrierSimHelper.INSTANCE.isCarrierMccmnc(manager.getNetworkOperator());
    }

    public static boolean isVerizonDeviceOrSim(Context context) {
        return isVerizonDevice(context);
    }

    public static boolean isCarrierDeviceOrSim(Context context) {
        return isVerizonDevice(context);
    }

    public static boolean isGsmDevice(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }

    public static boolean isCdmaDevice(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    public static boolean isLteDevice(Context context) {
        return ConnectivityUtils.isLteDevice(context);
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** The preferred network mode of the radio, -1 when unknown. */
    public static int getNetworkMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode", -1);
    }

    // ---- registration state of the device

    /** Bits of what changed since the last registration: 1 MDN, 2 IMEI/MEID, 4 OS, 8 app version. */
    public static int getDeviceInfoChangeCode(Context context) {
        android.content.SharedPreferences prefs = RddPreferences.prefs(context);
        int code = 0;
        String mdn = ConnectivityUtils.getMdn(context);
        if (mdn != null && !mdn.equals(prefs.getString("mdn", null))) {
            code |= 1;
        }
        String deviceId = ConnectivityUtils.getImeiOrMeid(context);
        if (deviceId != null && !deviceId.equals(prefs.getString("lastImei", null))) {
            code |= 2;
        }
        if (!(ConnectivityUtils.getOsRelease() + ":" + Build.FINGERPRINT).equals(prefs.getString("osVersion", null))) {
            code |= 4;
        }
        if (!getAppVersionCode(context).equals(prefs.getString("appVersionCode", null))) {
            code |= 8;
        }
        return code;
    }

    /** No device information was saved yet (never registered), so there is nothing to compare. */
    public static boolean isDeviceInfoStale(Context context) {
        return RddPreferences.getStoredMdn(context) == null;
    }

    /** The force-enable setting: 1 RDD disabled, 0 enabled, -1 unset. */
    public static int getDisableValue(Context context) {
        return RddPreferences.prefs(context).getInt("disableValue", -1);
    }

    /** When the force-enable setting last changed, -1 when never. */
    public static long getLastUpdatedTime(Context context) {
        return RddPreferences.prefs(context).getLong("disableUpdatedTime", -1L);
    }

    public static boolean isMiscTaskEnabled(Context context) {
        return !BoosterUtils.isEnabled();
    }

    /** The live session runs without a foreground notification only where the system allows it (before O). */
    public static boolean isForegroundDisabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    // ---- versions and features

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    /** "<name>_<code>", as the servers log it. */
    public static String getAppVersion(Context context) {
        return getAppVersionName(context) + "_" + getAppVersionCode(context);
    }

    /** The version of this services app (MVS) itself. */
    public static String getMvsVersion(Context context) {
        return getAppVersionName(context);
    }

    public static int getMvmVersionCode(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(MVM_PACKAGE, 0).getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSoftwareVersion() {
        return Build.DISPLAY;
    }

    /** Comma list of the radio and sensor features the device has. */
    public static String getFeatures(Context context) {
        PackageManager pm = context.getPackageManager();
        String[][] features = {
                {PackageManager.FEATURE_TELEPHONY_GSM, "GSM"}, {PackageManager.FEATURE_TELEPHONY_CDMA, "CDMA"},
                {PackageManager.FEATURE_WIFI, "WIFI"}, {PackageManager.FEATURE_LOCATION_GPS, "GPS"},
                {PackageManager.FEATURE_BLUETOOTH, "BT"}, {PackageManager.FEATURE_NFC, "NFC"}};
        StringBuilder list = new StringBuilder();
        for (String[] feature : features) {
            if (pm.hasSystemFeature(feature[0])) {
                list.append(list.length() > 0 ? "," : "").append(feature[1]);
            }
        }
        return list.toString();
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    // ---- permissions and battery

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** The app is under battery optimization (not Doze-whitelisted), so background work goes through jobs. */
    public static boolean isBatteryOptimizationEnabled(Context context) {
        return !isIgnoringBatteryOptimizations(context);
    }

    public static boolean isBatteryOptimizationOn(Context context) {
        return isBatteryOptimizationEnabled(context);
    }

    public static boolean isDozeWhitelisted(Context context) {
        return isIgnoringBatteryOptimizations(context);
    }

    // ---- the carrier's own app (MVM)

    public static boolean isMvmApp(Context context) {
        return MVM_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isMvm(Context context) {
        return isMvmApp(context);
    }

    public static boolean isMvmInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MVM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- components

    public static void enableComponent(Context context, ComponentName component, String tag) {
        setComponentState(context, component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, tag);
    }

    public static void disableComponent(Context context, ComponentName component, String tag) {
        setComponentState(context, component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, tag);
    }

    /** Disables "com.cybemex.hss.myverizon" + suffix of this app. */
    public static void disableComponentByName(Context context, PackageManager pm, String suffix) {
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), MVM_PACKAGE + suffix),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    static void setComponentState(Context context, ComponentName component, int state, String tag) {
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(component) != state) {
            pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
            Log2.log(tag, "component " + component.getClassName() + " set to " + state);
        }
    }

    /** Disables every RDD receiver and service that the manifest declares; false if that fails. */
    public static boolean disableRddComponents(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.MATCH_DISABLED_COMPONENTS);
            List<ComponentInfo> components = new ArrayList<ComponentInfo>();
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    components.add(receiver);
                }
            }
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    components.add(service);
                }
            }
            for (ComponentInfo component : components) {
                if (component.name.startsWith(RDD_PREFIX)) {
                    pm.setComponentEnabledSetting(new ComponentName(context, component.name),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
            return true;
        } catch (Exception e) {
            Log2.error("disableRddComponents: " + e.getMessage());
            return false;
        }
    }

    public static boolean disableRddComponentsInMvm(Context context) {
        return disableRddComponents(context);
    }

    // ---- collection switches

    static final String[] GPS_COLLECTION = {
            RDD_PREFIX + "wifidata.receiver.RDDWifiStateReceiver",
            RDD_PREFIX + "wifidata.receiver.RDDWifiDataPluginReceiver"};
    static final String[] NETWORK_COLLECTION = {
            RDD_PREFIX + "labyrinth.LabyrinthConnectityChangeReceiver",
            RDD_PREFIX + "labyrinth.UploadReceiver"};
    static final String[] USAGE_COLLECTION = {
            RDD_PREFIX + "proactive.ProactivePluginReceiver",
            RDD_PREFIX + "proactive.ProactiveUnplugReceiver"};

    static void setCollection(Context context, String[] classNames, boolean on) {
        PackageManager pm = context.getPackageManager();
        for (String className : classNames) {
            ComponentName component = new ComponentName(context.getPackageName(), className);
            try {
                pm.setComponentEnabledSetting(component, on ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (IllegalArgumentException e) {
                // not declared in this build
            }
        }
        RddPreferences.putBoolean(context, "collection:" + classNames[0], on);
    }

    /** Whether a collection is on, as last switched (on by default). */
    public static boolean isCollectionOn(Context context, String[] classNames) {
        return RddPreferences.prefs(context).getBoolean("collection:" + classNames[0], true);
    }

    /** GPS (location) collection: the Wi-Fi data receivers. */
    public static void startGpsCollection(Context context) {
        setCollection(context, GPS_COLLECTION, true);
    }

    public static void stopGpsCollection(Context context) {
        setCollection(context, GPS_COLLECTION, false);
    }

    /** Network collection: the Labyrinth receivers. */
    public static void startNetworkCollection(Context context) {
        setCollection(context, NETWORK_COLLECTION, true);
    }

    public static void stopNetworkCollection(Context context) {
        setCollection(context, NETWORK_COLLECTION, false);
    }

    public static void handleLocationDisabled(Context context) {
        stopGpsCollection(context);
    }

    /** App-usage (battery) collection: the proactive receivers. */
    public static void disableUsageCollection(Context context) {
        setCollection(context, USAGE_COLLECTION, false);
    }
}
