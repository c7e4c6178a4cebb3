package com.dorrotro.android.client.asm.api.uaf.json;

/** ASM Authenticate response data. */
public class AuthenticateOut {
    public String assertion;
    public String assertionScheme;
}
