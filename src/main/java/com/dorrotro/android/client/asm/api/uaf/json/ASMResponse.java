package com.dorrotro.android.client.asm.api.uaf.json;

import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.JsonObject;

import java.util.List;

/** FIDO UAF ASM response: {statusCode, responseData, exts}. */
public class ASMResponse {
    public short statusCode = Outcome.FAILURE.getUafAsmStatusCode();
    public JsonObject responseData;
    public List<Extension> exts;

    public Outcome getOutcome() {
        return Outcome.fromAsmStatusCode(statusCode);
    }

    public void setOutcome(Outcome outcome) {
        statusCode = outcome.getUafAsmStatusCode();
    }
}
