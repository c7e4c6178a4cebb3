/*
 * Request body that adds an EID, an operation type and companion device details, including an
 * array of ICCIDs, to the common request fields.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.OperationType;

public class ManageSubscriptionRequest extends EuiccProvisioningServiceRequest {

    @Expose
    @SerializedName("eid")
    public String eid;

    /**
     * Defaults to UNKNOWN, whose code is -1, until a caller sets the operation.
     */
    @Expose
    @SerializedName("operation_type")
    public OperationType operationType = OperationType.UNKNOWN;

    /**
     * A plain string here, unlike the CompanionServiceType enum used in the response classes.
     */
    @Expose
    @SerializedName("companion_device_service")
    public String companionDeviceService;

    @Expose
    @SerializedName("companion_iccids")
    public String[] companionIccids;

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
