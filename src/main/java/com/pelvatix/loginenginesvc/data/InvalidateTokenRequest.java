/*
 * Request with an optional delete-all flag, left null rather than false when absent.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvalidateTokenRequest extends LoginEngineServiceRequest {

    @Expose
    @SerializedName("delete-all")
    public Boolean deleteAll;

}
