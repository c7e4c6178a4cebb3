package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A UAF client's discovery data: the protocol versions it speaks and its authenticators.
 */
public class DiscoveryInfo {
    @Expose
    public List<Version> supportedUAFVersions = new ArrayList<>();

    @Expose
    public List<Object> availableAuthenticators = new ArrayList<>();

    public static class Version {
        @Expose
        public int major;
        @Expose
        public int minor;

        @Override
        public String toString() {
            return major + "." + minor;
        }
    }
}
