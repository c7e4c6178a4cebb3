/*
 * Finds a connection for a new exchange, trying in order the connection connectionPool already
 * holds, then a pooled one from address, then a new one on a route from routeSelector. newExchange
 * calls findHealthyConnection, which loops over findConnection until it gets a connection that
 * skips the health check or passes it. Connections that fail the check are marked so they take no
 * new exchanges. The fields canceled, connection, nextRoute and nextRouteSelection are shared
 * between these methods and are read and written under the lock on address. Any IOException on
 * this path cancels the finder and reaches the caller as a WrappedIOException.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * This class attempts to find or establish a new connection,
 * trying routes until a healthy connection is obtained.
 */
public final class ConnectionFinder {
    public final CallState connectionPool;
    public final HttpAddress call;
    public final HttpCall eventListener;
    public final HttpConnectionPool address;
    public final RouteIterator routeSelector;
    public final ConnectionEventListener connectionListener;
    /**
     * The current batch of routes from routeSelector. findConnection takes routes from it until
     * hasNext is false, then asks routeSelector for the next batch.
     */
    public RouteIterator.Selection nextRouteSelection;
    public boolean canceled;
    /**
     * The connection currently being established, or null.
     */
    public HttpConnection connection;
    /**
     * Route to use for the next new connection, or null.
     */
    public HttpRoute nextRoute;


    public ConnectionFinder(CallState connectionPool, HttpConnectionPool address, HttpAddress call, HttpCall eventListener, ConnectionEventListener connectionListener) {
        this.connectionPool = connectionPool;
        this.address = address;
        this.call = call;
        this.eventListener = eventListener;
        this.connectionListener = connectionListener;
        // The route iterator shares address.routeDatabase with findConnection, which marks each
        // newly connected route there.
        this.routeSelector = new RouteIterator(call, address.routeDatabase, eventListener, connectionListener);
    }

    public StreamCodec newExchange(HttpClientConfig request, RequestInterceptor.Chain chain, boolean healthCheck) {
        int chainConnectTimeout = chain.connectTimeoutMillis();
        int chainReadTimeout = chain.readTimeoutMillis();
        int chainWriteTimeout = chain.writeTimeoutMillis();
        int pingIntervalMillis = request.getPingIntervalMillis();
        boolean retryOnConnectionFailure = request.isRetryOnConnectionFailure();
        try {
            HttpConnection resultConnection = findHealthyConnection(chainConnectTimeout, chainReadTimeout, chainWriteTimeout, pingIntervalMillis, retryOnConnectionFailure, healthCheck);
            return resultConnection.newCodec(request, chain);
        }
        catch (WrappedIOException e) {
            this.cancel();
            throw e;
        }
        catch (IOException e) {
            this.cancel();
            throw new WrappedIOException(e);
        }
    }

    /**
     * @return true if this finder has another route to attempt
     */
    public boolean hasAvailableRoute() {
        synchronized (this.address) {
            // A queued nextRoute means a route is already waiting, so the method returns true
            // without asking the selector.
            if (this.nextRoute == null) {
                // If the held connection can still serve this URL, its route becomes nextRoute so
                // the next findConnection tries it first.
                if (this.isCurrentConnectionReusable()) {
                    this.nextRoute = this.connectionPool.connection.getRoute();
                    return true;
                }
                return (this.nextRouteSelection != null && this.nextRouteSelection.hasNext()) || this.routeSelector.hasNext();
            }
        }
        return true;
    }

    public final HttpConnection findHealthyConnection(int chainConnectTimeout, int chainReadTimeout, int chainWriteTimeout, int pingIntervalMillis, boolean retryOnConnectionFailure, boolean healthCheck) throws IOException {
        HttpConnection candidateConnection;
        while (true) {
            candidateConnection = findConnection(chainConnectTimeout,
                    chainReadTimeout,
                    chainWriteTimeout,
                    pingIntervalMillis,
                    retryOnConnectionFailure);
            synchronized (this.address) {
                // A connection with successCount 0 that is not multiplexed is returned at once
                // without a health check.
                if (candidateConnection.successCount == 0 && !candidateConnection.isMultiplexed()) {
                    break;
                }
            }
            if (candidateConnection.isHealthy(healthCheck)) {
                return candidateConnection;
            }
            // A connection that fails the check takes no new exchanges, and the loop calls
            // findConnection again, which releases it from connectionPool at the start.
            candidateConnection.markNoNewExchanges();
        }
        return candidateConnection;

    }

    public HttpConnection getConnection() {
        return this.connection;
    }

    public boolean isCanceled() {
        synchronized (this.address) {
            return this.canceled;
        }
    }

    public void cancel() {
        synchronized (this.address) {
            this.canceled = true;
        }
    }


