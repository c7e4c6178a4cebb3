package com.dorrotro.android.client.asm.api.uaf.json;

/** ASM Register response data. */
public class RegisterOut {
    public String assertion;
    public String assertionScheme;
}
