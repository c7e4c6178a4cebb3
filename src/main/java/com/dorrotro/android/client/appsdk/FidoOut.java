package com.dorrotro.android.client.appsdk;

import com.google.gson.annotations.Expose;

/**
 * Result of one request to a protocol client (UAF client or FIDO2 platform).
 */
public class FidoOut {
    /** UAF message or response of the FIDO operation */
    @Expose public String fidoResponse;
    /** Additional data, for example the facet ID for DISCOVER */
    @Expose public String responseParams;
    @Expose public String discoveryData;
    @Expose public ResultType fidoStatus;
    public boolean isQuickSupported;
    public boolean isPlatformAuthenticator;
    public boolean isSharedPasskey;
    public boolean isHybrid;
    public AppSDKException.SubSystem subSystem;

    public FidoOut setStatus(ResultType status) {
        fidoStatus = status;
        return this;
    }
}
