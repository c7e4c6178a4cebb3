package com.dorrotro.android.client.asm.api.uaf.json;

/** FIDO UAF extension {id, data (base64url), fail_if_unknown}. */
public class Extension extends com.dorrotro.android.client.fidoagentapi.Extension {

    public Extension(String id, String data, boolean failIfUnknown) {
        this.id = id;
        this.data = data;
        this.fail_if_unknown = failIfUnknown;
    }

    /** An id and data present. */
    public boolean isValid() {
        return id != null && !id.isEmpty() && data != null;
    }
}
