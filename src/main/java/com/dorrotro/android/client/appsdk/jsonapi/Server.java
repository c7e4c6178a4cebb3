package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The server's part of a message: a follow-up operation, its data and the registered keys.
 */
public class Server {
    @Expose
    public String newOperation;
    @Expose
    public String protocolMessage;
    @Expose
    public String nnlData;
    @Expose
    public String appID;
    @Expose
    public List<AuthenticatorResult> authenticatorsResult;
    @Expose
    public QuickAuthData quickAuthData;

    public static class AuthenticatorResult {
        @Expose
        public String keyID;
        @Expose
        public String aaid;
    }
}
