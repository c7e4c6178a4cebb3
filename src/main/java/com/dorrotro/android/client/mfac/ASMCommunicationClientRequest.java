package com.dorrotro.android.client.mfac;

/** A request to an ASM: the ASM request JSON. */
public class ASMCommunicationClientRequest {
    public String sRequest;

    public ASMCommunicationClientRequest(String request) {
        this.sRequest = request;
    }
}
