/*
 * Stores Wi-Fi calling records through one shared instance, in a SQLite table that Helper creates
 * on first open. Each DTO is stored as Gson JSON, and getRecords reads it back into a
 * WiFiCallingDTOInfo together with its session id, state and time. New rows start as waiting.
 * hasPendingRecords reports whether any waiting rows remain, and updateUploadState or deleteRecord
 * act on one row by its sessionId. Every method opens the database, works on it and closes it
 * before returning, so no connection is held between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingDTOInfo;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.service.SELFWiFiCallingReportService;

import java.util.ArrayList;

/**
 * The Wi-Fi calling records waiting for upload, in a local database: one row per record (its JSON),
 * with its session id, upload state (0 = waiting, 1 = uploaded) and upload time.
 */
public class UploadRecordStore {
    /**
     * Created eagerly. It holds only the Gson instance, so callers share no open database.
     */
    private static final UploadRecordStore instance = new UploadRecordStore();
    private static final String TABLE = "wifi_calling_record";
    private final Gson gson = new Gson();

    public static UploadRecordStore getInstance() {
        return instance;
    }

    /** Opened for each use and closed by the caller. */
    private SQLiteDatabase db(Context context) {
        // Each call builds a new Helper. The first open on a device runs onCreate, which creates
        // the table. Callers close the handle with try-with-resources.
        return new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    public void saveRecord(Context context, WiFiCallingNotificationDTO record) {
        ContentValues values = new ContentValues();
        values.put("record", gson.toJson(record));
        // sessionId is left out, so AUTOINCREMENT assigns it. SQLite never reuses such an id, even
        // after rows are deleted.
        values.put("uploadState", 0);
        values.put("uploadTime", 0L);
        try (SQLiteDatabase db = db(context)) {
            db.insert(TABLE, null, values);
        }
    }

    /** Saves the record and starts the upload at once (the user's answers to a notification). */
    public void upload(Context context, WiFiCallingNotificationDTO record) {
        saveRecord(context, record);
        // The service starts only after the insert has returned, so it can already see the new
        // row.
        SELFWiFiCallingReportService.startReportService(context.getApplicationContext());
    }

    public boolean hasPendingRecords(Context context) {
        // Counts only rows still in state 0 and is true for one or more. The cursor closes before
        // the database, in reverse order of opening.
        try (SQLiteDatabase db = db(context); Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE uploadState = ?", new String[]{"0"})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    public ArrayList<WiFiCallingDTOInfo> getRecords(Context context) {
        ArrayList<WiFiCallingDTOInfo> records = new ArrayList<WiFiCallingDTOInfo>();
        // Reads every row, whatever its state, ordered by sessionId, so rows come back in
        // insertion order.
        try (SQLiteDatabase db = db(context); Cursor cursor = db.query(TABLE, new String[]{"sessionId", "record", "uploadState", "uploadTime"},
                null, null, null, null, "sessionId")) {
            while (cursor.moveToNext()) {
                WiFiCallingDTOInfo info = new WiFiCallingDTOInfo();
                info.setSessionId(cursor.getInt(0));
                // Parsed back with the same Gson instance that wrote the JSON in saveRecord.
                info.setWiFiCallingNotificationDTO(gson.fromJson(cursor.getString(1), WiFiCallingNotificationDTO.class));
                info.setUploadState(cursor.getInt(2));
                info.setUploadTime(cursor.getLong(3));
                records.add(info);
            }
        }
        return records;
    }

    public void updateUploadState(Context context, int sessionId, int state, long time) {
        ContentValues values = new ContentValues();
        values.put("uploadState", state);
        values.put("uploadTime", time);
        try (SQLiteDatabase db = db(context)) {
            // A sessionId that matches no row changes nothing and raises no error.
            db.update(TABLE, values, "sessionId = ?", new String[]{String.valueOf(sessionId)});
        }
    }

    public void deleteRecord(int sessionId, Context context) {
        try (SQLiteDatabase db = db(context)) {
            // As in updateUploadState, an unknown sessionId deletes nothing.
            db.delete(TABLE, "sessionId = ?", new String[]{String.valueOf(sessionId)});
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // At version 1, onUpgrade is never called, so the table keeps the schema that onCreate
            // gives it.
            super(context, "self_wifi_calling.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (sessionId INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT,"
                    + " uploadState INTEGER, uploadTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
