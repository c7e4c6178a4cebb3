/*
 * Connection settings for one server: endpoint, client id, TLS flag, adapter type and a
 * cache-bypass flag.
 */
package com.dorrotro.android.client.fidoagentapi;

public class ServerConfig {
    public String endpoint;
    public String clientId;
    public boolean sslEnabled;
    public IAppSDKPlus.ServerAdapter serverAdapter;
    public boolean ignoreCache;

    public ServerConfig setIgnoreCache(boolean ignoreCache) {

        this.ignoreCache = ignoreCache;
        return this;
    }

    public ServerConfig(String endpoint, String clientId, IAppSDKPlus.ServerAdapter type, boolean sslEnabled) {
        this.endpoint = endpoint;
        this.clientId = clientId;
        this.sslEnabled = sslEnabled;
        // A null adapter type becomes JSON; ignoreCache starts false and changes only through the
        // chaining setter.
        this.serverAdapter = type != null ? type : IAppSDKPlus.ServerAdapter.JSON;
    }
}
