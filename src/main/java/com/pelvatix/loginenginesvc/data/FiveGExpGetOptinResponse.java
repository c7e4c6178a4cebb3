/*
 * Response with user-opt-out and global-enable flags, using the same JSON keys as both set
 * requests.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiveGExpGetOptinResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("user-opt-out")
    public boolean optOutValue;

    @Expose
    @SerializedName("global-enable")
    public boolean isEnabled;
}
