package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.Set;

/**
 * The app's stored settings (5G-experience state and plans, opt-outs, tracking signatures) under
 * the names their callers use, kept by Config, whose EntryPoint and SimState it shares; and the
 * device's MDN, IMEI and feature-phone facts, read by ConnectivityUtils.
 */
public abstract class DeviceInfo extends Config {

    // ---- stored settings (Config)

    public static SharedPreferences getPreferences(Context context) {
        return preferences(context);
    }

    public static SharedPreferences.Editor editPreferences(Context context) {
        return editor(context);
    }

    public static void applyEdits(SharedPreferences.Editor editor) {
        applyEditor(editor);
    }

    public static boolean isFiveGEnabled(Context context) {
        return isFiveGExperienceEnabled(context);
    }

    public static void saveEnabledPreference(Context context, boolean enabled) {
        setFiveGExperienceEnabled(context, enabled);
    }

    /** Stores the user's 5G-experience opt-out for the subscription. */
    public static void setFlag(Context context, int subId, boolean optOut) {
        setUserOptOut(context, subId, optOut);
    }

    public static boolean isOptedOut(Context context, int subId, boolean defaultValue) {
        return isUserOptedOut(context, subId, defaultValue);
    }

    public static SimState getState(Context context) {
        return getFiveGState(context);
    }

    public static void setState(Context context, SimState state) {
        setFiveGState(context, state);
    }

    /** The plan-state JSON of the subscription, null when none is stored. */
    public static String loadStateJson(Context context, int subId) {
        return getPlan(context, subId);
    }

    /** A null json removes the stored state. */
    public static void saveStateJson(Context context, int subId, String json) {
        setPlan(context, subId, json);
    }

    public static Map<Integer, String> loadAllStateJson(Context context) {
        return getPlans(context);
    }

    public static Set<String> getTrackingSignatures(Context context) {
        return getActiveIntents(context);
    }

    public static void setTrackingSignatures(Context context, Set<String> signatures) {
        setActiveIntents(context, signatures);
    }

    /** A forbidden SIM clears the user data for requests that use the stored credentials. */
    public static boolean shouldClearUserData(EntryPoint requestType) {
        return needsCredentials(requestType);
    }

    // ---- device facts (ConnectivityUtils)

    public static boolean canReadMdn(Context context) {
        return ConnectivityUtils.canReadTelephonyMdn(context);
    }

    public static String getMdn(Context context) {
        return ConnectivityUtils.getMdn(context);
    }

    public static String getMdnForTelephonyManager(Context context, TelephonyManager telephonyManager) {
        return ConnectivityUtils.getMdnForSim(context, telephonyManager);
    }

    public static String getTempMdn(Context context) {
        return ConnectivityUtils.getSavedMdn(context);
    }

    public static String getImei(Context context) {
        return ConnectivityUtils.getImei(context);
    }

    public static boolean isFeaturePhone(Context context) {
        return ConnectivityUtils.isFeaturePhone(context);
    }
}
