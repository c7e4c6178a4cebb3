/*
 * Gson model of one extension, whose @Expose fields map directly to the JSON keys fail_if_unknown,
 * id and data.
 */
package com.dorrotro.android.client.fidoagentapi;

import com.google.gson.annotations.Expose;

import unnamed.ExtensionInfo;

public class Extension implements ExtensionInfo {
    @Expose
    public boolean fail_if_unknown;
    @Expose
    public String id;
    /**
     * Raw text; PlayIntegrity parses it as a JSON object.
     */
    @Expose
    public String data;

    @Override
    public boolean isFailIfUnknown() {
        return this.fail_if_unknown;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getData() {
        return this.data;
    }
}
