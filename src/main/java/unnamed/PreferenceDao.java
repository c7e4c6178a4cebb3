package unnamed;

import android.database.Cursor;

/**
 * Room DAO of the preference table (name, int value) of mvsforceenable.db.
 */
public interface PreferenceDao {
    Cursor getAll();

    Cursor getByName(String name);
}
