package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

/**
 * One protocol's message inside a multi-protocol server message.
 */
public class ProtocolMessage {
    @Expose
    public String protocol;
    @Expose
    public String protocolMessage;
}
