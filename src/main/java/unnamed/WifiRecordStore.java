/*
 * SQLite store for Wi-Fi connection events. add writes one row per event, readAll returns every
 * row in time order as a JSON object of parallel arrays (one per column), and deleteBefore removes
 * rows up to a time. WifiDataStateHandler opens a store for each event and closes it afterwards.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The Wi-Fi connection events that the Wi-Fi data collection keeps until they are uploaded. */
public class WifiRecordStore extends SQLiteOpenHelper {
    /**
     * The query projects the columns in this order, so cursor index i in readAll is COLUMNS[i];
     * the _id column is left out.
     */
    static final String[] COLUMNS = {"time", "trigger", "ssid", "bssid", "rssi", "frequency", "linkspeed"};

    public WifiRecordStore(Context context) {
        super(context, "wifi_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, trigger TEXT, ssid TEXT, bssid TEXT, rssi INTEGER, frequency INTEGER, linkspeed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean add(long time, String trigger, String ssid, String bssid, int rssi, int frequency, int linkSpeed) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("trigger", trigger);
        values.put("ssid", ssid);
        values.put("bssid", bssid);
        values.put("rssi", rssi);
        values.put("frequency", frequency);
        values.put("linkspeed", linkSpeed);
        // insert returns -1 on failure, which is reported here as false.
        return getWritableDatabase().insert("records", null, values) != -1;
    }

    /** All records, column by column, or null when there are none. */
    public JSONObject readAll() throws JSONException {
        try (Cursor cursor = getReadableDatabase().query("records", COLUMNS, null, null, null, null, "time")) {
            if (cursor.getCount() == 0) {
                return null;
            }
            JSONObject records = new JSONObject();
            for (String column : COLUMNS) {
                records.put(column, new JSONArray());
            }
            while (cursor.moveToNext()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Integer columns go out as longs and all others as strings. Two rows at times
                    // 1000 and 2000 give time [1000, 2000], with the other arrays in the same row
                    // order.
                    records.getJSONArray(COLUMNS[i]).put(cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) cursor.getLong(i) : cursor.getString(i));
                }
            }
            return records;
        }
    }

    public int deleteBefore(long time) {
        // Inclusive, so a row stamped exactly at time is deleted too. SQLite applies the column's
        // INTEGER affinity to the bound string, so the comparison is numeric. The return value is
        // the number of rows removed.
        return getWritableDatabase().delete("records", "time <= ?", new String[]{String.valueOf(time)});
    }
}
