/*
 * Request adding a user-opt-out flag; as a primitive boolean it reads false when absent.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiveGExpSetOptinRequest extends LoginEngineServiceRequest {

    @Expose
    @SerializedName("user-opt-out")
    public boolean optOutValue;
}
