/*
 * Holds a time of day (hour, minute, second and an hour format) plus derived wheel ranges and an
 * AM/PM index, and can be sent through a Parcel. Only the four constructor inputs are written to
 * the parcel and read back through the same constructor, so the derived fields are rebuilt rather
 * than stored. Equality and hashing use just those four values.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TimeOfDay implements Parcelable {
   public static final Parcelable.Creator<TimeOfDay> CREATOR = new Parcelable.Creator<TimeOfDay>() {
      public TimeOfDay createFromParcel(Parcel in) {
         return new TimeOfDay(in);
      }

      public TimeOfDay[] newArray(int size) {
         return new TimeOfDay[size];
      }
   };
   public final WheelRange hourWheel;
   /**
    * A format of 1 gives an hour wheel that runs to 23; any other value gives a wheel that runs to
    * 12.
    */
   public final int hourFormat;
   public final WheelRange minuteWheel;
   public int hour;
   public int minute;
   public int second;
   public int pmFlag;


   public TimeOfDay(int hour, int minute, int second, int hourFormat) {
      this.hour = hour;
      this.minute = minute;
      this.second = second;
      this.hourFormat = hourFormat;
      // The index is 0 for hours below 12 and 1 from 12 up; for example, hour 13 gives 1.
      this.pmFlag = amPmIndex(hour);
      this.minuteWheel = new WheelRange(59);
      this.hourWheel = new WheelRange(hourFormat == 1?23:12);
   }

   public static String formatNumber(Resources resources, CharSequence value) {
      return formatNumberWith(resources, value, "");
   }

   /**
    * The value is parsed as an integer and formatted with the pattern in the resources' locale.
    * Text that is not a whole number, such as "7a", gives null instead of throwing.
    */
   public static String formatNumberWith(Resources resources, CharSequence value, String pattern) {
      try {
         return String.format(resources.getConfiguration().locale, pattern, new Object[]{Integer.valueOf(Integer.parseInt(String.valueOf(value)))});
      } catch (NumberFormatException e) {
         return null;
      }
   }

   public static int amPmIndex(int hour) {
      return hour < 12?0:1;
   }

   public int describeContents() {
      return 0;
   }

   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(!(obj instanceof TimeOfDay)) {
         return false;
      } else {
         TimeOfDay that = (TimeOfDay)obj;
         // pmFlag and the wheels are not compared; they are derived from hour and hourFormat in
         // the constructor.
         return this.hour == that.hour && this.minute == that.minute && this.hourFormat == that.hourFormat && this.second == that.second;
      }
   }

   public int hashCode() {
      return Arrays.hashCode(new Object[]{Integer.valueOf(this.hourFormat), Integer.valueOf(this.hour), Integer.valueOf(this.minute), Integer.valueOf(this.second)});
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.hour);
      dest.writeInt(this.minute);
      dest.writeInt(this.second);
      dest.writeInt(this.hourFormat);
   }

   public TimeOfDay(Parcel in) {
      // Java evaluates arguments left to right, so the reads follow writeToParcel's order: hour,
      // minute, second, hourFormat.
      this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
   }
}
