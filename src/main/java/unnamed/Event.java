/*
 * Immutable value object that writes its 33 fields to an Android Parcel through ParcelWriter, each
 * under its own numeric field id. The first constructor checks and normalizes its input. The
 * second stores every argument unchanged. writeToParcel emits the fields inside one header block
 * in ascending id order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public final class Event extends ParcelableBase {
    /**
     * Creator registered for Parcelable reconstruction; reading the parcel back is done by
     * EventCreator.
     */
    public static final Parcelable.Creator<Event> CREATOR = new EventCreator();

    // Fields are named after the parcel field ids they are written under.
    public final String field2;
    /**
     * The checking constructor stores null here for both null and empty input, so callers see no
     * empty string from that path.
     */
    public final String field3;
    public final String field4;
    public final long field11;
    public final String field5;
    public final long field6;
    public final long field7;
    public final String field8;
    public final boolean field9;
    public final boolean field10;
    public final String field12;
    public final long field14;
    public final int field15;
    public final boolean field16;
    public final boolean field18;
    public final String field19;
    /**
     * Boxed so that it can be null as well as true or false; it is written with writeBooleanObject
     * rather than writeBoolean.
     */
    public final Boolean field21;
    public final long field22;
    /**
     * Raw list written with writeStringList, so its elements are expected to be strings.
     */
    public final List field23;
    public final String field24;
    public final String field25;
    public final String field26;
    public final String field27;
    public final boolean field28;
    public final long field29;
    public final int field30;
    public final String field31;
    public final int field32;
    public final long field34;
    public final String field35;
    public final String field36;
    public final long field37;
    public final int field38;

    /**
     * Checking constructor: field2 must pass ArgumentChecks.check before anything is stored.
     * field11 comes fourth here but tenth in the other overload. That position is what keeps the
     * two signatures distinct, so reordering parameters in either one can make calls ambiguous or
     * bind to the wrong overload.
     */
    public Event(String field2, String field3, String field4, long field11, String field5, long field6, long field7, String field8, boolean field9, boolean field10, String field12, long field14, int field15, boolean field16, boolean field18, String field19, Boolean field21, long field22, List field23, String field24, String field25, String field26, String field27, boolean field28, long field29, int field30, String field31, int field32, long field34, String field35, String field36, long field37, int field38) {
        ArgumentChecks.check(field2);
        this.field2 = field2;
        // TextUtils.isEmpty is true for both null and a zero-length string, so "" becomes null and
        // "abc" is kept.
        this.field3 = TextUtils.isEmpty(field3) ? null : field3;
        this.field4 = field4;
        this.field11 = field11;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
        this.field12 = field12;
        this.field14 = field14;
        this.field15 = field15;
        this.field16 = field16;
        this.field18 = field18;
        this.field19 = field19;
        this.field21 = field21;
        this.field22 = field22;
        this.field23 = field23;
        this.field24 = null;
        this.field25 = field25;
        this.field26 = field26;
        this.field27 = field27;
        this.field28 = field28;
        this.field29 = field29;
        this.field30 = field30;
        this.field31 = field31;
        this.field32 = field32;
        this.field34 = field34;
        this.field35 = field35;
        this.field36 = field36;
        this.field37 = field37;
        this.field38 = field38;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // writeHeader returns a value that endHeader needs to close the block. Every field write
        // must fall between these two calls.
        int header = ParcelWriter.writeHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.field2, false);
        ParcelWriter.writeString(parcel, 3, this.field3, false);
        ParcelWriter.writeString(parcel, 4, this.field4, false);
        ParcelWriter.writeString(parcel, 5, this.field5, false);
        ParcelWriter.writeLong(parcel, 6, this.field6);
        ParcelWriter.writeLong(parcel, 7, this.field7);
        ParcelWriter.writeString(parcel, 8, this.field8, false);
        ParcelWriter.writeBoolean(parcel, 9, this.field9);
        ParcelWriter.writeBoolean(parcel, 10, this.field10);
        // field11 is written under id 11, after id 10, regardless of where it sits in the
        // constructors.
        ParcelWriter.writeLong(parcel, 11, this.field11);
        ParcelWriter.writeString(parcel, 12, this.field12, false);
        // No field uses ids 13, 17, 20 or 33, so nothing is written under them.
        ParcelWriter.writeLong(parcel, 14, this.field14);
        ParcelWriter.writeInt(parcel, 15, this.field15);
        ParcelWriter.writeBoolean(parcel, 16, this.field16);
        ParcelWriter.writeBoolean(parcel, 18, this.field18);
        ParcelWriter.writeString(parcel, 19, this.field19, false);
        // Passes the Boolean object itself, so a null value reaches the writer rather than being
        // unboxed here.
        ParcelWriter.writeBooleanObject(parcel, 21, this.field21, false);
        ParcelWriter.writeLong(parcel, 22, this.field22);
        // The list is handed to writeStringList as is; its element type is not checked here.
        ParcelWriter.writeStringList(parcel, 23, this.field23, false);
        ParcelWriter.writeString(parcel, 24, this.field24, false);
        ParcelWriter.writeString(parcel, 25, this.field25, false);
        ParcelWriter.writeString(parcel, 26, this.field26, false);
        ParcelWriter.writeString(parcel, 27, this.field27, false);
        ParcelWriter.writeBoolean(parcel, 28, this.field28);
        ParcelWriter.writeLong(parcel, 29, this.field29);
        ParcelWriter.writeInt(parcel, 30, this.field30);
        ParcelWriter.writeString(parcel, 31, this.field31, false);
        ParcelWriter.writeInt(parcel, 32, this.field32);
        ParcelWriter.writeLong(parcel, 34, this.field34);
        ParcelWriter.writeString(parcel, 35, this.field35, false);
        ParcelWriter.writeString(parcel, 36, this.field36, false);
        ParcelWriter.writeLong(parcel, 37, this.field37);
        ParcelWriter.writeInt(parcel, 38, this.field38);
        // Closes the block opened by writeHeader, using the value it returned.
        ParcelWriter.endHeader(parcel, header);
    }

    /**
     * Non-checking constructor taking the fields in parcel id order (field11 after field10). It
     * skips the field2 check and the empty-to-null step for field3, so it stores exactly what it
     * is given.
     */
    public Event(String field2, String field3, String field4, String field5, long field6, long field7, String field8, boolean field9, boolean field10, long field11, String field12, long field14, int field15, boolean field16, boolean field18, String field19, Boolean field21, long field22, List field23, String field24, String field25, String field26, String field27, boolean field28, long field29, int field30, String field31, int field32, long field34, String field35, String field36, long field37, int field38) {
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field11 = field11;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
        this.field12 = field12;
        this.field14 = field14;
        this.field15 = field15;
        this.field16 = field16;
        this.field18 = field18;
        this.field19 = field19;
        this.field21 = field21;
        this.field22 = field22;
        this.field23 = field23;
        this.field24 = field24;
        this.field25 = field25;
        this.field26 = field26;
        this.field27 = field27;
        this.field28 = field28;
        this.field29 = field29;
        this.field30 = field30;
        this.field31 = field31;
        this.field32 = field32;
        this.field34 = field34;
        this.field35 = field35;
        this.field36 = field36;
        this.field37 = field37;
        this.field38 = field38;
    }

}
