package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Name and version of this app as its reports give them.
 */
public abstract class AppInfo {

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's label and version name, e.g. "My App 1.2.3"; only the label when the version
     * cannot be read.
     */
    public static String getAppNameVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String name = String.valueOf(context.getApplicationInfo().loadLabel(packageManager));
        try {
            String version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? name : name + " " + version;
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
    }
}
