package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.JsonObject;

import java.util.List;

/** FIDO UAF ASM response: {statusCode, responseData, exts}. */
public class ASMResponse {
    @Expose
    public short statusCode = Outcome.FAILURE.getUafAsmStatusCode();
    @Expose
    public JsonObject responseData;
    @Expose
    public List<Extension> exts;

    public Outcome getOutcome() {
        return Outcome.fromAsmStatusCode(statusCode);
    }

    public void setOutcome(Outcome outcome) {
        statusCode = outcome.getUafAsmStatusCode();
    }
}
