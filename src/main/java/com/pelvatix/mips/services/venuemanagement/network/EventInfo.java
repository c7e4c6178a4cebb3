/*
 * Gson-mapped description of one event: its id and name, a nested VenueInfo, a list of DeviceInfo
 * entries, start, end and last-updated times kept as raw strings, and a list of action strings.
 * EventData carries a list of these. The getters expose the fields unchanged, and the time strings
 * are not parsed here. equals and toString treat every field the same way, while hashCode treats
 * deviceInfoList as its one nullable field.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EventInfo {
    @SerializedName("eventId")
    private String eventId;

    /**
     * The JSON key "eventName" fills the field named event, so renaming the field keeps the wire
     * format as long as the annotation stays.
     */
    @SerializedName("eventName")
    private String event;

    @SerializedName("venueInfo")
    private VenueInfo venueInfo;

    @SerializedName("deviceInfo")
    private List<DeviceInfo> deviceInfoList;

    @SerializedName("startDateTime")
    private String startDateTime;

    @SerializedName("endDateTime")
    private String endDateTime;

    @SerializedName("eventActions")
    private List<String> eventActions;

    @SerializedName("eventLastUpdated")
    private String eventLastUpdated;

    public final String getEndDateTime() {
        return this.endDateTime;
    }

    public final List getDeviceInfoList() {
        return this.deviceInfoList;
    }

    public final String getEvent() {
        return this.event;
    }

    public final List getEventActions() {
        return this.eventActions;
    }

    public final String getEventId() {
        return this.eventId;
    }

    public final String getEventLastUpdated() {
        return this.eventLastUpdated;
    }

    public final String getStartDateTime() {
        return this.startDateTime;
    }

    public final VenueInfo getVenueInfo() {
        return this.venueInfo;
    }

    /**
     * Fields are compared in declaration order with Intrinsics.areEqual. The nested VenueInfo and
     * the DeviceInfo list use their own equals, so two events match only when the venue details
     * and every device entry also match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EventInfo)) {
            return false;
        }
        EventInfo eventInfo = (EventInfo) other;
        if (!Intrinsics.areEqual(this.eventId, eventInfo.eventId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.event, eventInfo.event)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueInfo, eventInfo.venueInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceInfoList, eventInfo.deviceInfoList)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.startDateTime, eventInfo.startDateTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endDateTime, eventInfo.endDateTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eventActions, eventInfo.eventActions)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eventLastUpdated, eventInfo.eventLastUpdated)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Partial hash over eventId, event and venueInfo, already multiplied by 31 so the
        // device-list term can be added directly.
        int result = (((((this.eventId.hashCode() * 31) + this.event.hashCode()) * 31) + this.venueInfo.hashCode()) * 31);
        // the device list may be missing from the payload
        List<DeviceInfo> deviceInfoList = this.deviceInfoList;
        // A null device list adds 0. Start, end, actions and last-updated are then folded in with
        // the same multiplier 31, which keeps the hash consistent with equals for events that
        // arrive without devices.
        return ((((result + (deviceInfoList == null ? 0 : deviceInfoList.hashCode())) * 31 + this.startDateTime.hashCode()) * 31 + this.endDateTime.hashCode()) * 31 + this.eventActions.hashCode()) * 31 + this.eventLastUpdated.hashCode();
    }

    /**
     * Copies the fields into locals before concatenating them. Every field is printed in
     * declaration order, and a null field shows as "null".
     */
    public String toString() {
        String eventId = this.eventId;
        String event = this.event;
        VenueInfo venueInfo = this.venueInfo;
        List deviceInfoList = this.deviceInfoList;
        String startDateTime = this.startDateTime;
        String endDateTime = this.endDateTime;
        List<String> eventActions = this.eventActions;
        String eventLastUpdated = this.eventLastUpdated;
        return "EventInfo(eventId=" + eventId + ", event=" + event + ", venueInfo=" + venueInfo + ", deviceInfoList=" + deviceInfoList + ", startDateTime=" + startDateTime + ", endDateTime=" + endDateTime + ", eventActions=" + eventActions + ", eventLastUpdated=" + eventLastUpdated + ')';
    }
}
