/*
 * Request naming the wanted token kind in the token-type string, alongside the shared base fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenRequest extends LoginEngineServiceRequest {

    @Expose
    @SerializedName("token-type")
    public String tokenType;
}
