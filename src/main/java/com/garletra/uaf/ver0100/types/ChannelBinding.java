package com.garletra.uaf.ver0100.types;

/** UAF 1.0 ChannelBinding of the TLS channel the client used (all optional). */
public class ChannelBinding {
    public String serverEndPoint;
    public String tlsServerCertificate;
    public String tlsUnique;
    public String cid_pubkey;
}
