/*
 * Reads and writes Acknowledgement rows in the acknowledgements table through Room. The
 * constructor builds insert, delete and update adapters over one database, and each binds an
 * entity's fields to its statement's placeholders. insert and delete run their adapter inside a
 * transaction. getById and getAll run pooled queries and rebuild entities from the cursor by
 * column name, closing the cursor and releasing the query even when mapping fails.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AcknowledgementDao2 implements AcknowledgementDao {
    public final RoomDatabase db;
    public final EntityInsertionAdapter insertAdapter;
    public final EntityDeletionOrUpdateAdapter deleteAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public AcknowledgementDao2(RoomDatabase acknowledgeDatabase) {
        this.db = acknowledgeDatabase;
        this.insertAdapter = new EntityInsertionAdapter(acknowledgeDatabase) {


            @Override
            public String createQuery() {
                // nullif binds an id of 0 as NULL, so an entity not yet saved carries no explicit
                // id. OR IGNORE drops a row that breaks a constraint instead of failing, and
                // insertAndReturnId then gives -1.
                return "INSERT OR IGNORE INTO `acknowledgements` (`id`,`delivery_id`,`error_code`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (Acknowledgement) entity);
            }

            public void bindEntity(SupportSQLiteStatement statement, Acknowledgement acknowledgement) {
                statement.bindLong(1, acknowledgement.getId());
                // A null delivery id must go through bindNull because bindString rejects null.
                if (acknowledgement.getDeliveryId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, acknowledgement.getDeliveryId());
                }
                statement.bindLong(3, acknowledgement.getErrorCode());
            }

        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(acknowledgeDatabase) {

            @Override
            public String createQuery() {
                // Only the id is bound, so the entity's other fields do not affect which row is
                // removed.
                return "DELETE FROM `acknowledgements` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (Acknowledgement) entity);
            }

            public void bindEntity(SupportSQLiteStatement statement, Acknowledgement acknowledgement) {
                statement.bindLong(1, acknowledgement.getId());
            }
        };

        this.updateAdapter = (EntityDeletionOrUpdateAdapter)(new EntityDeletionOrUpdateAdapter(acknowledgeDatabase) {
            @Override
            public String createQuery() {
                // The id is bound twice, as the new value and as the WHERE key, so the row is
                // found by the entity's id. OR ABORT makes a constraint violation throw and undo
                // this statement.
                return "UPDATE OR ABORT `acknowledgements` SET `id` = ?,`delivery_id` = ?,`error_code` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEntity(statement, (Acknowledgement) entity);
            }

            public void bindEntity(SupportSQLiteStatement statement, Acknowledgement acknowledgement) {
                statement.bindLong(1, acknowledgement.getId());
                if (acknowledgement.getDeliveryId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, acknowledgement.getDeliveryId());
                }
                statement.bindLong(3, acknowledgement.getErrorCode());
                statement.bindLong(4, acknowledgement.getId());
            }
        });
    }

    /**
     * Empty because every column maps straight to a long, int or String.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Acknowledgement getById(long id) {
        // Pooled query with one bind slot; the finally block must release it so the pool can reuse
        // it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM acknowledgements WHERE id = ?", 1);
        query.bindLong(1, (long)id);
        this.db.assertNotSuspendingTransaction();
        RoomDatabase _db = this.db;
        Cursor cursor = DBUtil.query(_db, query, false, null);

        Acknowledgement result;
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor,"id" );
            int deliveryIdIndex = CursorUtil.getColumnIndex(cursor,"delivery_id" );
            int errorCodeIndex = CursorUtil.getColumnIndex(cursor,"error_code" );
            Acknowledgement acknowledgement;
            // Only the first row is read; with no match the result is null, not an exception.
            if (cursor.moveToFirst()) {
                String deliveryId;
                if (!cursor.isNull(deliveryIdIndex)) {
                    deliveryId = cursor.getString(deliveryIdIndex);
                } else {
                    deliveryId = null;
                }

                // Acknowledgement is built from delivery id and error code, and the row id is set
                // afterwards.
                acknowledgement = new Acknowledgement(deliveryId, cursor.getInt(errorCodeIndex));
                acknowledgement.setId(cursor.getLong(idIndex));
            } else {
                acknowledgement = null;
            }

            result = acknowledgement;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    @Override
    public void delete(Acknowledgement acknowledgement) {
        // setTransactionSuccessful runs only if handle returns normally. endTransaction then
        // commits the delete, and it rolls the delete back when handle throws.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();

        try {
            this.deleteAdapter.handle(acknowledgement);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }

    @Override
    public long insert(Acknowledgement acknowledgement) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();

        try {
             // Row id of the new row, or -1 when the insert was ignored. endTransaction in finally
             // commits before the value reaches the caller.
             long rowId = this.insertAdapter.insertAndReturnId(acknowledgement);
            this.db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.db.endTransaction();
        }


    }

    @Override
    public List getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM acknowledgements", 0);
        RoomDatabase _db = db;
        _db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(_db, query, false, null);

        List result;
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor,"id" );
            int deliveryIdIndex = CursorUtil.getColumnIndex(cursor,"delivery_id" );
            int errorCodeIndex = CursorUtil.getColumnIndex(cursor,"error_code" );
            // Presized to the row count; an empty table gives an empty list, never null.
            List list = (List)(new ArrayList(cursor.getCount()));

                // iterate the cursor
            while(cursor.moveToNext()) {
                        String deliveryId;
                        if (cursor.isNull(deliveryIdIndex)) {
                            deliveryId = null;
                        } else {
                            deliveryId = cursor.getString(deliveryIdIndex);
                        }

                        // Each row maps as in getById: a NULL delivery_id becomes null and the id
                        // is set after construction.
                        Acknowledgement acknowledgement = new Acknowledgement(deliveryId, cursor.getInt(errorCodeIndex));
                        acknowledgement.setId(cursor.getLong(idIndex));
                        list.add(acknowledgement);
                    }


            result = list;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

}
