/*
 * Response body that adds an array of companion configurations, read from
 * companion_configurations, to the common result code.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcquireConfigurationResponse extends EuiccProvisioningServiceResponse {
    @Expose
    @SerializedName("companion_configurations")
    public CompanionConfiguration[] companionConfigurations;

}
