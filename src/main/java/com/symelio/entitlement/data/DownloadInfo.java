/*
 * Holds the three profile strings nested as download_info in ManageSubscriptionResponse: the SMDP
 * address, ICCID and activation code, all null until set.
 */
package com.symelio.entitlement.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DownloadInfo {
    @Expose
    @SerializedName("profile_smdp_address")
    public String profileSmdpAddress;

    @Expose
    @SerializedName("profile_iccid")
    public String profileIccid;

    @Expose
    @SerializedName("profile_activation_code")
    public String profileActivationCode;
}
