package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds and requests the carrier's app-APN network, a cellular network with
 * NET_CAPABILITY_CBS (the APN type the carrier gives its app APN), for connections opened with
 * {@link Network#openConnection}. A network once obtained stays requested, and so up, until the
 * system loses it.
 */
public abstract class NetworkProvider {
    private static final String TAG = "NetworkProvider";

    /** The app APN's capability; its value 5 is also the APN type callers pass to ApnConnector. */
    static final int APP_APN_CAPABILITY = NetworkCapabilities.NET_CAPABILITY_CBS;

    /** How long a request waits for the system to bring the network up. */
    static final int REQUEST_TIMEOUT_MS = 10000;

    /** Registered requests by capability; each keeps its network up while callers use it. */
    private static final Map<Integer, HeldNetwork> held = new HashMap<>();

    public static Network getAppNetwork(Context context) {
        return request(context, APP_APN_CAPABILITY);
    }

    public static Network getNetwork(Context context) {
        return request(context, APP_APN_CAPABILITY);
    }

    public static Network requestAppApnNetwork(Context context) {
        return request(context, APP_APN_CAPABILITY);
    }

    /** A cellular network with the capability that is up now, or null. */
    static Network find(Context context, int capability) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && caps.hasCapability(capability)) {
                return network;
            }
        }
        return null;
    }

    /**
     * The cellular network with the capability, requested from the system and held; null when the
     * device gives none within REQUEST_TIMEOUT_MS or refuses the request. Blocks while waiting, so
     * it is called off the main thread.
     */
    static synchronized Network request(Context context, int capability) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        HeldNetwork current = held.remove(capability);
        if (current != null) {
            if (current.network != null) {
                held.put(capability, current);
                return current.network;
            }
            current.release();
        }

        // An app-APN network is restricted (not for general traffic), so the request must not
        // require NOT_RESTRICTED, which the builder adds by default.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(capability)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();
        HeldNetwork callback = new HeldNetwork(cm);
        try {
            cm.requestNetwork(request, callback, REQUEST_TIMEOUT_MS);
        } catch (RuntimeException e) {
            // e.g. a SecurityException where the app may not use restricted networks
            Log.w(TAG, "request for capability " + capability + " refused: " + e);
            return null;
        }

        // A matching network that is up already serves at once; otherwise wait for it.
        Network network = find(context, capability);
        if (network == null) {
            network = callback.await();
        } else {
            callback.network = network;
        }
        if (network == null) {
            Log.i(TAG, "no cellular network with capability " + capability);
            callback.release();
            return null;
        }
        held.put(capability, callback);
        return network;
    }

    /** The callback of one registered request; it follows the network the request holds. */
    private static final class HeldNetwork extends ConnectivityManager.NetworkCallback {
        private final ConnectivityManager cm;
        private final CountDownLatch answered = new CountDownLatch(1);
        volatile Network network;

        HeldNetwork(ConnectivityManager cm) {
            this.cm = cm;
        }

        @Override
        public void onAvailable(Network available) {
            network = available;
            answered.countDown();
        }

        @Override
        public void onUnavailable() {
            answered.countDown();
        }

        @Override
        public void onLost(Network lost) {
            if (lost.equals(network)) {
                network = null;
                // A process left bound to a lost network would have no network at all.
                if (lost.equals(cm.getBoundNetworkForProcess())) {
                    cm.bindProcessToNetwork(null);
                }
            }
        }

        Network await() {
            try {
                answered.await(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return network;
        }

        void release() {
            try {
                cm.unregisterNetworkCallback(this);
            } catch (RuntimeException e) {
                // already unregistered by the system after onUnavailable
            }
        }
    }
}
