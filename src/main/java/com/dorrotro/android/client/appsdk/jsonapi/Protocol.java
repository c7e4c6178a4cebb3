/*
 * Builds the protocol version string for a message. Each version is written as the protocol name,
 * an underscore and the version, and several versions are joined with commas. It can also attach
 * the discovery info.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.ProtocolType;

import java.util.List;

public class Protocol {

    @Expose
    public String protocolVersion;
    @Expose
    public DiscoveryInfo discoveryInfo;

    /**
     * The separator is added before every version except the first. Versions "1.0" and "1.1" with
     * protocol name "X" give "X_1.0,X_1.1". An empty list gives "".
     */
    public Protocol(ProtocolType protocolType, List<DiscoveryInfo.Version> versions) {
        StringBuilder builder = new StringBuilder();
        for (DiscoveryInfo.Version version : versions) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(buildProtocolVersion(protocolType, version.toString()));
        }
        this.protocolVersion = builder.toString();
    }

    public Protocol(ProtocolType protocolType, String version) {
        this.protocolVersion = buildProtocolVersion(protocolType, version);
    }

    /**
     * Creates a new DiscoveryInfo and carries over only the argument's availableAuthenticators
     * entries. Later changes to the argument's list do not reach this object.
     */
    public Protocol setDiscoveryInfo(DiscoveryInfo discoveryInfo) {
        this.discoveryInfo = new DiscoveryInfo();
        this.discoveryInfo.availableAuthenticators.addAll(discoveryInfo.availableAuthenticators);

        return this;
    }

    public static String buildProtocolVersion(ProtocolType protocolType, String version) {
        return protocolType.protocolName() + "_" + version;
    }
}
