/*
 * Request for edge discovery, with endpoint id, region and access token as strings, and network
 * type and subscriber density as Integers that stay null when omitted.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MecEdgeDiscoveryRequest extends LoginEngineServiceRequest {

    @Expose
    @SerializedName("service-endpoint-id")
    public String serviceEndpointId;

    @Expose
    @SerializedName("network-type")
    public Integer networkType;

    @Expose
    @SerializedName("subscriber-density")
    public Integer minimumSubscriberDensity;

    @Expose
    @SerializedName("region")
    public String region;

    @Expose
    @SerializedName("access-token")
    public String accessToken;
}
