/*
 * Keeps the app's settings and small persisted state in one private SharedPreferences file, and
 * classifies entry points by what each one needs. Every setter takes a fresh editor from editor(),
 * writes or removes one key, and hands the editor to applyEditor, which queues the write with
 * apply(). Four settings (5G experience enabled, EDS IP preference, MEC environment and SPC
 * environment) are also cached in static fields. The getter loads each field from preferences on
 * first use and the matching setter updates both, so once a field is set, changes made to the file
 * by other means are not seen. The EntryPoint classifiers hold no state.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "SwitchIntDef", "WeakerAccess", "StringSplitter"})
public abstract class Config {
    /** MVSI answers on-demand requests with generated samples (FakeODRHandlerWorker) instead of measured ones. */
    public static boolean USE_FAKE_ODR_RESPONSE = false;


    // Synchronized on the Config class, so commits from these helpers are queued one at a time;
    // apply() updates the in-memory copy at once and writes to disk in the background, so no disk
    // failure reaches the caller.
    public static synchronized void applyEditor(SharedPreferences.Editor data) {
        data.apply();
    }

    public static void setFiveGExperienceEnabled(Context context, boolean mode) {
        SharedPreferences.Editor editor = editor(context);
        editor.putBoolean("5g_experience_enabled", mode);
        applyEditor(editor);
        fiveGExperienceEnabled = mode;
    }

    // Null removes the key; getFiveGInitTime returns null for a missing key and for any stored
    // value of zero or below, so storing 0 reads back as null.
    public static void setFiveGInitTime(Context context, Long time) {
        SharedPreferences.Editor editor = editor(context);
        if (time == null) {
            editor.remove("5g_experience_init_time");
        } else {
            editor.putLong("5g_experience_init_time", time);
        }
        applyEditor(editor);
    }

    // Each extRef gets its own key from planKey, for example 7 gives 5g_experience-plan-7; a null
    // plan removes that key, and getPlans finds stored plans by matching this key form.
    public static void setPlan(Context context, int extRef, String plan) {
        SharedPreferences.Editor editor = editor(context);
        String planKey = planKey(extRef);
        if (plan == null) {
            editor.remove(planKey);
        } else {
            editor.putString(planKey, plan);
        }
        applyEditor(editor);
    }

    // UNKNOWN is never stored: it removes the key, and getFiveGState reports UNKNOWN for a missing
    // key, so writing and reading agree.
    public static void setFiveGState(Context context, SimState state) {
        SharedPreferences.Editor editor = editor(context);
        if (state == SimState.UNKNOWN) {
            editor.remove("5g_experience_state");
        } else {
            editor.putString("5g_experience_state", state.toString());
        }
        applyEditor(editor);
    }

    public static void setUserOptOut(Context context, int extRef, boolean mode) {
        SharedPreferences.Editor editor = editor(context);
        editor.putBoolean(optOutKey(extRef), mode);
        applyEditor(editor);
    }

    public static void setInitShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = editor(context);
        editor.putBoolean("init_shown", shown);
        applyEditor(editor);
    }

    // The state is stored as JSON text under objectKey(subscriberId); a null object, or one whose
    // text is empty, removes the entry instead. A null or empty subscriberId is rejected before
    // any write.
    public static void setObjectState(Context context, JSONObject objectState, String subscriberId) {
        if (ByteUtils.isNullOrEmpty(subscriberId)) {
            throw new IllegalArgumentException("objectKey cannot be null or empty");
        }
        String encoded = null;
        if (objectState != null) {
            encoded = objectState.toString();
        }
        SharedPreferences.Editor editor = editor(context);
        if (ByteUtils.isNullOrEmpty(encoded)) {
            editor.remove(objectKey(subscriberId));
        } else {
            editor.putString(objectKey(subscriberId), encoded);
        }
        applyEditor(editor);
    }

    // -1 is the no-alarm marker: it removes the key, and getKeyRenewalAlarm returns -1 for a
    // missing key, so every other value round-trips unchanged.
    public static void setKeyRenewalAlarm(Context context, long alarm) {
        SharedPreferences.Editor editor = editor(context);
        if (alarm == -1L) {
            editor.remove("key_renewal_alarm");
        } else {
            editor.putLong("key_renewal_alarm", alarm);
        }
        applyEditor(editor);
    }

    // Stored by enum constant name so getEdsIpPreference can rebuild it with valueOf; null is
    // rejected before anything is written.
    public static void setEdsIpPreference(Context context, EdgeDiscovery.IpPreference mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        } else {
            SharedPreferences.Editor editor = editor(context);
            editor.putString("mec_eds_ip_pref", mode.toString());
            applyEditor(editor);
            ipPreference = mode;
        }
    }

    // Null or empty input throws before anything is written; the value is lower-cased with the
    // English locale before storing, so its case does not depend on the device locale.
    public static void setMecEnvironment(Context context, String env) {
        if (ByteUtils.isNullOrEmpty(env)) {
            throw new IllegalArgumentException("environment cannot be null/empty");
        } else {
            SharedPreferences.Editor editor = editor(context);
            editor.putString("mec_environment", env.toLowerCase(Locale.ENGLISH));
            applyEditor(editor);
            mecEnvironment = env;
        }
    }

    // Same rules as setMecEnvironment, under its own key.
    public static void setSpcEnvironment(Context context, String env) {
        if (ByteUtils.isNullOrEmpty(env)) {
            throw new IllegalArgumentException("environment cannot be null/empty");
        } else {
            SharedPreferences.Editor editor = editor(context);
            editor.putString("spc_environment", env.toLowerCase(Locale.ENGLISH));
            applyEditor(editor);
            spcEnvironment = env;
        }
    }

    // getActiveIntents returns null when nothing was ever stored here.
    public static void setActiveIntents(Context context, Set<String> intents) {
        SharedPreferences.Editor editor = editor(context);
        editor.putStringSet("active_intents", intents);
        applyEditor(editor);
    }

    // Read from preferences only on the first call, defaulting to true when never set; later calls
    // return the cached Boolean, which setFiveGExperienceEnabled keeps current.
    public static boolean isFiveGExperienceEnabled(Context context) {
        if (fiveGExperienceEnabled == null) {
            fiveGExperienceEnabled = preferences(context).getBoolean("5g_experience_enabled", true);
        }
        return fiveGExperienceEnabled;
    }

    public static Long getFiveGInitTime(Context context) {
        long initTime = preferences(context).getLong("5g_experience_init_time", -1L);
        return initTime > 0L ? initTime : null;
    }

    public static String getPlan(Context context, int extRef) {
        return preferences(context).getString(planKey(extRef), null);
    }

    // Scans every preference key for the planKey form and maps the digits at its end to the plan
    // text; for example the key 5g_experience-plan-12 yields the entry 12. The pattern is compiled
    // on first use and reused after that.
    public static Map<Integer, String> getPlans(Context context) {
        if (planPattern == null) {
            planPattern = Pattern.compile("^5g_experience-plan-([0-9]+)$");
        }

        Map<Integer, String> result = new HashMap<>();
        SharedPreferences preferences = preferences(context);
        Map<String, ?> prefMap = preferences.getAll();
        if (prefMap == null) return result;
        Iterator keyIterator = prefMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Matcher matcher = planPattern.matcher(key);
            if (matcher.matches()) {
                // Digits that overflow int make parseInt throw, and a non-string value under a
                // matching key makes getString throw; either way that entry is skipped and the
                // scan goes on.
                try {
                    String extRef = matcher.group(1);
                    if (!ByteUtils.isNullOrEmpty(extRef)) {
                        result.put(Integer.parseInt(extRef), preferences.getString(key, null));
                    }
                } catch (RuntimeException e) {
                    // Ignore error
                }
            }
        }

        return result;
    }

    // A missing key means UNKNOWN.
    public static SimState getFiveGState(Context context) {
        String stateString = preferences(context).getString("5g_experience_state", null);
        if (stateString == null) {
            return SimState.UNKNOWN;
        } else {
            try {
                return SimState.valueOf(stateString);
            } catch (IllegalArgumentException e) {
                // A stored name that matches no constant is removed, so the next read takes the
                // missing-key path instead of failing again.
                setFiveGState(context, SimState.UNKNOWN);
                return SimState.UNKNOWN;
            }
        }
    }

    // The caller's optInMode is the answer when this extRef has no stored choice, so the default
    // depends on the call site.
    public static boolean isUserOptedOut(Context context, int extRef, boolean optInMode) {
        return preferences(context).getBoolean(optOutKey(extRef), optInMode);
    }

    // All keys in this class live in this one private file; editor() opens a new editor on it for
    // each write.
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lc_app_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor editor(Context context) {
        return preferences(context).edit();
    }

    // Builds the log tag list: log-d comes first only when debug logging is on, then the three
    // fixed tags, then any names from the comma-separated extra list.
    public static List<String> getTags() {
        List<String> debugDefault = new ArrayList();
        if (LcAppLogger.isDebugEnabled()) {
            debugDefault.add("log-d");
        }

        debugDefault.add("iden");
        debugDefault.add("eds");
        debugDefault.add("5g-exp");
        String addlTags = "";

        // The split allows spaces around commas; empty pieces, such as those from doubled commas,
        // are dropped below.
        String[] split = addlTags.split(" *, *");
        for (String tag : split) {
            if (tag != null && !tag.isEmpty()) {
                debugDefault.add(tag);
            }
        }

        return debugDefault;
    }

    public static boolean isInitShown(Context context) {
        return preferences(context).getBoolean("init_shown", false);
    }

    // Returns null for a missing entry, empty text, or text that is not a valid JSON object, so
    // callers cannot tell these cases apart; a null or empty subscriberId throws instead.
    public static JSONObject getObjectState(Context context, String subscriberId) {
        if (ByteUtils.isNullOrEmpty(subscriberId)) {
            throw new IllegalArgumentException("objectKey cannot be null or empty");
        } else {
            String encoded = preferences(context).getString(objectKey(subscriberId), null);
            if (ByteUtils.isNullOrEmpty(encoded)) {
                return null;
            } else {
                try {
                    JSONObject objectState = new JSONObject(encoded);
                    if (ByteUtils.isNullOrEmpty(objectState.toString())) {
                        return null;
                    } else {
                        return objectState;
                    }
                } catch (JSONException e) {
                    return null;
                }
            }
        }
    }

    public static long getKeyRenewalAlarm(Context context) {
        return preferences(context).getLong("key_renewal_alarm", -1L);
    }

    // Loaded once: a stored name that no longer parses is treated like a missing key and falls
    // back to PreferIPv6, and the cached result is reused afterwards.
    public static EdgeDiscovery.IpPreference getEdsIpPreference(Context context) {
        if (ipPreference == null) {
            String mode = preferences(context).getString("mec_eds_ip_pref", EdgeDiscovery.IpPreference.PreferIPv6.toString());

            try {
                ipPreference = EdgeDiscovery.IpPreference.valueOf(mode);
            } catch (RuntimeException e) {
                ipPreference = EdgeDiscovery.IpPreference.PreferIPv6;
            }

        }

        return ipPreference;
    }

    // Cached after the first read; production_internet when never set.
    public static String getMecEnvironment(Context context) {
        if (mecEnvironment == null) {
            mecEnvironment = preferences(context).getString("mec_environment",
                    "production_internet");
        }

        return mecEnvironment;
    }

    // Returns a persisted counter that starts at 1: the missing-key default Integer.MAX_VALUE maps
    // to 1, so the first call gives 1 and the next 2, and a stored MAX_VALUE wraps to 1 instead of
    // overflowing.
    public static int nextSequence(Context context) {
        int nextSequence = preferences(context).getInt("sequence", Integer.MAX_VALUE);
        if (nextSequence == Integer.MAX_VALUE) {
            nextSequence = 1;
        } else {
            ++nextSequence;
        }

        SharedPreferences.Editor editor = editor(context);
        editor.putInt("sequence", nextSequence);
        applyEditor(editor);
        return nextSequence;
    }

    public static String planKey(int extRef) {
        return String.format(Locale.ENGLISH, "5g_experience-plan-%d", extRef);
    }

    public static String optOutKey(int extRef) {
        return String.format(Locale.ENGLISH, "5g_experience-user-optout-%d", extRef);
    }

    /** Drops the stored object state of a subscriber; of every subscriber when null. */
    public static void clearState(Context context, String subscriberId) {
        SharedPreferences.Editor editor = editor(context);
        for (String key : preferences(context).getAll().keySet()) {
            // With a null id, the prefix objectKey("") matches every subscriber's state; otherwise
            // only the exact key matches. All removals go into one editor and are queued together.
            if (subscriberId == null ? key.startsWith(objectKey("")) : key.equals(objectKey(subscriberId))) {
                editor.remove(key);
            }
        }
        applyEditor(editor);
    }

    public static String objectKey(String subscriberId) {
        return "ObjectState_" + subscriberId;
    }

    // Cached after the first read; production when never set.
    public static String getSpcEnvironment(Context context) {
        if (spcEnvironment == null) {

            spcEnvironment = preferences(context).getString("spc_environment", "production");
        }

        return spcEnvironment;
    }

    public static Set<String> getActiveIntents(Context context) {
        return preferences(context).getStringSet("active_intents", null);
    }

    // Returns the versionName of this app's own package; an empty package name, a lookup failure
    // or a null PackageInfo each surface as IllegalStateException.
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        if (ByteUtils.isNullOrEmpty(packageName)) {
            throw new IllegalStateException("cannot determine our own package");
        } else {
            PackageInfo packageInfo;
            try {
                // the helper does not declare this checked exception
                if (false) {
                    throw (PackageManager.NameNotFoundException) null;
                }
                packageInfo = PackageManagerCompat.getPackageInfo(packageManager, packageName, 0L);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("cannot find packageInfo for our own package name " + packageName, e);
            }

            if (packageInfo == null) {
                throw new IllegalStateException("null packageInfo for our own package name " + packageName);
            } else {
                return packageInfo.versionName;
            }
        }
    }

    // The nine identity and 5G service or alarm entry points count as non-user operations; every
    // other constant falls to the default and counts as a user operation. A null entryPoint throws
    // NullPointerException at the switch.
    public static boolean isUserOperation(EntryPoint entryPoint) {
        switch (entryPoint) {
            case QUERY_IDEN:
            case QUERY_IDEN_SILENT:
            case SERVICE_GET_IDENTITY:
            case ALARM_5G_INIT:
            case ALARM_5G_REFRESH:
            case SERVICE_5G_GET5GSTATUS:
            case SERVICE_5G_GETOPTIN:
            case SERVICE_5G_SET5GSTATUS:
            case SERVICE_5G_SETOPTIN:
                return false;
            default:
                return true;
        }
    }

    // Only the three identity queries skip the session; needsCredentials lists the same three, so
    // keep both lists in step when changing either.
    public static boolean needsSession(EntryPoint entryPoint) {
        switch (entryPoint) {
            case QUERY_IDEN:
            case QUERY_IDEN_SILENT:
            case SERVICE_GET_IDENTITY:
                return false;
            default:
                return true;
        }
    }

    // Only the three silent variants run without user interaction.
    public static boolean needsUserInteraction(EntryPoint entryPoint) {
        switch (entryPoint) {
            case GET_TOKEN_SILENT:
            case GET_AUTHTOKEN_SILENT:
            case QUERY_IDEN_SILENT:
                return false;
            default:
                return true;
        }
    }

    public static boolean needsCredentials(EntryPoint entryPoint) {
        switch (entryPoint) {
            case QUERY_IDEN:
            case QUERY_IDEN_SILENT:
            case SERVICE_GET_IDENTITY:
                return false;
            default:
                return true;
        }
    }

    // Alarms, broadcasts, ENV_CONFIG, ESTABLISH_TOKEN, DELETE_TOKEN, SERVICE_DELETE_TOKEN,
    // VERSION_QUERY and SERVICE_VERSIONINFO fall to the default and return false.
    public static boolean isNetworkOperation(EntryPoint entryPoint) {
        switch (entryPoint) {
            case GET_TOKEN:
            case GET_AUTHTOKEN:
            case QUERY_IDEN:
            case QUERY_IDEN_SILENT:
            case SERVICE_GET_IDENTITY:
            case SERVICE_5G_GET5GSTATUS:
            case SERVICE_5G_GETOPTIN:
            case SERVICE_5G_SET5GSTATUS:
            case SERVICE_5G_SETOPTIN:
            case GET_TOKEN_SILENT:
            case GET_AUTHTOKEN_SILENT:
            case LOCAL_API:
            case SERVICE_MHS:
            case SERVICE_NS:
            case SERVICE_MEC_EDGEDISCOVERY:
            case SERVICE_GET_TOKEN:
            case SERVICE_5G_GETENABLED:
            case SERVICE_5G_SETENABLED:
            case UPDATE_5GEXP_PLANS:
                return true;
            default:
                return false;
        }
    }

    //CHECKSTYLE:OFF
    public enum SimState {
        /**
         * Stored by name through setFiveGState; UNKNOWN is never written, only reported when the
         * key is missing or unreadable.
         */
        INITIALIZED,
        CLEANUP_DONE,
        UNKNOWN
    }

    // Lazy caches for the getters above; null means not yet read, so setting one back to null
    // makes the next get reload it from preferences.
    public static String spcEnvironment = null;
    public static String mecEnvironment = null;
    public static EdgeDiscovery.IpPreference ipPreference = null;
    public static Pattern planPattern = null;
    public static Boolean fiveGExperienceEnabled = null;

    // The classifier methods above list constants explicitly, so a new constant takes each
    // method's default branch.
    public enum EntryPoint {
        GET_TOKEN,
        GET_TOKEN_SILENT,
        GET_AUTHTOKEN,
        GET_AUTHTOKEN_SILENT,
        QUERY_IDEN,
        QUERY_IDEN_SILENT,
        ENV_CONFIG,
        ESTABLISH_TOKEN,
        DELETE_TOKEN,
        VERSION_QUERY,
        LOCAL_API,
        UPDATE_5GEXP_PLANS,
        ALARM_5G_INIT,
        ALARM_5G_REFRESH,
        ALARM_TOKEN_RENEW,
        ALARM_TOKEN_REENCRYPT,
        BROADCAST_BOOT_COMPLETE,
        BROADCAST_SIM_STATE_CHANGE,
        BROADCAST_FCM_TRIGGER,
        SERVICE_MHS,
        SERVICE_NS,
        SERVICE_GET_TOKEN,
        SERVICE_GET_IDENTITY,
        SERVICE_DELETE_TOKEN,
        SERVICE_MEC_EDGEDISCOVERY,
        SERVICE_5G_GETENABLED,
        SERVICE_5G_SETENABLED,
        SERVICE_5G_GETOPTIN,
        SERVICE_5G_SETOPTIN,
        SERVICE_5G_GET5GSTATUS,
        SERVICE_5G_SET5GSTATUS,
        SERVICE_VERSIONINFO
    }

    //CHECKSTYLE:ON

}
