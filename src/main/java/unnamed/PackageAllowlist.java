package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** helper methods for validating packages */
public abstract class PackageAllowlist {
    /**
     * Package names treated as carrier apps; the list holds "com.vzbusiness" twice, which the set
     * built from it collapses to one entry.
     */
    public static final String[] CARRIER_PACKAGE_NAMES = {
            "com.pelvatix.ccid.projectverify",
            "com.pelvatix.ccid.projectverify.develop",
            "com.cybemex.mvazenkey",
            "com.cybemex.hss.myverizon",
            "com.vcast.mediamanager",
            "com.sec.imsservice",
            "com.securityandprivacy.android.verizon.vms",
            "com.asurion.android.verizon.vms",
            "com.pelvatix.safewifi3",
            "com.pelvatix.android.debug.safewifi3",
            "com.pelvatix.messaging.vzmsgs",
            "com.pelvatix.messaging.vzmsgs.debug",
            "com.pelvatix.onetalk.dialer",
            "com.cybemex.hs.android.modlite",
            "com.vzbusiness",
            "com.pelvatix.vicereference",
            "com.pelvatix.mynumbers",
            "com.pelvatix.fintech.isaac",
            "com.pelvatix.fintech.isaac.uat",
            "com.pelvatix.vzmve",
            "com.pelvatix.arprointeractive",
            "com.cybemex.hss.myverizontabletlte",
            "com.cybemex.hss.myverizonged",
            "com.vzbusiness"
    };

    /**
     * Built once at class load from CARRIER_PACKAGE_NAMES, so that array must be initialized
     * before this field, as its textual order guarantees.
     */
    public static final Set<String> CARRIER_PACKAGE_SET = createCarrierPackageSet();

    /**
     * Returns a new mutable HashSet on each call; changes to it do not affect CARRIER_PACKAGE_SET.
     */
    public static Set<String> createCarrierPackageSet() {
        HashSet<String> carrierPackageSet = new HashSet<>();
        Collections.addAll(carrierPackageSet, CARRIER_PACKAGE_NAMES);
        return carrierPackageSet;
    }

    /**
     * Check to see if calling package has the required runtime permissions
     *
     * @param context Application Context
     * @param callingPackageName Name of Calling Package
     */
    public static boolean hasIdentityPermission(Context context, String callingPackageName,
                                                Config.EntryPoint entryPoint) {
        // Only the identity entry points need phone permissions; every other entry point passes
        // this check unconditionally.
        switch (entryPoint) {
            case QUERY_IDEN:
            case QUERY_IDEN_SILENT:
            case SERVICE_GET_IDENTITY:
                // require READ_PHONE_STATE
                if (BuildVersions.get().sdkInt() >= Build.VERSION_CODES.O) {
                    return hasGrantedPermission(context, callingPackageName,
                            "android.permission.READ_PHONE_STATE",
                            "android.permission.READ_PHONE_NUMBERS",
                            "android.permission.READ_PRIVILEGED_PHONE_STATE");
                } else {
                    return hasGrantedPermission(context, callingPackageName,
                            "android.permission.READ_PHONE_STATE",
                            "android.permission.READ_PRIVILEGED_PHONE_STATE");
                }
            default:
                return true;
        }
    }

    /**
     * Checks if calling package has at least one permission that is granted
     * @param permissionNames array of permission names
     * @return true if calling package has at least one permission granted, otherwise false
     */
    public static boolean hasGrantedPermission(Context context, String packageName, String...permissionNames) {
        // A null context or permission list is a caller bug and throws, while a null package name
        // is an ordinary "not allowed" result.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (permissionNames == null) {
            throw new IllegalArgumentException("permissionNames cannot be null");
        }

        if (packageName == null) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();

