package unnamed;

import android.content.Context;
import android.net.Network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket which is created on the {@link Network} obtained for its connection type.
 */
public class NetworkSocket extends ConnectionBase {

    public final String urlString;

    public final NetworkTypes.ConnectionType connectionCallback;
    public URL endpointUrl;
    public Network network;

    public NetworkSocket(Context context, NetworkTypes.ConnectionType connectionCallback, String urlString) {
        super(context);
        this.urlString = urlString;
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void setup() throws ConnectionException {
        try {
            this.endpointUrl = parseUrl(urlString);
        } catch (MalformedURLException e) {
            throw new ConnectionException(e);
        }

        // A null network means no network could be obtained for the connection type, and setup
        // fails rather than leaving it null.
        network = NetworkTypes.getInstance().requestNetwork(context, connectionCallback);
        if(network == null) {
            throw new ConnectionException("Unable to setup network.");
        }
    }

    @Override
    public void setActive(boolean active) {
        // The base state changes first, then the network registration follows it on or off.
        super.setActive(active);
        if(active) {
            NetworkTypes.getInstance().activate(connectionCallback);
        } else {
            NetworkTypes.getInstance().deactivate(connectionCallback);
        }
    }

    @Override
    public String getLogTag() {
        return "";
    }

    @Override
    public String getHost() { return endpointUrl.getHost();}

    @Override
    public String getPath() { return endpointUrl.getPath();}

    // Unlike a standard socket, you should use the network to obtain a socket factory to ensure that
    // you receive the correct SocketFactory to match the protocol family and address family of the
    // network. See Network#getSocketFactory().
    @Override
    public Socket createSocket(int connectionTimeoutMs) throws IOException {
          // Both the network from setup and the parsed URL are needed; calling this before a
          // successful setup fails here.
          if(network == null) {
              throw new IllegalStateException("network cannot be null");
          } else if(this.endpointUrl == null) {
              throw new IllegalStateException("endpointUrl cannot be null");
          }

        AppLog.debug(getLogTag(), "getSocket using network " + network);
        if (isHttps()) {
            return createSslSocket(network, connectionTimeoutMs);
        } else {
            AppLog.info(getLogTag(), "creating HTTP socket for host:" + getHost() + " port:" + getPort());
            // The plain socket comes from the network's own factory, so it is created for that
            // network.
            return network.getSocketFactory().createSocket(getHost(), getPort());
        }
    }

    public int getPort() throws MalformedURLException {
        return NetUtils.portOf(endpointUrl);
    }

    /**
     * Create an SSL socket, bind it to the network and connect it to the host.
     * @param net so we can route the packets down it
     * @param connectionTimeoutMs the timeout used when connecting the socket
     * @return bound socket
     * @throws IOException if OS raises it
     *         SSLHandshakeException if the hostname can't be verified
     *         If an exception is raised after the socket was created, the socket is closed.
     */
    public final Socket createSslSocket(Network net, int connectionTimeoutMs) throws IOException {
        // The socket is created by the default SSL factory rather than by
        // net.getSocketFactory(), and then bound to the network.
        final SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();

        try {
            // Bind socket to this network so its traffic is routed over it.
            net.bindSocket(socket);

            // Resolve the host on the same network.
            final InetAddress address = net.getByName(getHost());

            InetSocketAddress sa = new InetSocketAddress(address, getPort());
            AppLog.debug(getLogTag(), "connecting socket to : " + sa + " (timeout:" + connectionTimeoutMs + ")");

            socket.connect(sa, connectionTimeoutMs);
            // The handshake is forced here so the session is complete before the hostname check
            // reads it.
            socket.startHandshake();

            // Without this check any certificate the default trust store accepts would pass,
            // whatever host it names.
            verifyHostname(socket);

            return socket;

        } catch (IOException e) {
            if (socket != null) {
                AppLog.warn(getLogTag(), "getSslSocket - closing socket on exception", e);
                try { socket.close(); }
                catch (IOException ex) { AppLog.warn(getLogTag(), "getSslSocket - error closing socket on exception. ignoring", e); }
            }
            throw e;
        }
    }

    public final boolean isHttps() {
        // Case-insensitive, so "HTTPS" also takes the SSL path; any other scheme is sent as plain
        // HTTP.
        return "https".equalsIgnoreCase(endpointUrl.getProtocol());
    }

    /**
     * An SSLSocket does not verify the hostname itself, so it is checked here.
     * @param socket is the socket to verify
     * @throws SSLHandshakeException if hostname can't be verified against the endpoint host
     * @throws SSLPeerUnverifiedException if the peer's identity has not been verified
     */
    public final void verifyHostname(SSLSocket socket) throws SSLHandshakeException, SSLPeerUnverifiedException {

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        SSLSession session = socket.getSession();
        if(!hostnameVerifier.verify(getHost(), session))
            throw new SSLHandshakeException("Expected '" + getHost() + "' found " + session.getPeerPrincipal());
    }

}
