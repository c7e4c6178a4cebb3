package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.JsonObject;

import java.util.List;

/** FIDO UAF ASM request: {requestType, asmVersion, authenticatorIndex, args, exts}. */
public class ASMRequest {
    public String requestType;
    public Version asmVersion;
    public Short authenticatorIndex;
    public JsonObject args;
    public List<Extension> exts;
}
