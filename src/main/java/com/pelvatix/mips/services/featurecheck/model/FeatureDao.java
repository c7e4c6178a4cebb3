/*
 * Reads and writes name/value rows of the feature table through MVSFeatureCheckDataBase's readable
 * and writable SQLite handles.
 */
package com.pelvatix.mips.services.featurecheck.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The feature table of mvsfeaturecheck.db: one value per feature name.
 */
public final class FeatureDao {
    private final MVSFeatureCheckDataBase database;

    FeatureDao(MVSFeatureCheckDataBase database) {
        this.database = database;
    }

    /** The feature's value; 0 when the feature has not been found yet. */
    public int getFeatureValue(String name) {
        try (Cursor cursor = getByName(name)) {
            // Column 1 is value because getByName projects name, then value. A missing row and a
            // stored 0 both return 0.
            return cursor.moveToFirst() ? cursor.getInt(1) : 0;
        }
    }

    /**
     * The caller owns the returned cursor and must close it, as getFeatureValue does with
     * try-with-resources.
     */
    public Cursor getByName(String name) {
        return database.getReadableDatabase().query("feature", new String[]{"name", "value"},
                "name = ?", new String[]{name}, null, null, null);
    }

    public Cursor getAll() {
        return database.getReadableDatabase().query("feature", new String[]{"name", "value"},
                null, null, null, null, null);
    }

    public void setFeatureValue(String name, int value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE replaces the conflicting row instead of failing when the insert breaks
        // a uniqueness constraint on the table.
        database.getWritableDatabase().insertWithOnConflict("feature", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
