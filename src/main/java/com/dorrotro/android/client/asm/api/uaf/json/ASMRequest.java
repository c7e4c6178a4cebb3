package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import com.google.gson.JsonObject;

import java.util.List;

/** FIDO UAF ASM request: {requestType, asmVersion, authenticatorIndex, args, exts}. */
public class ASMRequest {
    @Expose
    public String requestType;
    @Expose
    public Version asmVersion;
    @Expose
    public Short authenticatorIndex;
    @Expose
    public JsonObject args;
    @Expose
    public List<Extension> exts;
}
