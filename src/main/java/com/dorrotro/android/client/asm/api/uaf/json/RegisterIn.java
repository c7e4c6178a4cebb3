package com.dorrotro.android.client.asm.api.uaf.json;

/** ASM Register request arguments. */
public class RegisterIn {
    public String appID;
    public String username;
    public String finalChallenge;
    public short attestationType;

    public boolean isValid() {
        return appID != null && appID.length() <= 512
                && username != null && !username.isEmpty() && username.length() <= 128
                && finalChallenge != null && !finalChallenge.isEmpty();
    }
}
