package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * The login client's view of this app's phone rights: carrier privileges on the SIM and the
 * runtime phone permissions an operation needs (PhonePermissions does the checks).
 */
public abstract class CarrierPrivileges {

    public static volatile Boolean cachedPrivileges = null;
    /** Permissions that the user was asked for at least once. */
    public static final Set<String> askedPermissions = new HashSet<>();

    /** Reads the SIM's carrier privileges again. */
    public static void refresh(Context context) {
        cachedPrivileges = PhonePermissions.hasCarrierPrivileges(context, -1);
    }

    public static boolean hasPrivileges(Context context) {
        if (cachedPrivileges == null) {
            refresh(context);
        }
        return cachedPrivileges;
    }

    public static boolean hasCarrierPrivileges(Context context, Integer subscriptionId) {
        return PhonePermissions.hasCarrierPrivileges(context, subscriptionId == null ? -1 : subscriptionId);
    }

    /** Whether the package holds carrier privileges on the default SIM; known for this app only. */
    public static boolean hasCarrierPrivileges(Context context, String packageName) {
        if (packageName == null || !packageName.equals(context.getPackageName())) {
            return false;
        }
        return hasPrivileges(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return PhonePermissions.hasPermission(context, permission);
    }

    /** The phone permissions the operation type still needs (the operation type is a subscription id, -1 for the default). */
    public static PhonePermissions.PermissionResult getState(Context context, int operationType) {
        return PhonePermissions.getRequiredPermissions(context, operationType);
    }

    /** Asked before and the system no longer shows the request (the user chose "don't ask again"). */
    public static boolean isPermanentlyDenied(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (askedPermissions.contains(permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        synchronized (askedPermissions) {
            for (String permission : permissions) {
                askedPermissions.add(permission);
            }
        }
        return false;
    }

}
