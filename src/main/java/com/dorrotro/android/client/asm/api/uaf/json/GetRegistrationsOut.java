package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** UAF ASM GetRegistrationsOut: the caller's registrations grouped by AppID. */
public class GetRegistrationsOut {
    @Expose
    public List<AppRegistration> appRegs = new ArrayList<>();

    public static class AppRegistration {
        @Expose
        public String appID;
        @Expose
        public List<String> keyIDs = new ArrayList<>();

        public AppRegistration() {}

        public AppRegistration(String appID, String keyID) {
            this.appID = appID;
            keyIDs.add(keyID);
        }
    }
}
