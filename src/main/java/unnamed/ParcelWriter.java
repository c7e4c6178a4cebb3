/*
 * Writes objects into an Android Parcel as a sequence of tagged fields. Each field starts with one
 * int whose low 16 bits hold the field id and high 16 bits the payload size. Fixed-size values put
 * their size there directly. Variable-size ones set the high half to 0xffff and write a separate
 * size int, patched once the payload is written. Callers open an object with writeHeader, write
 * its fields, then pass the returned position to endHeader. For a null value, the end flag chooses
 * between a zero-size header and omitting the field entirely.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class ParcelWriter {

  /**
   * Closes the object opened by writeHeader, so token must be the position that call returned.
   */
  public static void endHeader(Parcel data, int token) {
    endSizedField(data, token);
  }

  public static void writeBoolean(Parcel data, int field, boolean val) {
    // Booleans take a full 4-byte int, 1 for true and 0 for false.
    writeTagHeader(data, field, 4);
    data.writeInt(val ? 1 : 0);
  }

  public static void writeBooleanObject(Parcel parcel, int field,
      Boolean data, boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

      return;
    }

    writeTagHeader(parcel, field, 4);
    parcel.writeInt(data ? 1 : 0);
  }

  public static void writeBundle(Parcel parcel, int field, Bundle data,
      boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeBundle(data);
      endSizedField(parcel, start);
    }
  }

  public static void writeByteArray(Parcel parcel, int field, byte[] b, boolean end) {
    if (b == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeByteArray(b);
      endSizedField(parcel, start);
    }
  }

  public static void writeDoubleObject(Parcel data, int field, Double d,
      boolean end) {
    if (d == null) {
      if (end) {
        writeTagHeader(data, field, 0);
      }

    } else {
      // A double is a fixed 8 bytes, so its size fits in the header's high half and no separate
      // size int is needed.
      writeTagHeader(data, field, 8);
      data.writeDouble(d);
    }
  }

  public static void writeFloatObject(Parcel parcel, int field, Float d,
      boolean end) {
    if (d == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      writeTagHeader(parcel, field, 4);
      parcel.writeFloat(d);
    }
  }

  public static void writeStrongBinder(Parcel parcel, int field, IBinder binder,
      boolean end) {
    if (binder == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeStrongBinder(binder);
      endSizedField(parcel, start);
    }
  }

  public static void writeInt(Parcel data, int field, int i) {
    writeTagHeader(data, field, 4);
    data.writeInt(i);
  }

  public static void writeIntArray(Parcel parcel, int field, int[] data, boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeIntArray(data);
      endSizedField(parcel, start);
    }
  }

  public static void writeIntegerList(Parcel parcel, int field, List<Integer> data,
      boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      // Writes the element count, then each element as an int; a null element fails unboxing with
      // NullPointerException.
      int len = data.size();
      parcel.writeInt(len);

      for (int i = 0; i < len; ++i) {
        parcel.writeInt(data.get(i));
      }

      endSizedField(parcel, start);
    }
  }

  public static void writeLong(Parcel parcel, int field, long l) {
    writeTagHeader(parcel, field, 8);
    parcel.writeLong(l);
  }

  public static void writeLongObject(Parcel parcel, int field, Long l,
      boolean end) {
    if (l == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      writeTagHeader(parcel, field, 8);
      parcel.writeLong(l);
    }
  }

  public static void writeParcelable(Parcel data, int field, Parcelable value,
      int flags, boolean end) {
    if (value == null) {
      if (end) {
        writeTagHeader(data, field, 0);
      }

    } else {
      int start = beginSizedField(data, field);
      value.writeToParcel(data, flags);
      endSizedField(data, start);
    }
  }

  public static void writeString(Parcel parcel, int field, String str,
      boolean end) {
    if (str == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeString(str);
      endSizedField(parcel, start);
    }
  }

  public static void writeStringList(Parcel parcel, int field, List<String> data,
      boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      parcel.writeStringList(data);
      endSizedField(parcel, start);
    }
  }

  public static void writeParcelableArray(Parcel parcel, int field, Parcelable[] data,
      int flags, boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      int len = data.length;
      parcel.writeInt(len);

      for (int i = 0; i < len; ++i) {
        Parcelable item = data[i];
        // A null element is written as a single int 0 with no payload after it.
        if (item == null) {
          parcel.writeInt(0);

        } else {
          writeParcelableNested(parcel, item, flags);
        }
      }

      endSizedField(parcel, start);
    }
  }

  public static void writeParcelableList(Parcel parcel, int field, List<Parcelable> data,
      boolean end) {
    if (data == null) {
      if (end) {
        writeTagHeader(parcel, field, 0);
      }

    } else {
      int start = beginSizedField(parcel, field);
      int len = data.size();
      parcel.writeInt(len);

      for (int i = 0; i < len; ++i) {
        Parcelable item = (Parcelable) data.get(i);
        if (item == null) {
          parcel.writeInt(0);

        } else {
          // Elements here are always written with flags 0, while writeParcelableArray passes the
          // caller's flags.
          writeParcelableNested(parcel, item, 0);
        }
      }

      endSizedField(parcel, start);
    }
  }

  public static int writeHeader(Parcel data) {
    return beginSizedField(data, 20293);
  }

  public static void writeTagHeader(Parcel data, int field, int len) {
    // Example: field 3 with len 4 gives 3 | (4 << 16) = 0x00040003, since << binds tighter than |;
    // a field id above 0xffff would spill into the size bits.
    data.writeInt(field | len << 16);
  }

  // Writes the field id with a placeholder size; returns the position where the payload starts.
  public static int beginSizedField(Parcel data, int field) {
    // The all-ones high half marks the size as held in the next int; for example, field 2 becomes
    // 0xffff0002.
    data.writeInt(field | 0xffff0000);
    data.writeInt(0);
    return data.dataPosition();
  }

  public static void writeParcelableNested(Parcel data, Parcelable item, int flags) {
    // The 1 is a placeholder length that also marks the item as non-null. After the item is
    // written, it is overwritten with the payload byte count, excluding the prefix. For example, a
    // 12-byte item starting at position p gives size p+4 and end p+16, so 12 is stored at p and
    // the cursor returns to p+16.
    int start = data.dataPosition();
    data.writeInt(1);
    int size = data.dataPosition();
    item.writeToParcel(data, flags);
    int end = data.dataPosition();
    data.setDataPosition(start);
    data.writeInt(end - size);
    data.setDataPosition(end);
  }

  // Goes back to the placeholder written by beginSizedField and fills in the payload size.
  public static void endSizedField(Parcel data, int start) {
    int end = data.dataPosition();
    // start - 4 is the placeholder int written just before start was returned. For example, start
    // 24 and end 40 store 16 at position 20, then the cursor returns to 40.
    data.setDataPosition(start - 4);
    data.writeInt(end - start);
    data.setDataPosition(end);
  }
}
