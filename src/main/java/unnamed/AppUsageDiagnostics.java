/*
 * Lists installed packages as JSON for diagnostics. collectApplicationInfo builds one object per
 * package from PackageManager, and collect wraps that array together with the caller's since
 * value.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The installed applications, for registration and the self-diagnostics service. */
public abstract class AppUsageDiagnostics {
    /** {"Since":..,"Apps":[...]} with the applications that collectApplicationInfo lists. */
    public static String collect(Context context, String since, boolean userAppsOnly) throws JSONException {
        JSONObject application = new JSONObject();
        application.put("Since", since);
        application.put("Apps", collectApplicationInfo(context, userAppsOnly));
        return application.toString();
    }

    /** One {package, name, versionName, versionCode, system} per installed package. */
    public static JSONArray collectApplicationInfo(Context context, boolean userAppsOnly) throws JSONException {
        PackageManager pm = context.getPackageManager();
        JSONArray apps = new JSONArray();
        // Flags 0 asks for basic package info only; each PackageInfo yields one entry unless the
        // filter below skips it.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // A package without applicationInfo counts as non-system, so userAppsOnly keeps it,
            // and it is named by its package name.
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (userAppsOnly && system) {
                continue;
            }
            JSONObject app = new JSONObject();
            app.put("package", info.packageName);
            app.put("name", info.applicationInfo != null ? String.valueOf(pm.getApplicationLabel(info.applicationInfo)) : info.packageName);
            // org.json drops the key when versionName is null.
            app.put("versionName", info.versionName);
            // getLongVersionCode combines the major and minor version codes into one long.
            app.put("versionCode", info.getLongVersionCode());
            app.put("system", system);
            apps.put(app);
        }
        return apps;
    }
}
