/*
 * Request adding a global-enable flag to the shared version, operation and subscription fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiveGExpSetEnabledRequest extends LoginEngineServiceRequest {

    @Expose
    @SerializedName("global-enable")
    public boolean enabled;
}
