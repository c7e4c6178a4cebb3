/*
 * Response describing the running service's build and configuration under hyphenated keys, on top
 * of result-code and message.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfoResponse extends LoginEngineServiceResponse {

    /**
     * svcApiVersion starts at 1, while the other numbers start at 0 and the booleans at false, so
     * a field never assigned is serialized with these values.
     */
    @Expose
    @SerializedName("svc-api-ver")
    public int svcApiVersion = 1;

    @Expose
    @SerializedName("version-code")
    public long versionCode;

    @Expose
    @SerializedName("version-name")
    public String versionName;

    @Expose
    @SerializedName("build-type")
    public String buildType;

    @Expose
    @SerializedName("build-time")
    public long buildTime;

    @Expose
    @SerializedName("build-flavor")
    public String buildFlavor;

    @Expose
    @SerializedName("env-target")
    public String spcEnvTarget;

    @Expose
    @SerializedName("mec-env-target")
    public String mecEnvTarget;

    @Expose
    @SerializedName("mec-eds-ip-pref")
    public String mecEdsIpPref;

    @Expose
    @SerializedName("doze-ignore")
    public boolean ignoreDoze;

    @Expose
    @SerializedName("carrier-privileges")
    public boolean carrierPriv;

    /**
     * extraFeatures stays null unless it is assigned, so an empty array and an absent list remain
     * distinct.
     */
    @Expose
    @SerializedName("extra-features")
    public String[] extraFeatures;

}
