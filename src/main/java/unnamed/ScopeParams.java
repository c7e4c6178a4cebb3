/*
 * Parcelable holding three version integers and an array of Scopes, written as numbered fields
 * inside one header block.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ScopeParams extends ParcelableBase {
    /**
     * The creator turns a Parcel back into a ScopeParams.
     */
    public static final Parcelable.Creator<ScopeParams> CREATOR = new ScopeParamsCreator();

    public final int version;
    public final int minVersion;
    public final int maxVersion;
    public final Scope[] scopes;

    public ScopeParams(int version, int minVersion, int maxVersion, Scope[] scopes) {
        this.version = version;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.scopes = scopes;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int v = this.version;
        // writeHeader returns a value that endHeader needs, so every field must be written between
        // those two calls.
        int header = ParcelWriter.writeHeader(out);
        // Field ids 1 to 4 identify the values in the parcel. Changing or reusing an id breaks
        // reading.
        ParcelWriter.writeInt(out, 1, v);
        ParcelWriter.writeInt(out, 2, minVersion);
        ParcelWriter.writeInt(out, 3, maxVersion);
        ParcelWriter.writeParcelableArray(out, 4, scopes, flags, false);
        ParcelWriter.endHeader(out, header);
    }
}
