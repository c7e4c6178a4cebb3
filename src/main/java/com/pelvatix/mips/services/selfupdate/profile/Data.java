/*
 * Payload of an update profile. ParseProfileWorker processes both apps and pending through the
 * same download path, and it stores daymod only when it is positive. @Keep preserves the field
 * names for deserialization.
 */
package com.pelvatix.mips.services.selfupdate.profile;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Data {

    @Keep
    public static class VoWifi {
        boolean notify;
        int alarmInMin;
    }

    public List<String> mvsconfig;
    public List<App> apps;
    public List<App> pending;

    public String profileId;
    public int daymod;
    public int slotmod;
    public int slotdur;

    public Data.VoWifi voWifi;
}
