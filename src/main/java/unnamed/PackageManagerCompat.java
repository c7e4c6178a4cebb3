package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

/** PackageManager look-ups with long flags, through the flag objects of API 33 where they exist. */
public abstract class PackageManagerCompat {

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, long flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        }
        return pm.getPackageInfo(packageName, (int) flags);
    }

    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, long flags) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags));
        }
        return pm.getApplicationInfo(packageName, (int) flags);
    }

    public static ProviderInfo resolveContentProvider(PackageManager pm, String authority, long flags) {
        return pm.resolveContentProvider(authority, (int) flags);
    }
}
