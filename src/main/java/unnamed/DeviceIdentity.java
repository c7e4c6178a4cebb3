/*
 * Keeps the device's custom URL, override-SPC flag and selected SmdpTarget in the private
 * "eps_prefs" SharedPreferences. After the first read, the flag and the target are cached in
 * static fields, and the setters update those caches, so later reads skip the preferences. The
 * setters store only non-default values and remove the key otherwise, so a missing key reads back
 * as the default. Every public method after the two preference helpers is synchronized on the
 * class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvatix.eps.util.EpsLog;

public abstract class DeviceIdentity {
    public static final SmdpTarget defaultTarget = SmdpTarget.MatchSpcTarget;
    /**
     * Null until isOverrideSpc first reads the preference or setOverrideSpc runs.
     */
    public static Boolean overrideSpcCache = null;
    public static SmdpTarget currentTarget = DeviceIdentity.defaultTarget;
    /**
     * False until getSmdpTarget or setSmdpTarget runs. While it is false, currentTarget holds the
     * default, not a stored value.
     */
    public static boolean targetResolved = false;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("eps_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return DeviceIdentity.getPrefs(context).edit();
    }

    public static synchronized String getCustomUrl(Context context) {
        return DeviceIdentity.getPrefs(context).getString("smdp_custom_url", (String)null);
    }

    public static synchronized boolean isOverrideSpc(Context context) {
        if (DeviceIdentity.overrideSpcCache == null) {
            DeviceIdentity.overrideSpcCache = DeviceIdentity.getPrefs(context).getBoolean("smdp_override_spc", false);
        }

        return DeviceIdentity.overrideSpcCache.booleanValue();
    }

    public static synchronized void setCustomUrl(Context context, String url) {
        SharedPreferences prefs = DeviceIdentity.getPrefs(context);
        SharedPreferences.Editor editor = DeviceIdentity.getEditor(context);
        if (url != null) {
            editor.putString("smdp_custom_url", url);
        }
        else if (prefs.contains("smdp_custom_url")) {
            editor.remove("smdp_custom_url");
        }

        DeviceIdentity.applyEditor(editor);
    }

    public static synchronized void setOverrideSpc(Context context, boolean overrideSpc) {
        SharedPreferences prefs = DeviceIdentity.getPrefs(context);
        SharedPreferences.Editor editor = DeviceIdentity.getEditor(context);
        // Only true is stored. false removes the key, and a missing key reads back as false.
        if (overrideSpc) {
            editor.putBoolean("smdp_override_spc", overrideSpc);
        }
        else if (prefs.contains("smdp_override_spc")) {
            editor.remove("smdp_override_spc");
        }

        DeviceIdentity.applyEditor(editor);
        DeviceIdentity.overrideSpcCache = Boolean.valueOf(overrideSpc);
    }

    public static synchronized void applyEditor(SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // reporting no result.
        editor.apply();
    }

    public static synchronized SmdpTarget getSmdpTarget(Context context) {
        SmdpTarget target;
        if (!DeviceIdentity.targetResolved) {
            String string = DeviceIdentity.getPrefs(context).getString("smdp_env", DeviceIdentity.defaultTarget.toString());
            try {
                // valueOf throws IllegalArgumentException when the stored name matches no
                // SmdpTarget constant. The default is then used and cached like any other value.
                target = SmdpTarget.valueOf(string);
            }
            catch (IllegalArgumentException e) {
                EpsLog.debugVerbose("EpsSettings", "getSmdpTarget - prefs contains unknown SMDP target '" + string + "'. using default " + DeviceIdentity.defaultTarget);
                target = DeviceIdentity.defaultTarget;
            }

            DeviceIdentity.currentTarget = target;
            DeviceIdentity.targetResolved = true;
        }
        else {
            target = DeviceIdentity.currentTarget;
        }

        return target;
    }

    public static synchronized void setSmdpTarget(Context context, SmdpTarget smdpTarget) {
        SharedPreferences prefs = DeviceIdentity.getPrefs(context);
        SharedPreferences.Editor editor = DeviceIdentity.getEditor(context);
        // The default target is never written, so setting MatchSpcTarget removes the key.
        if (smdpTarget != DeviceIdentity.defaultTarget) {
            editor.putString("smdp_env", smdpTarget.toString());
        }
        else if (prefs.contains("smdp_env")) {
            editor.remove("smdp_env");
        }

        DeviceIdentity.applyEditor(editor);
        DeviceIdentity.currentTarget = smdpTarget;
        DeviceIdentity.targetResolved = true;
    }

    public enum SmdpTarget {
        MatchSpcTarget, Production, Lab, Custom;

        public static SmdpTarget[] allTargets() {
            return new SmdpTarget[]{SmdpTarget.MatchSpcTarget, SmdpTarget.Production, SmdpTarget.Lab, SmdpTarget.Custom};
        }
    }
}
