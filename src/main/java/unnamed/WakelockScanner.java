/*
 * Lists the installed apps whose manifests request the WAKE_LOCK permission, one entry per app,
 * with system apps included only on request.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** The installed apps that may hold wake locks (they request WAKE_LOCK), as usage entries without a share yet. */
public class WakelockScanner {
    public final Context context;

    public WakelockScanner(Context context) {
        this.context = context;
    }

    public List<BatteryUsageEntry> scanWakelockApps(boolean includeSystemApps) {
        List<BatteryUsageEntry> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // An app without ApplicationInfo counts as non-system, so it is kept even when system
            // apps are excluded.
            boolean system = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // An app that requests no permissions has a null array and is skipped before the scan.
            if ((system && !includeSystemApps) || info.requestedPermissions == null) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (Manifest.permission.WAKE_LOCK.equals(permission)) {
                    // The label falls back to the package name when there is no ApplicationInfo to
                    // ask the PackageManager about.
                    CharSequence label = info.applicationInfo == null ? info.packageName : pm.getApplicationLabel(info.applicationInfo);
                    apps.add(new BatteryUsageEntry(0L, String.valueOf(label), info.packageName, info.versionName, "wakelock", 0));
                    // Stopping at the first match lists each app once.
                    break;
                }
            }
        }
        return apps;
    }
}
