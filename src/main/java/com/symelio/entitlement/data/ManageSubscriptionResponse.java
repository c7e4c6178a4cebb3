/*
 * Response body that adds a subscription result, a service URL with its content type and user
 * data, and nested profile download details to the common result code.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums.SubscriptionResult;

public class ManageSubscriptionResponse extends EuiccProvisioningServiceResponse {
    @Expose
    @SerializedName("subscription_result")
    public SubscriptionResult subscriptionResult;

    @Expose
    @SerializedName("subscription_service_url")
    public String subscriptionServiceUrl;

    @Expose
    @SerializedName("subscription_service_content_type")
    public String subscriptionServiceUrlContentType;

    @Expose
    @SerializedName("subscription_service_user_data")
    public String subscriptionServiceUrlData;

    /**
     * Nested object holding the profile's SMDP address, ICCID and activation code.
     */
    @Expose
    @SerializedName("download_info")
    public DownloadInfo downloadInfo;
}
