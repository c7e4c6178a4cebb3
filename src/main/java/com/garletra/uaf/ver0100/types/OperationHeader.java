package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.google.gson.annotations.Expose;

import java.util.List;

/** UAF 1.0 message header {upv, op, appID, serverData, exts}. */
public class OperationHeader {
    public enum OperationType {Reg, Auth, Dereg}

    @Expose
    public Version upv = new Version((short) 1, (short) 0);
    @Expose
    public OperationType op;
    @Expose
    public String appID;
    @Expose
    public String serverData;
    @Expose
    public List<Extension> exts;

    public boolean isValid() {
        if (upv == null || op == null || (appID != null && appID.length() > 512)
                || (serverData != null && (serverData.isEmpty() || serverData.length() > 1536))) {
            return false;
        }
        return true;
    }
}
