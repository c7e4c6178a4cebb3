package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version codes of installed packages.
 */
public abstract class PackageVersions {
    /** The installed version code of the package, or -1 when it is not installed. */
    public static int getInstalledVersion(Context context, String packageName) {
        try {
            return (int) context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
