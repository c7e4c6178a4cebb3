/*
 * Builds the final challenge text from the appID, server challenge, facet ID and channel binding.
 */
package com.garletra.uaf.ver0100.types;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/** UAF 1.0 FinalChallengeParams; the final challenge is its JSON, base64url encoded. */
public class FinalChallengeParams {
    public final String appID;
    public final String challenge;
    public final String facetID;
    public final ChannelBinding channelBinding;

    public FinalChallengeParams(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
        this.appID = appID;
        this.challenge = challenge;
        this.facetID = facetID;
        // A null binding becomes an empty ChannelBinding, so the JSON still has a channelBinding
        // object, written as {} when no field is set.
        this.channelBinding = channelBinding != null ? channelBinding : new ChannelBinding();
    }

    public String getFinalChallenge() {
        // Gson writes every field and leaves out null ones; the UTF-8 bytes are then Base64url
        // encoded without padding or line breaks.
        byte[] json = new Gson().toJson(this).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
