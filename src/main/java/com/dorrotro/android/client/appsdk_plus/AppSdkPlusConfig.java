/*
 * Bundles the FIDO server's registration and authentication URLs, the adapter name and two flags
 * into a mutable object whose setters chain. The protocol type starts as UAF and remote as false.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.dorrotro.android.client.appsdk.ProtocolType;

/**
 * Where the FIDO server is and how to talk to it.
 */
public class AppSdkPlusConfig {
    public String regServerURL;
    public String authServerURL;
    /** The server adapter name: JSON, COOKIE, MITREID/OIDC ... */
    public String restClientParams;
    public boolean sendDiscoveryInfo;
    public ProtocolType protocolType = ProtocolType.UAF;
    public boolean remote;

    /**
     * The constructor leaves protocolType at UAF and remote at false; chain setRemote and
     * setProtocolType to change them.
     */
    public AppSdkPlusConfig(String regServerURL, String authServerURL, String restClientParams, boolean sendDiscoveryInfo) {
        this.regServerURL = regServerURL;
        this.authServerURL = authServerURL;
        this.restClientParams = restClientParams;
        this.sendDiscoveryInfo = sendDiscoveryInfo;
    }

    public AppSdkPlusConfig setRemote(boolean remote) {
        this.remote = remote;
        return this;
    }

    /**
     * A null argument is ignored, so UAF or the earlier value stays.
     */
    public AppSdkPlusConfig setProtocolType(ProtocolType protocolType) {
        if (protocolType != null) {
            this.protocolType = protocolType;
        }
        return this;
    }
}
