package com.dorrotro.android.client.fidoagentapi;

/** Version of the FIDO agent: the app's version and the FIDO library's. */
public class VersionInfo {
    public String agentVersion;
    public long versionCode;
    public String libVersion;
    public String packageName;
}
