/*
 * Response bundling six status flags under hyphenated JSON keys, on top of result-code and
 * message. Each one is a primitive boolean, so a key missing from the JSON reads as false rather
 * than as unknown.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiveGExpStatusResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("global-enable")
    public boolean isEnabled;

    @Expose
    @SerializedName("device-supported")
    public boolean isSupportedDevice;

    @Expose
    @SerializedName("have-plan-mgmt-permission")
    public boolean havePlanMgmtPermissions;

    @Expose
    @SerializedName("user-opt-out")
    public boolean isOptedOut;

    @Expose
    @SerializedName("subscriber-eligible")
    public boolean isSubscriberEligible;

    @Expose
    @SerializedName("plan-set")
    public boolean isUnmeteredPlanSet;
}
