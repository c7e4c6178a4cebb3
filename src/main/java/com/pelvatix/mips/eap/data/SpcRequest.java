package com.pelvatix.mips.eap.data;

/**
 * Top-level SPC request object that holds a list of requests to perform in a single call to the network.
 */
public class SpcRequest {
    /**
     * Actions are sent together in one network call; the array is stored unchecked and may be
     * null.
     */
    public final SpcActionRequest[] requestActions;

    public SpcRequest(SpcActionRequest[] actions) {
        this.requestActions = actions;
    }

    public SpcActionRequest[] getRequestActions() {
        return requestActions;
    }
}
