/*
 * Request body that adds the companion terminal ID, as companion_terminal_id, to the common
 * request fields.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcquireConfigurationRequest extends EuiccProvisioningServiceRequest {

    @Expose
    @SerializedName("companion_terminal_id")
    public String companionTerminalId;

}
