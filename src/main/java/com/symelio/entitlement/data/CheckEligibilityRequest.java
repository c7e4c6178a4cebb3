/*
 * Request body that adds three companion terminal fields (ID, model and vendor) to the common
 * request fields, each under its own snake_case JSON key.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckEligibilityRequest extends EuiccProvisioningServiceRequest {

    @Expose
    @SerializedName("companion_terminal_id")
    public String companionTerminalId;

    @Expose
    @SerializedName("companion_terminal_model")
    public String companionTerminalModel;

    @Expose
    @SerializedName("companion_terminal_vendor")
    public String companionTerminalVendor;
}
