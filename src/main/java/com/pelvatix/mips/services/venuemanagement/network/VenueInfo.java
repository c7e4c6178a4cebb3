/*
 * Gson-mapped venue location. Name, latitude, longitude and radius all arrive as strings, so any
 * numeric use needs parsing by the caller. equals compares the four fields with
 * Intrinsics.areEqual, hashCode folds them with the multiplier 31, and toString prints them.
 * EventInfo embeds one instance.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class VenueInfo {
    /**
     * The radius is kept as text exactly as received; no unit or range is enforced here.
     */
    @SerializedName("venueRadius")
    private String venueRadius;
    @SerializedName("venue")
    private String venue;
    @SerializedName("venueLatitude")
    private String venueLatitude;
    @SerializedName("venueLongitude")
    private String venueLongitude;

    public final String getVenue() {
        return this.venue;
    }

    public final String getVenueLatitude() {
        return this.venueLatitude;
    }

    public final String getVenueLongitude() {
        return this.venueLongitude;
    }

    public final String getVenueRadius() {
        return this.venueRadius;
    }

    /**
     * The comparison runs venue, latitude, longitude, radius, which differs from the declaration
     * order but not in outcome, since all four must match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VenueInfo)) {
            return false;
        }
        VenueInfo venueInfo = (VenueInfo) other;
        if (!Intrinsics.areEqual(this.venue, venueInfo.venue)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueLatitude, venueInfo.venueLatitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueLongitude, venueInfo.venueLongitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueRadius, venueInfo.venueRadius)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Terms are folded in the same order as equals compares them, not in declaration order.
        // Reordering them would change the value but not its consistency with equals.
        return (((((this.venue.hashCode() * 31) + this.venueLatitude.hashCode()) * 31) + this.venueLongitude.hashCode()) * 31) + this.venueRadius.hashCode();
    }

    public String toString() {
        String venue = this.venue;
        String venueLatitude = this.venueLatitude;
        String venueLongitude = this.venueLongitude;
        return "VenueInfo(venue=" + venue + ", venueLatitude=" + venueLatitude + ", venueLongitude=" + venueLongitude + ", venueRadius=" + this.venueRadius + ')';
    }
}
