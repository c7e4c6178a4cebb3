/*
 * Stores one row per package name, converting between rows and SkuEntry objects through values()
 * and read(). Every query and write uses the handle that open() sets, so open() must come first.
 * close() closes the helper's connection, which the handle shares.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier apps of the single-SKU flow, one SkuEntry per package, in the SQLite file sku.db.
 * Callers open() it, use it and close() it.
 */
public class SkuEntryDatabase {
    private static final String TABLE = "sku_entry";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public SkuEntryDatabase(Context context) {
        // The table is created only when sku.db is first made.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "sku.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, type INTEGER,"
                        + " status TEXT, retry_count INTEGER, profile_path TEXT, profile_version INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** The entry of the package, or null when it is not kept. */
    public SkuEntry find(String packageName) {
        try (Cursor c = db.query(TABLE, null, "package_name = ?", new String[]{packageName}, null, null, null)) {
            // The package name is the primary key, so at most one row matches.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<SkuEntry> getAll() {
        List<SkuEntry> entries = new ArrayList<>();
        // Rows come back sorted by package name, and an empty table gives an empty list.
        try (Cursor c = db.query(TABLE, null, null, null, null, null, "package_name")) {
            while (c.moveToNext()) {
                entries.add(read(c));
            }
        }
        return entries;
    }

    public void insert(SkuEntry entry) {
        // An existing row with the same package name is replaced, so every column is overwritten
        // instead of the insert failing.
        db.insertWithOnConflict(TABLE, null, values(entry), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(SkuEntry entry) {
        // Only an existing row changes; for an unknown package nothing is written and no row is
        // added.
        db.update(TABLE, values(entry), "package_name = ?", new String[]{entry.getPackageName()});
    }

    private static ContentValues values(SkuEntry entry) {
        ContentValues values = new ContentValues();
        values.put("package_name", entry.getPackageName());
        values.put("type", entry.getType());
        // The status is stored by enum name and read back with valueOf, so a row whose name
        // matches no SkuEntryStatus constant makes read() throw.
        values.put("status", entry.getStatus().name());
        values.put("retry_count", entry.getRetryCount());
        values.put("profile_path", entry.getProfilePath());
        values.put("profile_version", entry.getProfileVersion());
        return values;
    }

    /**
     * Relies on the column names from onCreate; getColumnIndexOrThrow throws if one is missing.
     */
    private static SkuEntry read(Cursor c) {
        SkuEntry entry = new SkuEntry();
        entry.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
        entry.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        entry.setStatus(SkuEntryStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status"))));
        entry.setRetryCount(c.getInt(c.getColumnIndexOrThrow("retry_count")));
        entry.setProfilePath(c.getString(c.getColumnIndexOrThrow("profile_path")));
        entry.setProfileVersion(c.getInt(c.getColumnIndexOrThrow("profile_version")));
        return entry;
    }
}
