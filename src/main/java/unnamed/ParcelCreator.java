/*
 * Rebuilds a ResultItem from a Parcel written as a header-delimited object of numbered fields. The
 * loop reads one field header at a time until the data position reaches the bound returned by
 * beginObjectHeader. It routes ids 1 to 9 to typed reads and skips any other id, so unknown fields
 * are tolerated.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int start = ParcelUtil.beginObjectHeader(parcel);
        // A field missing from the parcel keeps its default here: 0 for numbers, null for strings
        // and -1 for platformSubGroup.
        int itemID= 0;
        int askID= 0;
        int orderID= 0;
        long priceFirst= 0;
        long priceSecond= 0;
        String titleSlot= null;
        String vendorSlot= null;
        int platformGroup= 0;
        int platformSubGroup= -1;
        while (parcel.dataPosition() < start) {
            int header = ParcelUtil.readHeader(parcel);

            // A field id seen twice keeps its last value, because each case simply reassigns.
            switch (ParcelUtil.getFieldId(header)) {
                case 1:
                    itemID= ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    askID= ParcelUtil.readInt(parcel, header);
                    break;
                case 3:
                    orderID= ParcelUtil.readInt(parcel, header);
                    break;
                case 4:
                    priceFirst= ParcelUtil.readLong(parcel, header);
                    break;
                case 5:
                    priceSecond= ParcelUtil.readLong(parcel, header);
                    break;
                case 6:
                    titleSlot= ParcelUtil.readString(parcel, header);
                    break;
                case 7:
                    vendorSlot= ParcelUtil.readString(parcel, header);
                    break;
                case 8:
                    platformGroup= ParcelUtil.readInt(parcel, header);
                    break;
                case 9:
                    platformSubGroup= ParcelUtil.readInt(parcel, header);
                    break;
                default:
                    // An unknown id has its payload skipped, so the next header is read from the
                    // right position.
                    ParcelUtil.skipUnknownField(parcel, header);
            }
        }
        // Closes the object against the bound, after all fields are consumed, and before the item
        // is built.
        ParcelUtil.finishObjectHeader(parcel, start);
        return new ResultItem(itemID, askID, orderID, priceFirst,
                priceSecond, titleSlot, vendorSlot, platformGroup, platformSubGroup);
    }

    @Override
    public final Object[] newArray(int param) {
      // Returns an empty ResultItem array of the requested length.
      return new ResultItem[param];
    }
}
