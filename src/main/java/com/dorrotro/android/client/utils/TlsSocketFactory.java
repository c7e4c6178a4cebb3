/*
 * Wraps the platform's default SSL socket factory. Every createSocket overload delegates and then
 * passes the new socket through restrict, which limits its enabled protocols to
 * allowedSslProtocols. Cipher-suite queries go straight to the delegate, and while no protocol
 * list is set, sockets keep the delegate's defaults.
 */
package com.dorrotro.android.client.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default SSL socket factory, limited to the allowed TLS protocol versions.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Read once when the object is built, so a later change of HttpsURLConnection's default
     * factory does not reach this delegate.
     */
    public final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    public String[] allowedSslProtocols;

    /**
     * Applies to sockets created after this call; each name must be a protocol the socket
     * supports, or setEnabledProtocols throws IllegalArgumentException when the socket is made.
     */
    public TlsSocketFactory setAllowedSslProtocols(String[] allowedSslProtocols) {
        this.allowedSslProtocols = allowedSslProtocols;
        return this;
    }

    public final Socket restrict(Socket socket) {
        // Non-SSL sockets, and every socket while no list is set, pass through unchanged.
        if (socket instanceof SSLSocket && allowedSslProtocols != null) {
            ((SSLSocket) socket).setEnabledProtocols(allowedSslProtocols);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return restrict(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return restrict(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return restrict(delegate.createSocket(address, port, localAddress, localPort));
    }
}
