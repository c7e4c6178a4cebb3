package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Hands the AVS sync the network its request goes over: the app's network when it reaches the
 * internet. release() lets it go after the request.
 */
public class NetworkRouter {
    public static NetworkRouter instance;
    public Network network;

    public static synchronized NetworkRouter getInstance() {
        if (instance == null) {
            instance = new NetworkRouter();
        }
        return instance;
    }

    public synchronized Network getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = active == null ? null : cm.getNetworkCapabilities(active);
        network = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? active : null;
        return network;
    }

    public synchronized void release() {
        network = null;
    }
}
