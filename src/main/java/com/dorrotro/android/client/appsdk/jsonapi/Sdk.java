package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The client SDK's version and the protocols it can use on this device.
 */
public class Sdk {
    @Expose
    public String version;
    @Expose
    public List<Protocol> protocols;
}
