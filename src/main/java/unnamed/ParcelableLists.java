/*
 * Carries a list of strings and a typed list of androidx.fragment.app.b items through a Parcel.
 * Its Creator rebuilds an instance through the Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelableLists implements Parcelable {
    public static final Creator<ParcelableLists> CREATOR = new Creator<ParcelableLists>() {
        @Override
        public ParcelableLists createFromParcel(Parcel in) {
            return new ParcelableLists(in);
        }

        @Override
        public ParcelableLists[] newArray(int size) {
            return new ParcelableLists[size];
        }
    };
    public final List strings;
    public final List typedItems;

    public ParcelableLists(Parcel in) {
        strings = in.createStringArrayList();
        typedItems = in.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order matches the constructor's read order, strings then typed items; swapping
        // either side misreads the parcel.
        out.writeStringList(strings);
        out.writeTypedList(typedItems);
    }
}
