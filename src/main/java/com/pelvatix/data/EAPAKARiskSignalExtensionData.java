/*
 * Gson model for risk-signal extension options; the boxed Integer and Long stay null when not set,
 * while the two flags default to false.
 */
package com.pelvatix.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EAPAKARiskSignalExtensionData {
    @Expose
    @SerializedName("simSubscriptionId")
    public Integer subscriptionId = null;

    @Expose
    @SerializedName("bypass")
    public boolean bypass = false;

    @Expose
    @SerializedName("useAuthToken")
    public boolean useAuthToken = false;

    @Expose
    @SerializedName("timeoutMs")
    public Long timoutMs = null;
}