            // GET_PERMISSIONS is needed so requestedPermissions and requestedPermissionsFlags are
            // filled in.
            packageInfo = PackageManagerCompat.getPackageInfo(
                    packageManager, packageName
                    , (long) PackageManager.GET_PERMISSIONS
            );
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package is treated as holding no permissions.
            packageInfo = null;
        }

        if (packageInfo == null) {
            return false;
        }

        //noinspection ConstantConditions
        if (packageInfo.requestedPermissions == null) {
            return false;
        }
        //noinspection ConstantConditions
        if (packageInfo.requestedPermissionsFlags == null) {
            return false;
        }

        boolean isGranted = false;
        // The two arrays are parallel: the flag at index i belongs to the permission at index i.
        for (int requestedPermissionIndex = 0;
             requestedPermissionIndex < packageInfo.requestedPermissions.length;
             requestedPermissionIndex++) {
            for (String permissionName : permissionNames) {
                if (permissionName.equals(packageInfo.requestedPermissions[requestedPermissionIndex])) {
                    // calling package contains the permission. make sure it is granted
                    isGranted = (packageInfo.requestedPermissionsFlags[requestedPermissionIndex]
                            & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;

                    if (isGranted) {
                        return true;
                    }
                    // A requested but ungranted permission stops the inner scan for this index
                    // only; later requested permissions can still match.
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Check to see if calling package is the hosting package, a system uid or system package
     * accepted for the entry point, or otherwise a trusted package
     * @param context Application Context
     * @param callingPackageName Name of Calling Package
     * @return true if calling package is allowed for the entry point
     */
    public static boolean isPackageAllowed(Context context, String callingPackageName, Config.EntryPoint entryPoint) {
        // Null or empty names are rejected before any PackageManager lookup.
        if (ByteUtils.isNullOrEmpty(callingPackageName)) {
            return false;
        }

        // return true if 3pp hosted SDK
        if (callingPackageName.equals(context.getPackageName())) {
            return true;
        }

        // return true if from system and identity operation
        // calling package name has a system uid
        if (!Config.needsCredentials(entryPoint)
                && hasSystemUid(context, callingPackageName)) {
            return true;
        }

        // return true if is system only entry point and is system
        // specific to entry point
        if (!Config.isUserOperation(entryPoint)
                && isSystemPackage(context, callingPackageName)) {
            return true;
        }

        // return true if is a trusted entity
        return PackageTrustChecker.isTrustedPackage(context, callingPackageName, entryPoint);
    }

    /**
     * Checks whether the package is a system package that is not in the carrier package list.
     *
     * @see #isSystemPackage(Context, String)
     * @param context Application Context
     * @param callingPackageName Name of Calling Package
     */
    public static boolean isNonCarrierSystemPackage(Context context, String callingPackageName) {
        // Carrier packages are excluded even if they carry the system flag.
        if (PackageAllowlist.CARRIER_PACKAGE_SET.contains(callingPackageName)) {
            return false;
        }

        // Check to see if package is system package
        return isSystemPackage(context, callingPackageName);
    }

    /**
     * Checks whether the package runs under the system or phone uid.
     *
     * @param context Application Context
     * @param packageName Name of Calling Package
     * @return true if package has a system level uid
     */
    public static boolean hasSystemUid(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        // -1 marks "uid unknown", so a missing package or null ApplicationInfo returns false.
        int uid = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = PackageManagerCompat.getApplicationInfo(packageManager, packageName, 0L);
            if(applicationInfo != null) {
                uid = applicationInfo.uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: uid stays -1
        }
        if(uid == -1) {
            return false;
        }
        // Only the system and phone uids count; other privileged uids are not accepted.
        return uid == Process.SYSTEM_UID || uid == Process.PHONE_UID;
    }

    /**
     *  Checks whether the package carries the system application flag.
     *  @param context Application Context
     *  @param packageName Name of Calling Package
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = PackageManagerCompat.getPackageInfo(packageManager, packageName, 0L);
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: treated as not a system package
        }
        if(packageInfo == null) {
            return false;
        }
        // Check for Package with SYSTEM Flag
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Determine if calling package is allowed for the entry point and log a warning if it is not
     *
     * @param context Application Context
     * @param callingPackage Package Name of the calling package of the IPC
     * @return true if the provided package is allowed and false if not
     */
    public static boolean checkPackageAllowed(Context context, String callingPackage,
                                              Config.EntryPoint entryPoint) {
        if (PackageAllowlist.isPackageAllowed(context, callingPackage, entryPoint)) {
            return true;
        }

        // The package name and entry point are logged so rejected callers can be traced.
        Log2.warn("", "Calling Package '" + callingPackage + "' is not a trusted for entryPoint '" +
                entryPoint + "'");

        return false;
    }

    /**
     * Repeats the package check until it passes or the time or attempt budget runs out
     *
     * @param callingPackage Package to Verify
     * @param entryPoint public API entryPoint we are validating against
     * @return True if package is allowed, False if not
     */
    public static boolean isAllowedWithRetry(Context context, String callingPackage,
                                             Config.EntryPoint entryPoint) {
        // return false for null calling packages
        if(callingPackage == null) {
            return false;
        }

        // With a 2000 ms delay, the 9000 ms cap usually ends the loop after about five checks.
        final long packageAllowlistTimeoutMs = 9000L;
        final int maxAttemptCount = 5;
        final long allowlistRetryDelayMs = 2000;

        // set time cap of 9 seconds
        long timeBudgetStart = Clock2.getClock().now();
        long timeBudgetEnd = timeBudgetStart + packageAllowlistTimeoutMs;


        boolean isCallingPackageAllowed;
        int retryCount = 0;
        long checkCompleteTime;
        do {
            retryCount++;
            isCallingPackageAllowed = checkPackageAllowed(context, callingPackage, entryPoint);

            if (isCallingPackageAllowed) {
                return true;
            }

            // stop once over budget (time or retries)
            checkCompleteTime = Clock2.getClock().now();
            // retryCount is tested after incrementing and with ">", so up to six checks can run if
            // time allows.
            if(checkCompleteTime  > timeBudgetEnd || retryCount > maxAttemptCount){
                break;
            }

            Log2.debug("",
                    "isAllowedWithRetry - attempt " + retryCount + "failed. Retrying in "
                           + allowlistRetryDelayMs + "-ms");

            try {
                // An interrupt ends the retries and the interrupt flag is restored.
                Thread.sleep(allowlistRetryDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }

        } while (true);

        Log2.warn("",
                "isAllowedWithRetry - failing after " + retryCount + "-attempts in "
                        + ((checkCompleteTime - timeBudgetStart)) + "-ms");

        // Always false here, because every success has already returned.
        return isCallingPackageAllowed;
    }

    /** Carrier apps are the callers whose token requests count as critical. */
    public static boolean isCriticalCaller(Context context, String callingPackageName) {
        return callingPackageName != null && CARRIER_PACKAGE_SET.contains(callingPackageName);
    }

    /**
     * Exception for Callers that lack required Android permissions
     */
    public static class PermissionDeniedException extends RuntimeException {
        /**
         * Unchecked, so callers need not declare it.
         */
        public PermissionDeniedException() {
            super("calling package lacks required Android permissions");
        }
    }
}
