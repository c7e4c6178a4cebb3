package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Which calling packages the login engine trusts: those that the AVS allow-list sync recorded
 * with their allowed APIs (AVSContentProvider's "apis" store, keyed by package), and those whose
 * permission request the user granted in PermissionsActivity.
 */
public abstract class PackageTrustChecker {

    public static final String PREFS = "lc_trusted_packages";

    public static boolean isTrustedPackage(Context context, String packageName, Config.EntryPoint entryPoint) {
        if (ByteUtils.isNullOrEmpty(packageName)) {
            return false;
        }
        String apis = context.getSharedPreferences("apis", Context.MODE_PRIVATE).getString(packageName, "");
        if (!apis.isEmpty() && !apis.equals("[]")) {
            return true;
        }
        Set<String> marked = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet("packages", null);
        return marked != null && marked.contains(packageName);
    }

    /** Trusts the package that started the activity (known when it was started for a result). */
    public static void markTrusted(Activity activity) {
        String caller = activity.getCallingPackage();
        if (caller == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> marked = new HashSet<>(prefs.getStringSet("packages", new HashSet<>()));
        marked.add(caller);
        prefs.edit().putStringSet("packages", marked).apply();
    }
}
