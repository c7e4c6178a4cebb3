/*
 * Adds a single global-enable flag to the shared result-code and message response fields.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiveGExpGetEnabledResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("global-enable")
    public boolean isEnabled;
}
