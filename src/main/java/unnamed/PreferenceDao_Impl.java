/*
 * Runs the DAO's two queries directly on the given Room database and returns raw cursors, which
 * the caller is left to close. getByName binds the name as a query argument rather than building
 * it into the SQL.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of PreferenceDao on mvsforceenable.db.
 */
public final class PreferenceDao_Impl implements PreferenceDao {
    private final RoomDatabase __db;

    public PreferenceDao_Impl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public Cursor getAll() {
        return __db.query("SELECT * FROM preference", null);
    }

    @Override
    public Cursor getByName(String name) {
        return __db.query("SELECT * FROM preference WHERE name = ?", new Object[]{name});
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
