package com.dorrotro.android.client.asm.core;

/** What the matcher is to show: the transaction text (base64url) and its content type, if any. */
public class GetInfoParams {
    public final String transaction;
    public final String contentType;

    public GetInfoParams() {
        this(null, null);
    }

    public GetInfoParams(String transaction, String contentType) {
        this.transaction = transaction;
        this.contentType = contentType;
    }
}
