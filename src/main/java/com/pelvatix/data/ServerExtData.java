/*
 * Data holder that Gson serializes through its @Expose fields; each new EAPAKAServerData starts at
 * version 1 and status -1, and reads build and device details when it is constructed.
 */
package com.pelvatix.data;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.dorrotro.verizon.fidoagent.BuildConfig;

public class ServerExtData {

    public static class EAPAKAServerData {
        @Expose public int version=1;
        @Expose public int status=-1;
        @Expose public String message;
        @Expose public String signature;
        @Expose public String token;
        /**
         * Name and code joined by a slash: name 3.1 with code 42 gives 3.1/42.
         */
        @Expose public String fidoAgentVersion = BuildConfig.VERSION_NAME + "/"  + BuildConfig.VERSION_CODE;
        @Expose public String deviceMake = android.os.Build.MANUFACTURER;
        @Expose public String deviceModel = android.os.Build.MODEL;
        // OS version; the field name is its JSON key
        @Expose String a = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Build.VERSION.RELEASE_OR_CODENAME : Build.VERSION.RELEASE;
    }
}
