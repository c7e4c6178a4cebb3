/*
 * Response carrying the eds-result value as one plain string rather than a nested object.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MecEdgeDiscoveryResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("eds-result")
    public String resultJson;
}
