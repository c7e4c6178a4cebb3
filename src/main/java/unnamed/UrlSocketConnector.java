/*
 * Opens a socket to the server URL that EntitlementService.serverUrl returns for the context,
 * taking the port from NetUtils.portOf. For https it wraps the socket with the inherited secure
 * step. openSocket stores the parsed URL in the url field, which getPath and getHost then read.
 * Until openSocket has run, url is null.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import javax.net.SocketFactory;

public class UrlSocketConnector extends SocketClient {

    public URL url;

    public UrlSocketConnector(Context context) {
        super(context);
    }

    @Override
    public Socket openSocket(int connectionTimeout) throws IOException {

        // build URL
        url = buildUrl();

        // create socket
        Socket socket = SocketFactory.getDefault().createSocket();
        // connect
        socket.connect(new InetSocketAddress(url.getHost(), NetUtils.portOf(url)), connectionTimeout);

        // A plain socket is connected first; for https it is then passed to secure with host and
        // port, otherwise it is returned as is.
        return "https".equalsIgnoreCase(url.getProtocol()) ? secure(socket, url.getHost(), NetUtils.portOf(url)) : socket;
    }

    @Override
    public void disconnect() {}

    @Override
    public String getPath() {
        return url.getPath();
    }

    @Override
    public String getHost() {
        return url.getHost();
    }

    @Override
    public String getQueryString() {
        // no query string
        return "";
    }

    /**
     * Build a final URL instance from the endpoint string.
     *
     * @return {@link URL} instance
     *
     * @throws MalformedURLException on malformed or missing URL
     */
    public final URL buildUrl() throws MalformedURLException {

        // new URL throws MalformedURLException when the server string is not a valid URL.
        return new URL(buildUrlString(1));
    }

    public final String buildUrlString(int version) {

        return EntitlementService.serverUrl(context);
    }
}
