/*
 * Base request body that maps hyphenated JSON keys onto fields, which subclasses extend with their
 * own keys.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginEngineServiceRequest {

    /**
     * Gson builds the object through its no-arg constructor, so version stays -1 when the key is
     * missing, while the boxed fields stay null.
     */
    @Expose
    @SerializedName("version")
    public int version = -1;

    @Expose
    @SerializedName("operation")
    public String operation;

    @Expose
    @SerializedName("no-cache")
    public Boolean noCache;

    @Expose
    @SerializedName("subscription-id")
    public Integer subscriptionId;

    @Expose
    @SerializedName("calling-package")
    public String callingPackageName;
}
