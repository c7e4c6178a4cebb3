package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device-analytics records that the RDD analytics handlers write (connection changes, plug-in,
 * boot, package and settings changes, the midnight snapshot) and that the self-diagnostics
 * collectors read back by type and time.
 */
public class AnalyticsStore extends SQLiteOpenHelper {
    public static final String CONNECTION = "connection";
    public static final String PLUGIN = "plugin";
    public static final String BOOT = "boot";
    public static final String PACKAGE = "package";
    public static final String SETTING = "setting";
    public static final String MIDNIGHT = "midnight";

    public AnalyticsStore(Context context) {
        super(context, "rdd_analytics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type TEXT, trigger INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean add(String type, int trigger, long time, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("type", type);
        values.put("trigger", trigger);
        values.put("data", data.toString());
        return getWritableDatabase().insert("events", null, values) != -1;
    }

    /** The records of one type between from and to, oldest first; each is its data plus "time" and "trigger". */
    public JSONArray read(String type, long from, long to) {
        JSONArray records = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"time", "trigger", "data"},
                "type = ? AND time >= ? AND time <= ?",
                new String[]{type, String.valueOf(from), String.valueOf(to)}, null, null, "time")) {
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject(cursor.getString(2));
                record.put("time", cursor.getLong(0));
                record.put("trigger", cursor.getInt(1));
                records.put(record);
            }
        } catch (JSONException e) {
            Log2.error("AnalyticsStore", "read: " + e);
        }
        return records;
    }

    public int deleteBefore(long time) {
        return getWritableDatabase().delete("events", "time < ?", new String[]{String.valueOf(time)});
    }

    /** Writes one record and closes the store; the handlers' single call. */
    public static void record(Context context, String type, int trigger, long time, JSONObject data) {
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            store.add(type, trigger, time, data);
        } finally {
            store.close();
        }
    }
}
