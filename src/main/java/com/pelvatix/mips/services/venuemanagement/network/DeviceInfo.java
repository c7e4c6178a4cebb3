/*
 * Gson-mapped holder for one manufacturer entry: the "oem" JSON key fills oem and "models" fills a
 * list of model strings. equals compares both fields with the null-tolerant Intrinsics.areEqual,
 * hashCode combines them with the usual multiplier 31, and toString prints both. EventInfo carries
 * a list of these.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    @SerializedName("oem")
    private String oem;

    @SerializedName("models")
    private List<String> models;

    public final List getModels() {
        return this.models;
    }

    public final String getOem() {
        return this.oem;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) other;
        if (!Intrinsics.areEqual(this.oem, deviceInfo.oem)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.models, deviceInfo.models)) {
            return false;
        }

        return true;
    }

    /**
     * The hash is the oem hash times 31 plus the models hash, so two objects that equals treats as
     * the same give the same value.
     */
    public int hashCode() {
        return (this.oem.hashCode() * 31) + this.models.hashCode();
    }

    public String toString() {
        return "DeviceInfo(oem=" + this.oem + ", models=" + this.models + ')';
    }
}
