package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** ASM Deregister request arguments; an empty keyID deregisters every key of the appID. */
public class DeregisterIn {
    @Expose
    public String appID;
    @Expose
    public String keyID;

    public DeregisterIn() {
    }

    public DeregisterIn(String appID, String keyID) {
        this.appID = appID;
        this.keyID = keyID;
    }
}
