/*
 * Runs the DAO's SQL against the given RoomDatabase. Reads return its query cursor directly, with
 * no mapping to objects. Writes compile a statement, bind its arguments and execute it inside a
 * transaction. Deletes go through the shared update helper, which returns the affected-row count.
 * The insert does the same work inline and returns nothing.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of VenueEventDao on venuemanagement.db.
 */
public final class VenueEventDao_Impl implements VenueEventDao {
    private final RoomDatabase __db;

    public VenueEventDao_Impl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public Cursor getAll() {
        // No arguments are bound. The cursor stays open until the caller closes it.
        return __db.query("SELECT * FROM eventDetail", null);
    }

    @Override
    public Cursor getById(long eventId) {
        return __db.query("SELECT * FROM eventDetail WHERE eventId = ?", new Object[]{eventId});
    }

    @Override
    public Cursor getByEventName(String eventName) {
        return __db.query("SELECT * FROM eventDetail WHERE eventName = ?", new Object[]{eventName});
    }

    @Override
    public Cursor getByVenue(String venue) {
        return __db.query("SELECT * FROM eventDetail WHERE venue = ?", new Object[]{venue});
    }

    @Override
    public int deleteAll() {
        // With no WHERE clause every row is removed. The count returned is the number of rows that
        // existed.
        return update(__db.compileStatement("DELETE FROM eventDetail"));
    }

    @Override
    public int deleteById(long eventId) {
        SupportSQLiteStatement statement = __db.compileStatement("DELETE FROM eventDetail WHERE eventId = ?");
        statement.bindLong(1, eventId);
        return update(statement);
    }

    @Override
    public void insert(long eventId, String eventName, long eventStartTime, long eventEndTime, String venue,
                       double venueLat, double venueLong, int eventRadius, String eventActions, long lastUpdated) {
        // OR REPLACE makes a row that clashes on a unique or primary key be replaced instead of
        // failing the insert.
        SupportSQLiteStatement statement = __db.compileStatement("INSERT OR REPLACE INTO `eventDetail` (`eventId`,"
                + "`eventName`,`eventStartTime`,`eventEndTime`,`venue`,`venueLat`,`venueLong`,`eventRadius`,"
                + "`eventActions`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?)");
        statement.bindLong(1, eventId);
        statement.bindString(2, eventName);
        statement.bindLong(3, eventStartTime);
        statement.bindLong(4, eventEndTime);
        statement.bindString(5, venue);
        statement.bindDouble(6, venueLat);
        statement.bindDouble(7, venueLong);
        statement.bindLong(8, eventRadius);
        statement.bindString(9, eventActions);
        statement.bindLong(10, lastUpdated);
        // All values are bound before the transaction starts. If executeInsert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
            statement.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The count is returned from inside the try. The finally block still runs endTransaction,
     * which commits because success was already marked.
     */
    private int update(SupportSQLiteStatement statement) {
        __db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return count;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * This DAO needs no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
