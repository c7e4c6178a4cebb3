/*
 * Version and environment snapshot with final fields that crosses process boundaries as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because values are read
 * back by position with no tags. CREATOR is what the platform uses to rebuild instances.
 */
package com.pelvatix.eps;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class EpsVersionInfo implements Parcelable {

    public final String versionName;
    public final int versionCode;
    public final String[] features;
    public final long buildTime;
    public final String spcTarget;
    public final String smdpTarget;
    public final boolean smdpOverrideSpc;

    public EpsVersionInfo(
            String versionName,
            int versionCode,
            String[] features,
            long buildTime,
            String spcTarget,
            String smdpTarget,
            boolean smdpOverrideSpc) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        // Copies the array so later changes to the caller's array do not show here; null stays
        // null.
        this.features = features == null ? null : Arrays.copyOf(features, features.length);
        this.buildTime = buildTime;

        this.spcTarget = spcTarget;
        this.smdpTarget = smdpTarget;
        this.smdpOverrideSpc = smdpOverrideSpc;
    }

    public EpsVersionInfo(Parcel src) {
        versionName = src.readString();
        versionCode = src.readInt();
        // A features array written as null comes back as null.
        features = src.createStringArray();
        buildTime = src.readLong();
        spcTarget = src.readString();
        smdpTarget = src.readString();
        // The boolean travels as one byte: 0x01 means true, and any other value means false.
        smdpOverrideSpc = src.readByte() == 0x01;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeStringArray(features);
        dest.writeLong(buildTime);
        dest.writeString(spcTarget);
        dest.writeString(smdpTarget);
        dest.writeByte(smdpOverrideSpc ? (byte)0x01 : 0x00);
    }

    public static final Creator<EpsVersionInfo> CREATOR = new Creator<EpsVersionInfo>() {
        @Override
        public EpsVersionInfo createFromParcel(Parcel src) {
            return new EpsVersionInfo(src);
        }

        @Override
        public EpsVersionInfo[] newArray(int size) {
            // Used by the platform to allocate typed arrays when unparceling arrays of this type.
            return new EpsVersionInfo[size];
        }
    };
}
