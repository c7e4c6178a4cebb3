/*
 * Response adding token and subscription-id, the latter null when absent; IdentityResponse extends
 * it with further fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("subscription-id")
    public Integer subscriptionId;
}
