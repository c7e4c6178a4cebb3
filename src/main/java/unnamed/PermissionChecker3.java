package unnamed;

import android.content.Context;

/**
 * Utility class for runtime permission testing.
 */
public abstract class PermissionChecker3 {
    /**
     * Indicates whether the specified app has a given permission and whether the app op that
     * corresponds to this permission is allowed.
     *
     * @param context   Context for accessing resources.
     * @param permission The permission to check.
     * @param pid        The process id for which to check.
     * @param uid        The uid for which to check.
     * @param packageName The package name for which to check. If null the
     *                   first package for the calling UID will be used.
     * @return 0 if granted, -1 if the permission is denied, or -2 if the app op is denied.
     */
    public static int checkPermission(Context context, String permission,
                                      int pid, int uid, String packageName) {
        // Any result other than -1 counts as granted.
        boolean permissionGranted =  (context.checkPermission(permission,pid, uid)
                != -1);
        if(!permissionGranted)
        {
            return -1;
        }
        String op = AppOpsUtils.permissionToOp(permission);
        // A permission with no matching app op is decided by the permission check alone.
        if ((op == null)) {
            return 0;
        } else {
            if (packageName == null) {
                // A null package name is resolved to the first package for the uid. A uid with no
                // packages is reported as denied (-1).
                String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages == null || packages.length <= 0) {
                    return -1;
                } else {
                    packageName = packages[0];
                }
            }
            // Checking another uid or another package notes a proxy op for that package. Checking
            // this app's own uid and package goes through checkOrNoteProxyOp with the uid.
            int mode = android.os.Process.myUid() != uid || !EqualsHelper.equal(context.getPackageName(), packageName) ? AppOpsUtils.noteProxyOpNoThrow(context, op, packageName) : AppOpsUtils.checkOrNoteProxyOp(context, uid, op, packageName);
            // Every mode other than 0 is reported as -2.
            return mode != 0 ? -2 : 0;
        }
    }
    /**
     * Checks whether this app is granted self permission and whether the
     * corresponding app op is allowed.
     *
     * @param context Context for accessing resources.
     * @param permission The permission to check.
     *
     * @return 0 if granted, -1 if the permission is denied, or -2 if the app op is denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        // Passes this process's own pid, uid and package, so checkPermission takes the self
        // branch.
        return checkPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