    /**
     * Returns a connection to host a new stream. This prefers the existing connection if it
     * exists, then the pool, finally building a new connection.
     */
    public final HttpConnection findConnection(int connectTimeout, int readTimeout, int writeTimeout, int pingIntervalMillis, boolean connectionRetryEnabled) throws IOException {
        HttpConnection result;
        HttpConnection releasedConnection;
        Socket toClose;
        HttpRoute selectedRoute = null;
        boolean foundPooledConnection = false;

        synchronized (this.address) {
            // Cancellation is checked before any reuse or pool lookup.
            if (connectionPool.isCanceled()) {
                throw new IOException("Canceled");
            }
            this.canceled = false;

            // an allocated connection that may no longer create new exchanges is released
            releasedConnection = connectionPool.connection;
            // A held connection flagged noNewExchanges is released from connectionPool. The socket
            // returned by releaseConnection is closed only after the lock is dropped.
            toClose = releasedConnection != null && releasedConnection.noNewExchanges
                    ? connectionPool.releaseConnection()
                    : null;

            // if we still have a connection at this point, it is reused
            result = connectionPool.connection;
            // If the held connection survived, nothing was released, so no release event is sent.
            if (result != null) {
                releasedConnection = null;
            }

            if (result == null) {
                // try the pool before choosing a route for a new connection
                if (address.acquirePooledConnection(call, connectionPool, null, false)) {
                    foundPooledConnection = true;
                    result = connectionPool.connection;
                }
                else if (nextRoute != null) {
                    selectedRoute = nextRoute;
                    nextRoute = null;
                }
                else if (isCurrentConnectionReusable()) {
                    selectedRoute = connectionPool.connection.getRoute();
                }
            }
        }

        // Closing the socket and calling the listeners happen outside the lock.
        NetUtil.closeQuietly(toClose);

        if (releasedConnection != null) {
            connectionListener.connectionReleased(eventListener, releasedConnection);
        }
        if (foundPooledConnection) {
            connectionListener.connectionAcquired(eventListener, result);
        }
        if (result != null) {
            return result;
        }

        // a new selection is only needed when no route has been chosen yet
        boolean newRouteSelection = false;
        // The selection advances only when no route was chosen. A new batch is fetched when the
        // current one is null or used up.
        if (selectedRoute == null) {
            if (nextRouteSelection == null || !nextRouteSelection.hasNext()) {
                nextRouteSelection = routeSelector.nextSelection();
                newRouteSelection = true;
            }
        }

        List<HttpRoute> routes = null;

        synchronized (address) {
            if (connectionPool.isCanceled()) {
                throw new IOException("Canceled");
            }

            // With a new batch of routes, the pool is searched again, this time matched against
            // those routes.
            if (newRouteSelection) {
                routes = nextRouteSelection.getRoutes();
                if (address.acquirePooledConnection(call, connectionPool, routes, false)) {
                    foundPooledConnection = true;
                    result = connectionPool.connection;
                }
            }

            if (!foundPooledConnection) {
                if (selectedRoute == null) {
                    selectedRoute = this.nextRouteSelection.next();
                }
                // The new connection is stored in connection before connecting, so getConnection
                // returns it during the handshake.
                result = new HttpConnection(address, selectedRoute);
                connection = result;
            }
        }

        if (!foundPooledConnection) {
            // do tcp + tls handshakes. this is blocking io.
            result.connect(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled, eventListener, connectionListener);
            address.routeDatabase.markConnected(result.getRoute());

            Socket coalescedSocket = null;
            synchronized (address) {
                connection = null;

                // last attempt at connection coalescing: prefer a pooled multiplexed connection
                if (address.acquirePooledConnection(call, connectionPool, routes, true)) {
                    // Another call pooled a multiplexed connection for these routes while this one
                    // connected. The new connection is marked unusable and its socket is closed
                    // after the lock. The pooled connection is returned, and selectedRoute is kept
                    // in nextRoute for a later attempt.
                    result.noNewExchanges = true;
                    coalescedSocket = result.getSocket();
                    result = connectionPool.connection;
                    nextRoute = selectedRoute;
                }
                else {
                    // Otherwise the new connection goes into the pool and is attached to
                    // connectionPool.
                    address.put(result);
                    connectionPool.acquireConnection(result);
                }
            }

            NetUtil.closeQuietly(coalescedSocket);
        }

        connectionListener.connectionAcquired(eventListener, result);
        return result;
    }

    public final boolean isCurrentConnectionReusable() {
        final HttpConnection currentConnection = connectionPool.connection;
        // A connection is reusable if one is held, its routeFailureCount is 0, and
        // NetUtil.sameConnection matches its route URL to the call URL.
        return currentConnection != null
                && currentConnection.routeFailureCount == 0
                && NetUtil.sameConnection(currentConnection.getRoute().getAddress().getUrl(), call.getUrl());
    }
}
