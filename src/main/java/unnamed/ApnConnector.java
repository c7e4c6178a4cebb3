package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import java.net.UnknownHostException;

/**
 * Brings up the carrier APN network of the set type for callers that then open their connection
 * the ordinary way (url.openConnection()): the set host must resolve on that network, and the
 * process is bound to it. The binding lasts until the network is lost.
 */
public abstract class ApnConnector {
    private static final String TAG = "ApnConnector";

    /** A NetworkCapabilities capability; callers pass 5, NET_CAPABILITY_CBS, the app APN. */
    private static volatile int apnType = NetworkProvider.APP_APN_CAPABILITY;

    private static volatile String host;

    public static void setApnType(int type) {
        apnType = type;
    }

    // setRequestType, setRouteType and setMode set the same APN type as setApnType.

    public static void setRequestType(int type) {
        apnType = type;
    }

    public static void setRouteType(int type) {
        apnType = type;
    }

    public static void setMode(int type) {
        apnType = type;
    }

    /** The host the caller will connect to; connect checks that it resolves on the APN network. */
    public static void setHost(String hostName) {
        host = hostName;
    }

    // setApnHost, setRoutingHost and setRoutingHostName set the same host as setHost.

    public static void setApnHost(String hostName) {
        host = hostName;
    }

    public static void setRoutingHost(String hostName) {
        host = hostName;
    }

    public static void setRoutingHostName(String hostName) {
        host = hostName;
    }

    /**
     * Requests the APN network, resolves the host on it and binds the process to it. False when
     * the device gives no such network, the host does not resolve on it, or binding fails. Blocks
     * while the network comes up, so it is called off the main thread.
     */
    public static boolean connect(Context context) {
        Network network = NetworkProvider.request(context, apnType);
        if (network == null) {
            Log.i(TAG, "no APN network of type " + apnType);
            return false;
        }
        String target = host;
        if (target != null) {
            try {
                network.getAllByName(target);
            } catch (UnknownHostException e) {
                Log.w(TAG, "host " + target + " does not resolve on the APN network");
                return false;
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!cm.bindProcessToNetwork(network)) {
            Log.w(TAG, "could not bind the process to the APN network");
            return false;
        }
        return true;
    }

    // isApnConnected, isApnReady, isConnected and startApn bring the APN up as connect does.

    public static boolean isApnConnected(Context context) {
        return connect(context);
    }

    public static boolean isApnReady(Context context) {
        return connect(context);
    }

    public static boolean isConnected(Context context) {
        return connect(context);
    }

    public static boolean startApn(Context context) {
        return connect(context);
    }

    /**
     * Keeps the APN network requested, asking for it again if it was lost; with bindProcess the
     * process is also (re)bound to it as connect does.
     */
    public static void refresh(Context context, boolean bindProcess) {
        if (bindProcess) {
            connect(context);
        } else {
            NetworkProvider.request(context, apnType);
        }
    }
}
