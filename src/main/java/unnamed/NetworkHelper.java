/*
 * Creates one shared instance on first use and keeps the connectivity system service it looks up.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

/** The login client's view of the device's networks. */
public class NetworkHelper {
    public static NetworkHelper instance;
    public final ConnectivityManager connectivityManager;

    public NetworkHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context.getApplicationContext());
        }
        return instance;
    }
}
