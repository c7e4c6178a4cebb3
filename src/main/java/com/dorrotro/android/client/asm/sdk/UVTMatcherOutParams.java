package com.dorrotro.android.client.asm.sdk;

import java.util.List;

/** Matcher result carrying a user verification token (UVT) that the AK verifies instead of running the matcher itself. */
public class UVTMatcherOutParams extends IMatcher.MatcherOutParams {
    private final byte[] uvt;

    public UVTMatcherOutParams(IMatcher.RESULT result, Byte authIndex, List<IMatcher.Extension> extensions, byte[] uvt) {
        super(result, authIndex, extensions);
        this.uvt = uvt;
    }

    public byte[] getUVT() { return uvt; }
}
