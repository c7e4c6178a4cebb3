package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** ASM Authenticate response data. */
public class AuthenticateOut {
    @Expose
    public String assertion;
    @Expose
    public String assertionScheme;
}
