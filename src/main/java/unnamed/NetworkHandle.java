package unnamed;

import android.net.Network;

/**
 * Contains the information required to make a network connection.
 */
public interface NetworkHandle {
    /**
     * Returns the network that can be used for connection.
     * @return A {@link Network} for creating new sockets.
     */
    Network getNetwork();

    /**
     * Returns the interface name.
     * @return Name of the interface.
     */
    String getName();

    /**
     * Releases the network.
     */
    void release();

    /**
     * Indicate if the network is connected.
     * @return true if the network is connected.
     */
    boolean isConnected();
}
