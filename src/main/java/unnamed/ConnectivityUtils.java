package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, SIM and network facts read from the platform: build values, the identifiers of the
 * default SIM or of a given one (IMEI, MEID, IMSI, ICCID, MDN), the connection state and the
 * feature-phone check. A null or empty identifier means the device would not give it (no SIM, no
 * permission).
 */
public abstract class ConnectivityUtils {

    // ---- permissions

    public static boolean canReadSubscriptions(Context context) {
        return DeviceUtils.isReadPhoneStatePermissionGranted(context);
    }

    public static boolean canReadSubscriptionsFallback(Context context) {
        return DeviceUtils.isReadPrivilegedPhoneStatePermissionGranted(context);
    }

    /** READ_PHONE_STATE or READ_PRIVILEGED_PHONE_STATE. */
    public static boolean hasPhoneStatePermission(Context context) {
        return canReadSubscriptions(context) || canReadSubscriptionsFallback(context);
    }

    /** The MDN is read with the phone-state permission (see CarrierSimHelper.resolveMdn). */
    public static boolean canReadTelephonyMdn(Context context) {
        return hasPhoneStatePermission(context);
    }

    /** The outgoing-call permission is asked for only once phone-state access is granted. */
    public static boolean shouldRequestCallPermission(Context context) {
        return hasPhoneStatePermission(context);
    }

    // ---- device identifiers; the (context, TelephonyManager) forms read the given SIM

