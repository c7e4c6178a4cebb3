/*
 * Wraps one table of a SQLite database whose five tables are declared in TABLES, each row a time
 * stamp plus text columns. A caller constructs it with a table name, calls open, then insertRow,
 * deleteRecordsBefore or getRecords, and finally close; those three use db, which is null before
 * open and after close.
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

/**
 * One table of the Advanced Calling history database: rows of text columns with a time_stamp,
 * opened and closed around each use. getRecords gives the rows column by column
 * ({"time_stamp":[...], "state":[...], ...}), or null when there are none.
 */
public class HistoryTable {
    /**
     * The first entry of each row is the table name and the rest its text columns; the same arrays
     * give the schema in onCreate and the column order of insertRow and getRecords.
     */
    static final String[][] TABLES = {
            {"ims_registration", "state"},
            {"settings_history", "setting", "previous_value", "new_value"},
            {"settings_change_history", "setting", "previous_value", "new_value"},
            {"phone_state_history", "radio", "calltype", "reason", "state", "call_id", "direction", "roaming"},
            {"connectivity_change_history", "type", "subtype", "state", "detailed_state", "roaming", "extra"},
    };

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "advance_calling.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String[] table : TABLES) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + table[0]
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp INTEGER");
                for (int i = 1; i < table.length; i++) {
                    sql.append(", ").append(table[i]).append(" TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public final String table;
    public final String[] columns;
    public final Helper helper;
    public SQLiteDatabase db;

    /**
     * If the name is not in TABLES, columns stays null.
     */
    public HistoryTable(Context context, String table) {
        this.table = table;
        String[] columns = null;
        for (String[] t : TABLES) {
            if (t[0].equals(table)) {
                columns = t;
            }
        }
        this.columns = columns;
        this.helper = new Helper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        db = null;
    }

    /** values in the order of the table's columns. */
    public boolean insertRow(long timeStamp, String... values) {
        ContentValues row = new ContentValues();
        row.put("time_stamp", timeStamp);
        for (int i = 0; i < values.length; i++) {
            row.put(columns[i + 1], values[i]);
        }
        return db.insert(table, null, row) != -1;
    }

    public int deleteRecordsBefore(long timeStamp) {
        // Strictly before: a row stamped exactly timeStamp is kept. Returns the number of rows
        // removed.
        return db.delete(table, "time_stamp < ?", new String[]{String.valueOf(timeStamp)});
    }

    public JSONObject getRecords() throws JSONException {
        JSONObject records = new JSONObject();
        JSONArray[] arrays = new JSONArray[columns.length];
        for (int i = 0; i < columns.length; i++) {
            arrays[i] = new JSONArray();
            // Slot 0 of columns holds the table name, so it is renamed time_stamp here and in the
            // select below, which keeps array i aligned with cursor column i.
            records.put(i == 0 ? "time_stamp" : columns[i], arrays[i]);
        }
        String[] select = columns.clone();
        select[0] = "time_stamp";
        // Rows come oldest first by time_stamp.
        try (Cursor cursor = db.query(table, select, null, null, null, null, "time_stamp")) {
            if (cursor.getCount() == 0) {
                return null;
            }
            while (cursor.moveToNext()) {
                arrays[0].put(cursor.getLong(0));
                for (int i = 1; i < columns.length; i++) {
                    // Null cells become JSON null, so every array keeps one entry per row.
                    arrays[i].put(cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                }
            }
        }
        return records;
    }
}
