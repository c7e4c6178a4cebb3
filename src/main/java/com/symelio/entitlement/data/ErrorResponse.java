/*
 * Response body that adds one message string, read from message, to the common result code.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse extends EuiccProvisioningServiceResponse {
    @Expose
    @SerializedName("message")
    public String message;

}
