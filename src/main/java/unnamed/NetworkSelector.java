package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network selection wrapper.
 * Collects the addresses of a cellular network, optionally narrowed down
 * by subscription id and network capability.
 */
public class NetworkSelector {

    /**
     * Wait limit in milliseconds for obtainNetwork. Addresses reported after it has passed are not
     * returned.
     */
    private final static int LISTENER_TIMEOUT = 100;

    /**
     * Preference for IP addresses.
     * Required to choose among multiple addresses for the same network.
     */
    public enum IpPreference {
        PreferIPv6, PreferIPv4
    }

    /**
     * Build a NetworkRequest object from network capability and/or subscription id.
     *
     * @param context context object
     * @param subscriptionId optional subscription id
     * @param networkCapability optional network capability
     *
     * @return a NetworkRequest object for the given parameters, more
     *         parameters would narrow down the range of suitable networks.
     */
    public final NetworkRequest buildRequest(Context context, Integer subscriptionId, Integer networkCapability) {
        final NetworkRequest request;
        final TelephonyManager tmngr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        final int osVersion = DeviceInfo2.getInstance().getSdkInt();

        final TelephonyManager stmngr;
        // Only a positive id on API 26 or later selects a per-subscription TelephonyManager.
        // Otherwise the default one is kept.
        if ((subscriptionId != null) && (subscriptionId > 0) && (osVersion >= Build.VERSION_CODES.O)) {
            stmngr = tmngr.createForSubscriptionId(subscriptionId);
        } else {
            stmngr = tmngr;
        }

        // Build network request
        NetworkRequest.Builder rbuilder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        if (networkCapability != null) {
            // This is added on top of TRANSPORT_CELLULAR, so each extra constraint can only shrink
            // the set of matching networks.
            rbuilder.addCapability(networkCapability);
        }

        // This must match the check above so that stmngr really belongs to the subscription. API
        // 30 and later use a subscription specifier. Older versions copy the TelephonyManager's
        // own network specifier.
        if ((subscriptionId != null) && (subscriptionId > 0) && (osVersion >= Build.VERSION_CODES.O)) {
            // set subscription (subscription id)
            if (osVersion >= Build.VERSION_CODES.R)
                rbuilder.setNetworkSpecifier(
                        TelephonySpecifierCompat.newBuilder().setSubscriptionId(stmngr.getSubscriptionId()).build()
                );
            else
                setSubscriptionSpecifier(rbuilder, stmngr);
        }

        request = rbuilder.build();

        return request;
    }

    /**
     * Get preferred address for the given network.
     *
     * @param context context object
     * @param preference preference for choosing among multiple ip addresses
     * @param localSubscriptionId optional local Subscription id
     * @param networkCapability optional network capability
     *
     * @return preferred ip address for the given network
     */
    public InetAddress getPreferredAddress(final Context context,
                                           final IpPreference preference,
                                           final Integer networkCapability,
                                           final Integer localSubscriptionId) {
        InetAddress preferredAddress = null;
        // Never null; an empty list here makes the method return null.
        final List<InetAddress> addresses = this.getAllAddresses(context, networkCapability, localSubscriptionId);
        for (InetAddress addr : addresses) {
            // For PreferIPv6, the last IPv6 address wins. If there is none, the first IPv4 address
            // wins; PreferIPv4 is the mirror image. With a null preference the first address is
            // kept. Example: [v4a, v6a, v6b] gives v6b for PreferIPv6 and v4a for PreferIPv4.
            if ((addr instanceof Inet6Address) && ((preference == IpPreference.PreferIPv6) || (preferredAddress == null))) {
                preferredAddress = addr;
            }
            if ((addr instanceof Inet4Address) && ((preference == IpPreference.PreferIPv4) || (preferredAddress == null))) {
                preferredAddress = addr;
            }
        }
        return preferredAddress;
    }

    /**
     * Get all addresses for the given network.
     *
     * @param context context
     * @param localSubscriptionId local Subscription Id
     * @param networkCapability network capability
     *
     * @return list of addresses configured for the given network.
     */
    public List<InetAddress> getAllAddresses(Context context, Integer networkCapability, Integer localSubscriptionId) {
        final ConnectivityManager cmngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest mNetworkRequest = this.buildRequest(context, localSubscriptionId, networkCapability);

        List<InetAddress> addresses = this.obtainNetwork(cmngr, mNetworkRequest);
        // A null result covers failed registration, timeout and unavailability. It becomes an
        // immutable empty list, so callers must not add to it.
        if (addresses == null) {
            addresses = Collections.emptyList();
        }

        return addresses;
    }

