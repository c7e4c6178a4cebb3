/*
 * A Parcelable holding a timestamp, an int version and an elapsed value, written as fields 1, 2
 * and 3 between a header and its end. TimestampCreator rebuilds it, so its field ids must match
 * these.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SequencedTimestamp extends ParcelableBase {

    public static final Parcelable.Creator<SequencedTimestamp> CREATOR = new TimestampCreator();
    public final long timestamp;
    public final int version;
    public final long elapsed;

    public SequencedTimestamp(long timestamp, int version, long elapsed) {
        this.timestamp = timestamp;
        this.version = version;
        this.elapsed = elapsed;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned header position must reach endHeader after all the fields are written.
        int header = ParcelWriter.writeHeader(out);
        ParcelWriter.writeLong(out, 1, timestamp);
        ParcelWriter.writeInt(out, 2, version);
        ParcelWriter.writeLong(out, 3, elapsed);
        ParcelWriter.endHeader(out, header);
    }

}
