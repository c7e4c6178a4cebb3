/*
 * Keeps one SQLite cache table whose rows are keyed by domain, key and subscription id, and
 * converts rows to and from CacheEntry values. Callers share the instance from getInstance, and
 * each synchronized data method opens the database, runs one query, update or delete, and closes
 * it again. Any schema version change, up or down, drops every user table and recreates the cache
 * table empty.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CacheDatabase extends SQLiteOpenHelper {
    /**
     * Created lazily on first use; getInstance guards it with the class lock.
     */
    public static CacheDatabase instance = null;
    /**
     * Projection for getEntry that lists every column of the cache table.
     */
    public static final String[] columns = columnNames();

    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            CacheDatabase database = new CacheDatabase(context);
            instance = database;
        }
        return instance;
    }

    public CacheDatabase(Context context) {
        // Database version 1; changing this number routes the next open through onUpgrade or
        // onDowngrade, both of which wipe the cache.
        super(context, "lc_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // WITHOUT ROWID makes the composite primary key the storage key, so a second row with the
        // same domain, key and subscription id is rejected.
        database.execSQL("CREATE TABLE cache (cache_domain TEXT NOT NULL, cache_key TEXT NOT NULL, cache_data TEXT, subscription_id INTEGER NOT NULL, created INTEGER NOT NULL, elapsed_created INTEGER NOT NULL, expires INTEGER NOT NULL, clear_on_reboot INTEGER NOT NULL, checksum TEXT NOT NULL, PRIMARY KEY (cache_domain, cache_key, subscription_id) ) WITHOUT ROWID;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No data is migrated: the tables are dropped and the cache table is rebuilt empty.
        dropAllTables(database);
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        dropAllTables(database);
        onCreate(database);
    }

    public ContentValues newContentValues() {
        return new ContentValues();
    }

    // Drops every table except SQLite's and Android's internal ones.
    public final void dropAllTables(SQLiteDatabase database) {
        List arrayList = new ArrayList();
        // Table names are collected first and dropped only after this cursor is closed, so no
        // table is dropped while sqlite_master is still being read.
        Cursor rawQuery = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (rawQuery != null) {
            try {
                while (rawQuery.moveToNext()) {
                    int columnIndex = rawQuery.getColumnIndex("name");
                    String name = columnIndex < 0 ? null : rawQuery.getString(columnIndex);
                    // Skips names with the reserved sqlite_ prefix and with the android_ prefix,
                    // such as android_metadata.
                    if (name != null && !name.startsWith("sqlite_") && !name.startsWith("android_")) {
                        arrayList.add(name);
                    }
                }
            } catch (Throwable error) {
                try {
                    rawQuery.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }
        if (rawQuery != null) {
            rawQuery.close();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            database.execSQL("DROP TABLE IF EXISTS " + ((String) it.next()));
        }
    }

    public static String[] columnNames() {
        return new String[]{"cache_data", "cache_domain", "cache_key", "checksum", "clear_on_reboot", "created", "elapsed_created", "expires", "subscription_id"};
    }

    /**
     * Returns the distinct subscription ids present in the cache.
     */
    public synchronized int[] getSubscriptionIds() {
        SQLiteDatabase database = getReadableDatabase();
        // Grouping by subscription_id yields each distinct id once.
        Cursor cursor = database.query("cache", new String[]{"subscription_id"}, null, null, "subscription_id", null, null);
        List list = new ArrayList();
        if (cursor == null) {
            return new int[0];
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    list.add(cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id")));
                } catch (IllegalArgumentException ignored) {}
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        // Sorted ascending, so rows with ids 3, 1 and 3 give [1, 3].
        Collections.sort(list);
        return ByteUtils.listToIntArray(list);
    }

    /**
     * Empties the cache table but keeps its schema, and returns the number of deleted rows.
     */
    public synchronized int deleteAll() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        int delete = writableDatabase.delete("cache", null, null);
        writableDatabase.close();
        return delete;
    }

    public final ContentValues toContentValues(CacheEntry cacheEntry) {
        ContentValues newContentValues = newContentValues();
        newContentValues.put("cache_domain", cacheEntry.domain);
        newContentValues.put("cache_key", cacheEntry.key);
        newContentValues.put("cache_data", cacheEntry.data);
        newContentValues.put("created", cacheEntry.created);
        newContentValues.put("elapsed_created", cacheEntry.elapsedCreated);
        newContentValues.put("expires", cacheEntry.expires);
        // Stored as 1 or 0; fromCursor reads any value above zero as true, and clearRebootEntries
        // matches the 1.
        newContentValues.put("clear_on_reboot", (cacheEntry.clearOnReboot) ? 1 : 0);
        newContentValues.put("subscription_id", cacheEntry.subscriptionId);
        String checksum = cacheEntry.checksum;
        newContentValues.put("checksum", checksum);
        return newContentValues;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column; getEntry catches
     * it and returns null.
     */
    public final CacheEntry fromCursor(Cursor cursor) {
        return new CacheEntry(cursor.getString(cursor.getColumnIndexOrThrow("cache_domain")), cursor.getString(cursor.getColumnIndexOrThrow("cache_key")), cursor.getString(cursor.getColumnIndexOrThrow("cache_data")), cursor.getLong(cursor.getColumnIndexOrThrow("created")), cursor.getLong(cursor.getColumnIndexOrThrow("elapsed_created")), cursor.getLong(cursor.getColumnIndexOrThrow("expires")), cursor.getInt(cursor.getColumnIndexOrThrow("clear_on_reboot")) > 0, cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id")), cursor.getString(cursor.getColumnIndexOrThrow("checksum")));
    }

    /**
     * Like the other delete methods, returns the row count reported by SQLiteDatabase.delete.
     */
    public synchronized int deleteByDomain(String domain) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        int delete = writableDatabase.delete("cache", "cache_domain = ? ", new String[]{domain});
        writableDatabase.close();
        return delete;
    }

    public synchronized int deleteExpired(long time) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Removes rows whose expires is strictly below time, so an entry expiring exactly at time
        // survives. The value is bound as text, and the column's INTEGER affinity makes the
        // comparison numeric.
        int delete = writableDatabase.delete("cache", "expires < ? ", new String[]{String.valueOf(time)});
        writableDatabase.close();
        return delete;
    }

    public synchronized int deleteBySubscription(int subscriptionId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        int delete = writableDatabase.delete("cache", "subscription_id = ? ", new String[]{String.valueOf(subscriptionId)});
        writableDatabase.close();
        return delete;
    }

    public synchronized int deleteEntry(String domain, String key, int subscriptionId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // All three primary key parts must match, so at most one row is removed.
        int delete = writableDatabase.delete("cache", "cache_domain = ? AND cache_key = ? AND subscription_id = ? ", new String[]{domain, key, String.valueOf(subscriptionId)});
        writableDatabase.close();
        return delete;
    }

    public synchronized int clearRebootEntries() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        int delete = writableDatabase.delete("cache", "clear_on_reboot = ? ", new String[]{"1"});
        writableDatabase.close();
        return delete;
    }

    /**
     * Returns null when no row matches, when the cursor is null, or when a column is missing.
     */
    public synchronized CacheEntry getEntry(String domain, String key, int subscriptionId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor query = readableDatabase.query("cache", columns, "cache_domain = ? AND cache_key = ? AND subscription_id = ? ", new String[]{domain, key, String.valueOf(subscriptionId)}, null, null, null);
        CacheEntry cacheEntry = null;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    cacheEntry = fromCursor(query);
                }
            } catch (IllegalArgumentException ignored) {} finally {
                query.close();
                readableDatabase.close();
            }
        } else {
            readableDatabase.close();
        }
        return cacheEntry;
    }

    // Updates the matching row, inserting it when none exists.
    public synchronized boolean upsert(CacheEntry cacheEntry) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues toContentValues = toContentValues(cacheEntry);
        // update returns the number of changed rows, and zero means no row has this primary key,
        // so the same values are inserted instead. The synchronized lock keeps the two steps from
        // interleaving with other calls on this instance.
        if (writableDatabase.update("cache", toContentValues, "cache_domain = ? AND cache_key = ? AND subscription_id = ? ", new String[]{cacheEntry.domain, cacheEntry.key, String.valueOf(cacheEntry.subscriptionId)}) == 0) {
            writableDatabase.insert("cache", null, toContentValues);
        }
        writableDatabase.close();
        return true;
    }

    /**
     * One cache row held as final fields, in the same order as the constructor arguments that
     * fromCursor passes.
     */
    public static class CacheEntry {

        public final String domain;
        public final String key;
        public final String data;
        public final long created;
        public final long elapsedCreated;
        public final long expires;
        public final boolean clearOnReboot;
        public final int subscriptionId;
        public final String checksum;

        public CacheEntry(String domain, String key, String data, long created, long elapsedCreated, long expires, boolean clearOnReboot, int subscriptionId, String checksum) {
            this.domain = domain;
            this.key = key;
            this.data = data;
            this.created = created;
            this.elapsedCreated = elapsedCreated;
            this.expires = expires;
            this.clearOnReboot = clearOnReboot;
            this.subscriptionId = subscriptionId;
            this.checksum = checksum;
        }
    }
}
