package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Version;

import java.util.List;

/** FIDO AppID and Facet: one entry of a trusted facets list {version, ids}. */
public class TrustedFacets {
    public Version version;
    public List<String> ids;

    public boolean isValid() {
        return version != null;
    }
}