    public final void setSubscriptionSpecifier(NetworkRequest.Builder builder, TelephonyManager stmngr) {
        builder.setNetworkSpecifier(stmngr.getNetworkSpecifier());
    }

    /**
     * Synchronized on the selector, so lookups through one instance run one at a time. Each call
     * uses its own callback.
     */
    public final synchronized List<InetAddress> obtainNetwork(ConnectivityManager mConnectivityManager, NetworkRequest mNetworkRequest) {
        final AddressCallback mNetworkCallback = new AddressCallback(mConnectivityManager);

        List<InetAddress> addresses = null;

        // Registration happens while holding the callback lock. A callback that fires at once
        // blocks until wait() releases the lock, so its notifyAll cannot be missed.
        synchronized(mNetworkCallback.mLock) {
            try {
                Log2.log("", "obtainNetwork - registering network callback");
                mConnectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback);
            } catch (RuntimeException e) {
                Log2.error("", "obtainNetwork - error registering network callback", e);
                return null;
            }

            try {
                // There is no loop, so a timeout, an interrupt or a spurious wakeup all leave
                // mAddresses as it is, possibly null.
                mNetworkCallback.mLock.wait(LISTENER_TIMEOUT); // wait at most 100ms
            } catch (InterruptedException e) {
                // stop waiting and use whatever has been collected so far
            }
        }

        // unregister unless the network has been reported unavailable
        if (mNetworkCallback.mAvailable) {
            // This is skipped once onUnavailable has cleared mAvailable.
            this.unregisterCallback(mConnectivityManager, mNetworkCallback);
        }

        // addresses might be null
        // (a callback may not have completed within LISTENER_TIMEOUT milliseconds)
        addresses = mNetworkCallback.mAddresses;
        return addresses;
    }

    /**
     * A null callback is ignored. Runtime failures while unregistering are swallowed, so this
     * never throws.
     */
    public final synchronized void unregisterCallback(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback cb) {
        if (cb == null)
            return;
        try {
            connectivityManager.unregisterNetworkCallback(cb);
        } catch (RuntimeException e) {
            // the callback may already be unregistered
        }
    }

    /**
     * Asynchronous NetworkCallback
     * Used to collect available addresses on network.
     */
    public static class AddressCallback extends ConnectivityManager.NetworkCallback {
        /**
         * This lock guards mAvailable and mAddresses and is the monitor obtainNetwork waits on.
         */
        public final Object mLock = new Object();
        public boolean mAvailable = true;
        public List<InetAddress> mAddresses = null;
        public final ConnectivityManager mConnectivityManager;

        public AddressCallback (ConnectivityManager connectivityManager) {
            this.mConnectivityManager = connectivityManager;
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            synchronized (this.mLock) {
                this.mAvailable = false;
                this.mLock.notifyAll();
            }
        }

        public final void collectAddresses(final Network network, final LinkProperties linkProperties) {
            synchronized (mLock) {
                // Only the first complete snapshot is kept. Later link-property updates are
                // ignored.
                if (mAddresses != null)
                    return;

                // Incomplete input leaves mAddresses null so that a later callback can still fill
                // it.
                if ((network == null) || (linkProperties == null))
                    return;

                // addresses are null, can collect
                List<InetAddress> addresses = new ArrayList<>();

                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                for (LinkAddress laddr : linkAddresses) {
                    InetAddress addr = laddr.getAddress();
                    addresses.add(addr);
                }

                this.mAddresses = addresses;
                this.mLock.notifyAll();
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            final int osVersion = Build.VERSION.SDK_INT;
            // Below API 26 addresses are read here. From 26 on they come from
            // onLinkPropertiesChanged. The two version checks are complementary, so only one path
            // collects.
            if (osVersion >= Build.VERSION_CODES.O)
                return;
            final LinkProperties linkProperties = mConnectivityManager.getLinkProperties(network);
            this.collectAddresses(network, linkProperties);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            final int osVersion = Build.VERSION.SDK_INT;
            if (osVersion < Build.VERSION_CODES.O)
                return;
            this.collectAddresses(network, linkProperties);
        }
    }
}
