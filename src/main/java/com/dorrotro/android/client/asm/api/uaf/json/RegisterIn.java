package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** ASM Register request arguments. */
public class RegisterIn {
    @Expose
    public String appID;
    @Expose
    public String username;
    @Expose
    public String finalChallenge;
    @Expose
    public short attestationType;

    public boolean isValid() {
        return appID != null && appID.length() <= 512
                && username != null && !username.isEmpty() && username.length() <= 128
                && finalChallenge != null && !finalChallenge.isEmpty();
    }
}