    public static String getImei(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        return getImei(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    public static String getDeviceImei(Context context) {
        return getImei(context);
    }

    public static String getImeiForSim(Context context, TelephonyManager telephonyManager) {
        return getImei(context, telephonyManager);
    }

    public static String getImeiForTelephony(Context context, TelephonyManager telephonyManager) {
        return getImei(context, telephonyManager);
    }

    public static String getMeidForSim(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getMeid();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMeid(Context context) {
        return getMeidForSim(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    /** The MEID on a CDMA phone, the IMEI otherwise. */
    public static String getDeviceId(Context context, TelephonyManager telephonyManager) {
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            return getMeidForSim(context, telephonyManager);
        }
        return getImei(context, telephonyManager);
    }

    public static String getDeviceId(Context context) {
        return getDeviceId(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    public static String getDeviceIdForSim(Context context, TelephonyManager telephonyManager) {
        return getDeviceId(context, telephonyManager);
    }

    public static String getImeiOrMeid(Context context) {
        return getDeviceId(context);
    }

    /** The id of the pre-IMEI/MEID API, TelephonyManager.getDeviceId. */
    @SuppressWarnings("deprecation")
    public static String getLegacyDeviceIdForSim(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getLegacyDeviceId(Context context) {
        return getLegacyDeviceIdForSim(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    // ---- SIM identifiers

    public static String getImsi(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        return getImsi(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    public static String getImsiForSim(Context context, TelephonyManager telephonyManager) {
        return getImsi(context, telephonyManager);
    }

    public static String getSubscriberId(Context context) {
        return getImsi(context);
    }

    public static String getSubscriberIdForSim(Context context, TelephonyManager telephonyManager) {
        return getImsi(context, telephonyManager);
    }

    public static String getIccidForSim(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getIccid(Context context) {
        return getIccidForSim(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    // ---- MDN (CarrierSimHelper resolves it; "" when it cannot be read)

    public static String getMdn(Context context) {
        return CarrierSimHelper.getMdn(context);
    }

    /** A null telephonyManager lets CarrierSimHelper pick the carrier SIM itself. */
    public static String getMdnForSim(Context context, TelephonyManager telephonyManager) {
        return CarrierSimHelper.INSTANCE.resolveMdn(context, telephonyManager);
    }

    public static String getMdn(Context context, TelephonyManager telephonyManager) {
        return getMdnForSim(context, telephonyManager);
    }

    public static String getPhoneNumber(Context context, TelephonyManager telephonyManager) {
        return getMdnForSim(context, telephonyManager);
    }

    public static String getMdnFromSim(Context context) {
        return getMdn(context);
    }

    public static String getDefaultPhoneNumber(Context context) {
        return getMdn(context);
    }

    public static String getMdnForSubId(Context context, int subId) {
        return getMdnForSim(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).createForSubscriptionId(subId));
    }

    /** The MDN stored when it could not be read from the device. */
    public static String getSavedMdn(Context context) {
        return DeviceUtils.getTempMdn(context);
    }

    /** MDN to subscription id, for the active subscriptions whose MDN can be read. */
    public static Map<String, Integer> getMdnSubscriptionIds(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptions = null;
        try {
            subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            // no phone-state permission: no subscriptions to list
        }
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                String mdn = getMdnForSubId(context, subscription.getSubscriptionId());
                if (!TextUtils.isEmpty(mdn)) {
                    ids.put(mdn, subscription.getSubscriptionId());
                }
            }
        }
        return ids;
    }

    /** One TelephonyManager per active subscription. */
    public static List<TelephonyManager> getTelephonyManagers(Context context) {
        List<TelephonyManager> managers = new ArrayList<TelephonyManager>();
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptions = null;
        try {
            subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            // no phone-state permission: no subscriptions to list
        }
        if (subscriptions != null) {
            TelephonyManager telephonyManager = CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context);
            for (SubscriptionInfo subscription : subscriptions) {
                managers.add(telephonyManager.createForSubscriptionId(subscription.getSubscriptionId()));
            }
        }
        return managers;
    }

    /** Two SIM slots (VzwAvsPermissionChecker.isDualSim). */
    public static boolean isMultiSim(Context context) {
        return new VzwAvsPermissionChecker(context).isDualSim(context);
    }

    /** Several MDNs need the dual-SIM APIs (API 29 and later). */
    public static boolean isMultiMdnSupported() {
        return CarrierSimHelper.INSTANCE.isDualSimSupported();
    }

    /** Any SIM state but ABSENT (VzwAvsPermissionChecker.isSimAvailable). */
    public static boolean isSimCardPresent(Context context) {
        return new VzwAvsPermissionChecker(context).isSimAvailable(context);
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = DeviceUtils.getActiveNetwork(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean canConnect(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return DeviceUtils.isWifiConnected(context);
    }

    public static boolean isOnWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isOnCellular(Context context) {
        NetworkInfo networkInfo = DeviceUtils.getActiveNetwork(context);
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected();
    }

    public static boolean isRoaming(Context context) {
        return CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).isNetworkRoaming();
    }

    public static boolean isMobileDataEnabled(Context context) {
        try {
            return CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isCellularDataEnabled(Context context) {
        return isMobileDataEnabled(context);
    }

    /** The current network type is LTE. */
    public static boolean isLteActive(Context context) {
        return DeviceUtils.getNetworkType(context) == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /** LTE support as DeviceUtils resolves it (system features, known devices, forced-LTE app). */
    public static boolean isLteDevice(Context context) {
        return DeviceUtils.resolveLteSupport(context);
    }

    /** LTE or eHRPD hardware, from the same check. */
    public static boolean isLteCapable(Context context) {
        DeviceUtils.resolveLteSupport(context);
        return DeviceUtils.hardwareLteSupported;
    }

    // ---- SMS

    /** An SMS-capable device needs RECEIVE_SMS. */
    public static boolean requiresSmsPermission(Context context) {
        return CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).isSmsCapable();
    }

    /** SMS is optional on a device without telephony. */
    public static boolean isSmsOptional(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // ---- build and app

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceMake() {
        return getManufacturer();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /** The name the user gave the device; null when none is set. */
    public static String getDeviceName(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The radio type of the phone: GSM, CDMA, SIP or NONE. */
    public static String getDeviceType(Context context) {
        switch (CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context).getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    /** versionName of the package; "N/A" when it is not installed. */
    public static String getAppVersion(Context context, String packageName) {
        return DeviceUtils.getVersionName(context, packageName);
    }

    /** versionName of this app, which holds the given class. */
    public static String getAppVersion(Context context, Class<?> cls) {
        return getAppVersion(context, context.getPackageName());
    }

    /** A random id made on first use and kept in preferences. */
    public static String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ConnectivityUtils", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    // ---- feature phone and services

    /** The vzw.sys.basicphone property (AvsSync.isFeaturePhone). */
    public static boolean isFeaturePhone(Context context) {
        boolean CustomizationFeaturePhone = false;
        try {
            Class S = Class.forName("android.os.SystemProperties");
            Method mth = S.getMethod("get",String.class, String.class);
            String str = (String)mth.invoke(null, "vzw.sys.basicphone", "false");
            CustomizationFeaturePhone = "true".equalsIgnoreCase(str);
        } catch (Exception e) {
        }
        VzwLogger.debug("is Feature Phone: " + CustomizationFeaturePhone);
        return CustomizationFeaturePhone;
    }

    public static boolean isBasicFeaturePhone(Context context) {
        return isFeaturePhone(context);
    }

    /** Receivers do no work on a feature phone, as the other MVS receivers check inline. */
    public static boolean shouldSkipReceiver(Context context) {
        return isFeaturePhone(context);
    }

    public static boolean isServiceBlocked(Context context) {
        return isFeaturePhone(context);
    }

    /** The SSO token comes from the login engine (SsoTokenTask binds it): its service must resolve. */
    public static boolean isSilentSsoAvailable(Context context) {
        return context.getPackageManager().resolveService(new Intent().setClassName(context, "com.pelvatix.loginenginesvc.LoginEngineService"), 0) != null;
    }

    /** From Android 10 (Q) the consent screen waits for the remote session to be active. */
    public static boolean isSessionCheckEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
