/*
 * Carries the server's inputs for deriving a quick-auth challenge; Gson fills the exposed fields,
 * and isNotEmpty tells callers whether a challenge was sent.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

/**
 * Data for a quick authentication whose challenge the client derives itself (PBKDF2).
 */
public class QuickAuthData {
    @Expose
    public String challenge;
    @Expose
    public String saltSuffix;
    @Expose
    public Integer keyLength;
    @Expose
    public String clientTime;
    @Expose
    public Algorithm algorithm;

    public static class Algorithm {
        @Expose
        public Integer minIterations;
        @Expose
        public String iterations;
    }

    /**
     * Checks only challenge, and an empty string counts as absent; the other fields may still be
     * null when this returns true.
     */
    public boolean isNotEmpty() {
        return challenge != null && !challenge.isEmpty();
    }
}
