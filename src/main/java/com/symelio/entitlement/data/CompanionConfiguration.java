/*
 * Describes one companion service configuration: its service type, ICCID, service status and four
 * feature statuses. Every field except iccid has a non-null default. An object from the
 * no-argument constructor therefore starts as type Omit and DEACTIVATED, with each feature
 * NOT_SUPPORTED and call forwarding OMIT.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CallForwardStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionFeatureStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceStatus;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceType;

public class CompanionConfiguration {
    @Expose
    @SerializedName("companion_device_service")
    public CompanionServiceType serviceType = CompanionServiceType.Omit;

    /**
     * Has no default, so it stays null until set or read from JSON.
     */
    @Expose
    public String iccid;

    @Expose
    @SerializedName("service_status")
    public CompanionServiceStatus serviceStatus = CompanionServiceStatus.DEACTIVATED;

    @Expose
    @SerializedName("call_fork_status")
    public CompanionFeatureStatus callForkStatus = CompanionFeatureStatus.NOT_SUPPORTED;

    @Expose
    @SerializedName("msg_sync_status")
    public CompanionFeatureStatus msgSyncStatus = CompanionFeatureStatus.NOT_SUPPORTED;

    @Expose
    @SerializedName("log_sync_status")
    public CompanionFeatureStatus logSyncStatus = CompanionFeatureStatus.NOT_SUPPORTED;

    /**
     * Uses its own CallForwardStatus enum rather than CompanionFeatureStatus, so it can name a
     * forwarding mode.
     */
    @Expose
    @SerializedName("call_fwd_status")
    public CallForwardStatus callForwardStatus = CallForwardStatus.OMIT;
}
