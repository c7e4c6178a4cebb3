/*
 * Stores the FIDO agent's registration and authentication server URLs and an override flag in one
 * private preferences file, and reads them back as a ServerUrls value. setServerUrls writes all
 * three keys together, and restoreDefaults clears the file, after which load yields null URLs and
 * overridable false. getVersionInfo separately reports the agent's package, its version name and
 * code, and a fixed library tag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The FIDO agent's server targets (reg / auth URLs), kept in SharedPreferences. A null URL means the
 * built-in default (FidoAgentApiIntentActivity.createAppSdkConfig); overridable lets a request's own
 * regServerURL / authServerURL win.
 */
public class AgentConfig {
    public static final String PREFS = "VzFidoAgentConfig";
    public static final String KEY_REG_URL = "regUrl";
    public static final String KEY_AUTH_URL = "authUrl";
    public static final String KEY_OVERRIDABLE = "overrideClient";

    public static class ServerUrls {
        public final String regUrl;
        public final String authUrl;
        public final boolean overridable;

        public ServerUrls(String regUrl, String authUrl, boolean overridable) {
            this.regUrl = regUrl;
            this.authUrl = authUrl;
            this.overridable = overridable;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any passed context, whether activity or
        // service, reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setServerUrls(Context context, String regUrl, String authUrl, boolean overridable) {
        // commit writes synchronously, so a load right after sees the new values; a null URL acts
        // as removing that key, which load reads back as null.
        prefs(context).edit()
                .putString(KEY_REG_URL, regUrl)
                .putString(KEY_AUTH_URL, authUrl)
                .putBoolean(KEY_OVERRIDABLE, overridable)
                .commit();
    }

    public static void restoreDefaults(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static ServerUrls load(Context context) {
        SharedPreferences prefs = prefs(context);
        return new ServerUrls(prefs.getString(KEY_REG_URL, null), prefs.getString(KEY_AUTH_URL, null),
                prefs.getBoolean(KEY_OVERRIDABLE, false));
    }

    /** The agent's version: the app's version name and code, and the FIDO library's tag. */
    public static com.dorrotro.android.client.fidoagentapi.VersionInfo getVersionInfo(Context context) {
        com.dorrotro.android.client.fidoagentapi.VersionInfo info = new com.dorrotro.android.client.fidoagentapi.VersionInfo();
        info.packageName = context.getPackageName();
        info.libVersion = "9.2.0.0/45";
        try {
            android.content.pm.PackageInfo pkg = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.agentVersion = pkg.versionName;
            info.versionCode = pkg.getLongVersionCode();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            info.agentVersion = "";
        }
        return info;
    }
}
