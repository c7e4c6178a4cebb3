package com.dorrotro.android.client.asm.api.uaf.json;

/** ASM Deregister request arguments; an empty keyID deregisters every key of the appID. */
public class DeregisterIn {
    public String appID;
    public String keyID;

    public DeregisterIn() {
    }

    public DeregisterIn(String appID, String keyID) {
        this.appID = appID;
        this.keyID = keyID;
    }
}
