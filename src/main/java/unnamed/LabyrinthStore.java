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
 * The network events that the Labyrinth collection keeps: time, network type and subtype, whether
 * connected, and for a reconnection how long the signal was lost. The upload time (kept in
 * LabyrinthPreferences, where the screen and the upload receiver read it) marks what is recent.
 */
public class LabyrinthStore extends SQLiteOpenHelper {
    public final Context context;
    public SQLiteDatabase db;

    public LabyrinthStore(Context context) {
        super(context, "labyrinth.db", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type INTEGER, subtype INTEGER, connected INTEGER, outage INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public boolean addEvent(long time, int type, int subType, boolean connected, long outage) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("type", type);
        values.put("subtype", subType);
        values.put("connected", connected ? 1 : 0);
        values.put("outage", outage);
        return db.insert("events", null, values) != -1;
    }

    public void setUploadTime(long time) {
        LabyrinthPreferences.setLastUploadTime(context, time);
    }

    /** The events after the upload time, column by column, or null when there are none. */
    public JSONObject readRecentData() {
        String[] columns = {"time", "type", "subtype", "connected", "outage"};
        try (Cursor cursor = db.query("events", columns, "time > ?",
                new String[]{String.valueOf(LabyrinthPreferences.getLastUploadTime(context))}, null, null, "time")) {
            if (cursor.getCount() == 0) {
                return null;
            }
            JSONObject data = new JSONObject();
            for (String column : columns) {
                data.put(column, new JSONArray());
            }
            while (cursor.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    data.getJSONArray(columns[i]).put(cursor.getLong(i));
                }
            }
            return data;
        } catch (JSONException e) {
            Log2.error("RDD_Labyrinth", "readRecentData: " + e);
            return null;
        }
    }
}
