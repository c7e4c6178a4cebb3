/*
 * Base response body; resultCode starts at -1, so a response that never sets it reports -1.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginEngineServiceResponse {

    @Expose
    @SerializedName("result-code")
    public int resultCode = -1;

    @Expose
    @SerializedName("message")
    public String message;
}
