/*
 * Decides whether calling Android packages may use a feature by querying PackageManager, with
 * static methods and no shared state. holdsPermission checks granted runtime permissions, and
 * hasRequiredRuntimePermissions applies it with the phone-state pair. isTrustedPackage accepts a
 * single package through a chain of checks, and isAllowed accepts an array if any entry passes.
 * isAllowedWithRetry repeats isAllowed with sleeps between attempts, blocking the calling thread
 * for several seconds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvatix.eps.util.EpsLog;

public abstract class CallingPackageChecker {
   public static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE"};

   /**
    * Returns true at the first listed permission found in the package's requested list with its
    * granted flag set. An unknown package, or one with no requested permissions, gives false. A
    * null context or an empty permission array throws, while a null package name just returns
    * false.
    */
   public static boolean holdsPermission(Context context, String packageName, String[] permissions) {
      if (context == null) {
         throw new IllegalArgumentException("context cannot be null");
      }
      if (permissions == null || permissions.length == 0) {
         throw new IllegalArgumentException("permissionName cannot be null");
      }
      if (packageName == null) {
         return false;
      }

      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = null;
      try {
         // lets the catch compile; the helper may throw this exception without declaring it
         if (false) {
            throw (PackageManager.NameNotFoundException) null;
         }
         // 4096: request the package's permissions
         packageInfo = PackageManagerCompat.getPackageInfo(packageManager, packageName, 4096L);
      } catch (PackageManager.NameNotFoundException e) {
      }

      // requestedPermissions and requestedPermissionsFlags are parallel arrays, so index i in both
      // refers to the same permission.
      if (packageInfo != null && packageInfo.requestedPermissions != null && packageInfo.requestedPermissionsFlags != null) {
         for (int i = 0; i < packageInfo.requestedPermissions.length; ++i) {
            for (String permission : permissions) {
               // flag 2: the requested permission is granted
               if (permission.equals(packageInfo.requestedPermissions[i]) && (packageInfo.requestedPermissionsFlags[i] & 2) != 0) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * One package holding either phone-state permission is enough. Null yields false, and an empty
    * array logs the denial and yields false.
    */
   public static boolean hasRequiredRuntimePermissions(Context context, String[] packageNames) {
      if (packageNames == null) {
         return false;
      } else {
         for (String packageName : packageNames) {
            if (holdsPermission(context, packageName, REQUIRED_PERMISSIONS)) {
               return true;
            }
         }

         EpsLog.debugTrace("", "hasRequiredRuntimePermissions - denying.  No calling package(s) possess required android permissions (" + packageNames.length + ")");
         return false;
      }
   }

   /**
    * An empty array skips the loop, logs and returns false.
    */
   public static boolean isAllowed(Context context, String[] packageNames) {
      if (packageNames == null) {
         return false;
      } else {
         int count = packageNames.length;

         for(int i = 0; i < count; ++i) {
            if (isTrustedPackage(context, packageNames[i])) {
               return true;
            }
         }

         EpsLog.debugInfo("", "No calling Package(s) '" + TextUtils.join(",", packageNames) + "' trusted for EPS.");
         return false;
      }
   }

   /**
    * Trace with a check that fails instantly: attempts run at about 0, 2, 4, 6, 8 and 10 seconds.
    * After the sixth, now is past start + 9000 and attempts exceeds 5, so the loop ends. The
    * attempts > 5 test caps the count at six even if time remains.
    */
   public static boolean isAllowedWithRetry(Context context, String[] packageNames) {
      if (packageNames == null) {
         return false;
      } else {
         long start = Clock2.getClock().now();
         long deadline = 9000L + start;
         int attempts = 0;

         long now;
         while(true) {
            ++attempts;
            if (isAllowed(context, packageNames)) {
               return true;
            }

            now = Clock2.getClock().now();
            // Tested only after a failed attempt, so at least one attempt runs and no sleep
            // follows the last one.
            if (now > deadline || attempts > 5L) {
               break;
            }

            EpsLog.debugNotice("", "isAllowedWithRetry - attempt " + attempts + "failed. Retrying in 2000-ms");

            // An interrupt during the sleep is swallowed and the next attempt follows.
            try {
               Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }
         }

         EpsLog.debugInfo("", "isAllowedWithRetry - failing after " + attempts + "-attempts in " + (now - start) + "-ms");
         return false;
      }
   }

   /**
    * Checks run in order and stop at the first match: an empty name fails, the caller's own
    * package passes, then a system or phone uid, then the system-app flag. Only packages failing
    * all of these reach the signature check.
    */
   public static boolean isTrustedPackage(Context context, String packageName) {
      if (ByteUtils.isNullOrEmpty(packageName)) {
         return false;
      } else if (packageName.equals(context.getPackageName())) {
         return true;
      } else if (isSystemUid(context, packageName)) {
         return true;
      } else if (isSystemApp(context, packageName)) {
         return true;
      } else {
         return TrustedSignatureChecker.isTrusted(context, packageName);
      }
   }

   /**
    * A missing package or null info becomes -1, which returns false before the uid comparison.
    */
   public static boolean isSystemUid(Context context, String packageName) {
      if (packageName == null) {
         return false;
      }

      PackageManager packageManager = context.getPackageManager();
      int uid;
      try {
         // lets the catch compile; the helper may throw this exception without declaring it
         if (false) {
            throw (PackageManager.NameNotFoundException) null;
         }
         ApplicationInfo applicationInfo = PackageManagerCompat.getApplicationInfo(packageManager, packageName, 0L);
         if (applicationInfo != null) {
            uid = applicationInfo.uid;
         } else {
            uid = -1;
         }
      } catch (PackageManager.NameNotFoundException e) {
         uid = -1;
      }

      if (uid == -1) {
         return false;
      } else {
         // 1000 is the system uid, 1001 the phone uid
         return uid == 1001 || uid == 1000;
      }
   }

   /**
    * Returns null for a null name and FALSE for an unknown package. Otherwise it reports whether
    * the FLAG_SYSTEM bit (value 1) is set.
    */
   public static Boolean isSystemApp(Context context, String packageName) {
      PackageInfo packageInfo = null;
      if (packageName == null) {
         return null;
      }

      PackageManager packageManager = context.getPackageManager();
      try {
         // lets the catch compile; the helper may throw this exception without declaring it
         if (false) {
            throw (PackageManager.NameNotFoundException) null;
         }
         packageInfo = PackageManagerCompat.getPackageInfo(packageManager, packageName, 0L);
      } catch (PackageManager.NameNotFoundException e) {
      }

      if (packageInfo == null) {
         return Boolean.FALSE;
      } else {
         return (packageInfo.applicationInfo.flags & 1) != 0;
      }
   }
}
