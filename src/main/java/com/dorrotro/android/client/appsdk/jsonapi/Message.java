/*
 * The JSON envelope that carries a protocol operation together with the app, device, server and
 * SDK details that go with it. Gson fills and writes it through its exposed fields.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.fidoagentapi.Extension;

import java.util.List;

public class Message {
    /**
     * Names the registration, authentication, out-of-band, list and delete steps of the protocol.
     */
    public enum OperationID {
        INIT_REG,
        FINISH_REG,
        INIT_AUTH,
        FINISH_AUTH,
        INIT_OOB_REG,
        FINISH_OOB_REG,
        INIT_OOB_AUTH,
        FINISH_OOB_AUTH,
        LIST_REG,
        DELETE_REG
    }

    @Expose
    public String version;
    @Expose
    public String operation;
    @Expose
    public String protocol;
    @Expose
    public Sdk sdk;
    @Expose
    public App app;
    @Expose
    public Device device;
    @Expose
    public Server server;
    @Expose
    public Notify notify;
    @Expose
    public Boolean regUsedOnThisDevice;

    @Expose
    public String protocolMessage;

    @Expose
    public List<ProtocolMessage> protocolMessages;

    @Expose
    public String oobData; // for OOBC
    @Expose
    public List<AuthInfo> authInfos;

    @Expose
    public List<Extension> extensions;

    @Expose
    public List<String> credentialAvailability;

    @Expose
    public QuickAuthData quickAuthData;

    /**
     * Copies field references, not contents, so both messages share the same nested objects and
     * lists. quickAuthData is not assigned here and keeps this object's own value.
     */
    public void copy(Message message) {
        version = message.version;
        operation = message.operation;
        protocol = message.protocol;
        sdk = message.sdk;
        app = message.app;
        device = message.device;
        server = message.server;
        notify = message.notify;
        protocolMessage = message.protocolMessage;
        protocolMessages = message.protocolMessages;
        oobData = message.oobData;
        authInfos = message.authInfos;
        extensions = message.extensions;
        regUsedOnThisDevice = message.regUsedOnThisDevice;
        credentialAvailability = message.credentialAvailability;
    }

}
