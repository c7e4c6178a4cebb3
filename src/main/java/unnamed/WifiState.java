package unnamed;

import android.content.Context;

import com.pelvatix.vzwavs.AVSTelephonyContentProvider;

/**
 * Whether Wi-Fi is the connected network, for callers without a context at hand (the app context
 * that the Application hands to AVSTelephonyContentProvider).
 */
public abstract class WifiState {
    public static boolean isConnected() {
        Context context = AVSTelephonyContentProvider.appContext;
        return context != null && ConnectivityUtils.isWifiConnected(context);
    }
}
