/*
 * Runtime exception carrying an Outcome plus an optional JSON payload. The message is the outcome
 * name, with msg appended in parentheses when given, so msg "late" yields the name followed by "
 * (late)".
 */
package com.garletra.uaf.ver0100.types;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

public class UafException extends RuntimeException {
    public final Outcome outcome;
    /**
     * Stays null unless the extensions constructor or setAcceptedAuthenticators creates it, so
     * callers of getAdditionalData must handle null.
     */
    public JsonObject additionalData = null;

    public UafException(Outcome outcome) {
        super(outcome.name());
        this.outcome = outcome;
    }

    public UafException(Outcome outcome, String msg) {
        super(outcome.name() + (msg != null ? " (" + msg + ")" : ""));
        this.outcome = outcome;
    }

    public UafException(Outcome outcome, List<Extension> extensions) {
        super(outcome.name());
        this.outcome = outcome;
        additionalData = new JsonObject();

        // Null extensions still leave an empty JSON object rather than null.
        if (extensions != null) {
            additionalData.add("exts", new Gson().toJsonTree(extensions).getAsJsonArray());
        }
    }

    public Outcome error() { return outcome; }

    public JsonObject getAdditionalData() {
        return additionalData;
    }

    public void setAcceptedAuthenticators(JsonArray acceptedAuthenticators) {
        if (acceptedAuthenticators != null) {
            if (additionalData == null) {
                additionalData = new JsonObject();
            }
            // A second call replaces the earlier authenticators member, and a null argument
            // changes nothing.
            additionalData.add("authenticators", acceptedAuthenticators);
        }
    }
}
