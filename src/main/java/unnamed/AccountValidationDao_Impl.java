/*
 * Implements the account-validation DAO as plain SQL on the given Room database. Reads return
 * cursors or a list of names, and writes run each statement inside a transaction. The insert also
 * has Room's invalidation tracker recheck its tables, so observers of accountvalidation learn of
 * the change.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of AccountValidationDao on the account_validation.db database.
 */
public final class AccountValidationDao_Impl implements AccountValidationDao {
    private final RoomDatabase __db;

    public AccountValidationDao_Impl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public Cursor getAll() {
        // The caller owns the returned cursor and must close it, as with getByName.
        return __db.query("SELECT * FROM accountvalidation", null);
    }

    @Override
    public Cursor getByName(String name) {
        return __db.query("SELECT * FROM accountvalidation WHERE name = ?", new Object[]{name});
    }

    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a row fails; an empty table gives
        // an empty list.
        try (Cursor cursor = __db.query("SELECT name FROM accountvalidation", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Override
    public void insert(String name, String value) {
        // OR REPLACE makes a second insert with the same name overwrite its value instead of
        // failing on the key.
        SupportSQLiteStatement statement = __db.compileStatement(
                "INSERT OR REPLACE INTO `accountvalidation` (`name`,`value`) VALUES (?,?)");
        statement.bindString(1, name);
        statement.bindString(2, value);
        __db.beginTransaction();
        try {
            statement.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        // Runs after endTransaction, so observers are told only once the row is committed.
        __db.getInvalidationTracker().refreshVersionsAsync();
    }

    @Override
    public int deleteAll() {
        SupportSQLiteStatement statement = __db.compileStatement("DELETE FROM accountvalidation");
        __db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return count;
        } finally {
            __db.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
