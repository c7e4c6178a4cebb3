package unnamed;

import android.database.Cursor;

import java.util.List;

/**
 * Room DAO of the accountvalidation table (name primary key, value).
 */
public interface AccountValidationDao {
    Cursor getAll();

    Cursor getByName(String name);

    List<String> getNames();

    void insert(String name, String value);

    int deleteAll();
}
