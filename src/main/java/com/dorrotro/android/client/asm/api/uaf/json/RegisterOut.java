package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** ASM Register response data. */
public class RegisterOut {
    @Expose
    public String assertion;
    @Expose
    public String assertionScheme;
}
