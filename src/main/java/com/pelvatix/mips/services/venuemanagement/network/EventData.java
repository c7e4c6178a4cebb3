/*
 * Top-level Gson-mapped payload: "eventsInfo" becomes a list of EventInfo entries, next to the
 * integer "frequency" and "profileVersion" values. Nothing here checks ranges, and an absent
 * numeric key leaves its int field at 0. The getters return the stored values unchanged.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EventData {
    @SerializedName("eventsInfo")
    private List<EventInfo> eventInfoList;

    @SerializedName("frequency")
    private int frequency;

    @SerializedName("profileVersion")
    private int profileVersion;

    public final List getEventInfoList() {
        return this.eventInfoList;
    }

    public final int getFrequency() {
        return this.frequency;
    }

    public final int getProfileVersion() {
        return this.profileVersion;
    }

    /**
     * Equality needs the event lists to match element by element, through List equality and so
     * EventInfo.equals, and then both integers to match exactly.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EventData)) {
            return false;
        }
        EventData eventData = (EventData) other;
        if (!Intrinsics.areEqual(this.eventInfoList, eventData.eventInfoList)) {
            return false;
        }
        if (this.frequency != eventData.frequency) {
            return false;
        }
        if (this.profileVersion != eventData.profileVersion) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the three fields in with the multiplier 31:
        // ((listHash*31)+frequency)*31+profileVersion. For example, an empty list (hash 1),
        // frequency 2 and version 3 give (1*31+2)*31+3 = 1026.
        return (((this.eventInfoList.hashCode() * 31) + Integer.hashCode(this.frequency)) * 31) + Integer.hashCode(this.profileVersion);
    }

    public String toString() {
        return "EventData(eventInfoList=" + this.eventInfoList + ", frequency=" + this.frequency + ", profileVersion=" + this.profileVersion + ')';
    }
}
