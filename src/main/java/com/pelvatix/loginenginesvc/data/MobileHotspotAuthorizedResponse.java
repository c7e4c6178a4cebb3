/*
 * Response with one mobile-hotspot-authorized flag, a primitive boolean that reads false when the
 * key is absent.
 */
package com.pelvatix.loginenginesvc.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileHotspotAuthorizedResponse extends LoginEngineServiceResponse {

    @Expose
    @SerializedName("mobile-hotspot-authorized")
    public boolean mobileHotspotAuthorized;
}
