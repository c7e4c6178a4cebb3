package unnamed;

import android.app.Activity;

/**
 * Which apps may call the FIDO agent: a caller known to the system (started the agent for a result)
 * holding the AVS right of the mode it asks for: VZWFIDOSILENT for silent, VZWFIDOPASS for
 * passthrough, VZWFIDO otherwise. The app itself is always allowed.
 */
public abstract class CallerAuthorizer {
    public static boolean isAuthorized(Activity activity, String callingPackage, String method, String authMode) {
        if (callingPackage == null || callingPackage.isEmpty()) {
            return false;
        }
        if (callingPackage.equals(activity.getPackageName())) {
            return true;
        }
        String right;
        if ("silent".equals(authMode)) {
            right = "VZWFIDOSILENT";
        } else if ("passthrough".equals(authMode)) {
            right = "VZWFIDOPASS";
        } else {
            right = "VZWFIDO";
        }
        return PermissionChecker.getInstance().hasPermission(activity, callingPackage, right);
    }
}
