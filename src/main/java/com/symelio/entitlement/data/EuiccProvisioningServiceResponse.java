/*
 * Base for every provisioning response, carrying the result status read from result, to which each
 * response subclass adds its own fields.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.ResultStatus;

public class EuiccProvisioningServiceResponse {

    @Expose
    @SerializedName("result")
    public ResultStatus resultCode;

}
