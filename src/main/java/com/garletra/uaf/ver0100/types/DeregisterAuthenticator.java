package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

/** One authenticator key to deregister {aaid, keyID}; empty values mean all. */
public class DeregisterAuthenticator {
    @Expose
    public String aaid;
    @Expose
    public String keyID;
}
