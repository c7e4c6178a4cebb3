/*
 * Extends TokenResponse, so its JSON carries result-code, message, token and subscription-id along
 * with identity strings and signature fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityResponse extends TokenResponse{

    @Expose
    @SerializedName("imsi")
    public String imsi;

    @Expose
    @SerializedName("mdn")
    public String mdn;

    @Expose
    @SerializedName("imei")
    public String imei;

    @Expose
    @SerializedName("sig-data")
    public String signatureData;

    /**
     * The three sig- numbers are primitive longs, so a missing key reads as 0.
     */
    @Expose
    @SerializedName("sig-create")
    public long signatureCreate;

    @Expose
    @SerializedName("sig-expire")
    public long signatureExpire;

    @Expose
    @SerializedName("sig-tid")
    public long signatureTid;
}
