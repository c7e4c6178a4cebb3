/*
 * Reports whether the app holds install permission: one manufacturer, matched case-insensitively,
 * needs INSTALL_SELF_UPDATES and others need INSTALL_PACKAGES; 0 means granted.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class InstallPermissionChecker {
    public static boolean hasInstallPermission(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            return context.checkSelfPermission("android.permission.INSTALL_SELF_UPDATES") == 0;
        }
        return context.checkSelfPermission("android.permission.INSTALL_PACKAGES") == 0;
    }
}
