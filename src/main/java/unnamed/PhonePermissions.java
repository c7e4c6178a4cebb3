/*
 * Works out which phone-state permission, if any, a caller still needs for a subscription, and
 * requests and checks it under the fixed request code 9898 shared by requestPermissions and
 * isRequestGranted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PhonePermissions {
  public static final String[] NO_PERMISSIONS = new String[0];
  public static class PermissionResult {
    public final boolean allowed;
    public final boolean noPermissionsRequired;
    public final String[] permissions;

    public PermissionResult(boolean allowed, String[] permissions) {
      this.allowed = allowed;
      this.noPermissionsRequired = 0 == permissions.length;
      this.permissions = permissions;
    }
  }

  /**
   * Checks run in order and the first match wins: carrier privileges, the privileged phone-state
   * permission, Android 10 or later, then READ_PHONE_STATE. Example: on API 28 without any grant
   * the result is allowed with READ_PHONE_STATE left to request.
   */
  public static PermissionResult getRequiredPermissions(Context context, int subscriptionId) {
    if (hasCarrierPrivileges(context, subscriptionId)) {
      return new PermissionResult(true, NO_PERMISSIONS);
    }

    if (hasPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE")) {
      return new PermissionResult(true, NO_PERMISSIONS);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // From Android 10 on the result is not allowed and lists nothing, so the caller has nothing
      // to request.
      return new PermissionResult(false, NO_PERMISSIONS);
    }

    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
      return new PermissionResult(true, NO_PERMISSIONS);
    }

    return new PermissionResult(
        true, new String[] {"android.permission.READ_PHONE_STATE"});
  }

  public static boolean isRequestGranted(
      int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != 9898) {
      return false;
    }

    // An empty permissions array, as delivered when a request is interrupted, counts as not
    // granted.
    if (permissions.length == 0) {
      return false;
    }

    boolean allGranted = true;
    // grantResults is read at the same indexes as permissions, so it must be at least as long.
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        allGranted = false;
      }
    }
    return allGranted;
  }

  public static boolean hasCarrierPrivileges(Context context, int subscriptionId) {
    TelephonyManager systemManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (systemManager == null) {
      throw new IllegalStateException("Default TelephonyManager is null");
    }
    TelephonyManager subIdManager = null;
    // Ids of zero or below use the default TelephonyManager instead of a subscription-specific
    // one.
    if (subscriptionId > 0) {
      subIdManager = systemManager.createForSubscriptionId(subscriptionId);
    }
    TelephonyManager telephonyManager = (subIdManager != null) ? subIdManager : systemManager;
    return telephonyManager.hasCarrierPrivileges();
  }

  public static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestPermissions(Activity activity, String[] permissions) {
    ActivityCompat.requestPermissions(activity, permissions, 9898);
  }

  public static boolean shouldShowRationale(Activity activity, String[] permissions) {
    for (String permission : permissions) {
      // True as soon as any permission wants a rationale; an empty array gives false.
      boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
      if (shouldShow) {
        return true;
      }
    }
    return false;
  }
  
}
