/*
 * Response body that adds an eligibility value, a set of companion service types and three
 * not_enabled strings to the common result code.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionAppEligibility;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.CompanionServiceType;

import java.util.EnumSet;

public class CheckEligibilityResponse extends EuiccProvisioningServiceResponse {
    @Expose
    @SerializedName("companion_app_eligibility")
    public CompanionAppEligibility  eligibility;

    /**
     * An EnumSet holds each service type at most once.
     */
    @Expose
    @SerializedName("companion_device_services")
    public EnumSet<CompanionServiceType> companionDeviceServices;

    /**
     * The URL, its content type and its user data travel as three separate strings.
     */
    @Expose
    @SerializedName("not_enabled_url")
    public String notEnabledUrl;

    @Expose
    @SerializedName("not_enabled_content_type")
    public String notEnabledUrlContentType;

    @Expose
    @SerializedName("not_enabled_user_data")
    public String notEnabledUrlData;
}
