package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * SIM and network checks of the FIDO agent: the SIM (the given subscription, else any active one)
 * must be a carrier SIM with an AVS group id, and the device must have a connected network.
 */
public class NetworkChecker {

    public boolean isSimAllowed(Context context, Integer subscriptionId) {
        VzwAvsPermissionChecker checker = VzwAvsPermissionChecker.getInstance(context.getApplicationContext());
        if (subscriptionId == null || subscriptionId < 0) {
            return checker.isVzSimAvailable(context);
        }
        return checker.isValidVzSubId(context, subscriptionId);
    }

    /** The SIM may be asked for its EAP-AKA identity (same rule as isSimAllowed). */
    public boolean isSimAuthorized(Context context, Integer subscriptionId) {
        return isSimAllowed(context, subscriptionId);
    }

    public boolean isNetworkAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An error when the process is bound to a network that can no longer reach the internet, else null. */
    public ErrorCode getDefaultNetworkError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network bound = cm.getBoundNetworkForProcess();
        if (bound == null) {
            return null;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(bound);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return ErrorCode.NON_VZW_NETWORK;
        }
        return null;
    }

    public void resetDefaultNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.bindProcessToNetwork(null);
        }
    }
}
