package unnamed;

import android.content.Context;

/** Whether an upload can go out now: some network is connected. */
public abstract class NetworkUtils {
    public static boolean isNetworkSupported(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }
}
