/*
 * Stores and reads notification rows through Room, mapping a NamedTimestamp's timestamp to the id
 * column and its name to notificationJson. A lookup queries by id and rebuilds the object from the
 * row. Inserts and deletes each run in their own transaction, using statement adapters built once
 * against the same database.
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

import java.util.Collections;
import java.util.List;

/**
 * RoomDatabase access for the notifications table; each write runs in its own transaction.
 */
public final class NotificationDao implements NotificationDaoContract {
   public final RoomDatabase __db;
   public final EntityInsertionAdapter insertAdapter;
   public final EntityDeletionOrUpdateAdapter deleteAdapter;
   public final EntityDeletionOrUpdateAdapter updateAdapter;

   public NotificationDao(RoomDatabase __db) {
      super();
      this.__db = __db;
      // A timestamp of 0 becomes NULL through nullif, so SQLite assigns a new rowid; any other
      // timestamp is used as the id. Because of OR IGNORE, a conflicting row is skipped instead of
      // raising an error.
      this.insertAdapter = new EntityInsertionAdapter(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR IGNORE INTO `notifications` (`id`,`notificationJson`) VALUES (nullif(?, 0),?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object value) {
            bindEntity(statement, (NamedTimestamp) value);
         }

         public void bindEntity(SupportSQLiteStatement statement, NamedTimestamp value) {
            statement.bindLong(1, value.getTimestamp());
            // A null name goes through bindNull, since bindString takes a non-null string.
            if (value.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getName());
            }

         }
      };
      // Rows are matched on id alone, so the name plays no part in deletion.
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `notifications` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object value) {
            bindEntity(statement, (NamedTimestamp) value);
         }

         public void bindEntity(SupportSQLiteStatement statement, NamedTimestamp value) {
            statement.bindLong(1, value.getTimestamp());
         }
      };
      // The timestamp is bound twice, as the new id and in the WHERE clause, so the row keeps its
      // id while notificationJson changes.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `notifications` SET `id` = ?,`notificationJson` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object value) {
            bindEntity(statement, (NamedTimestamp) value);
         }

         public void bindEntity(SupportSQLiteStatement statement, NamedTimestamp value) {
            statement.bindLong(1, value.getTimestamp());
            if (value.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getName());
            }

            statement.bindLong(3, value.getTimestamp());
         }
      };
   }

   @Override
   public NamedTimestamp getNotification(long id) {
      // The query comes from a shared pool and must be released in the finally block so the pool
      // gets it back.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notifications WHERE id = ?", 1);
      _statement.bindLong(1, id);
      // Room rejects this blocking read when it is made inside a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      RoomDatabase database = this.__db;
      String notificationJson = null;
      NamedTimestamp _result = null;
      Cursor _cursor = DBUtil.query(database, _statement, false, null);

      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfNotificationJson = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationJson");
         // Only the first row is read; with no match the method returns null.
         if (_cursor.moveToFirst()) {
            // A NULL notificationJson column yields a null name.
            String json = !_cursor.isNull(_cursorIndexOfNotificationJson)
                  ? _cursor.getString(_cursorIndexOfNotificationJson) : notificationJson;
            _result = new NamedTimestamp(json);
            // The object is built from the JSON and then given the id as its timestamp, so a row
            // with id 42 returns timestamp 42.
            _result.setTimestamp(_cursor.getLong(_cursorIndexOfId));
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public long insertNotification(NamedTimestamp notification) {
      this.__db.assertNotSuspendingTransaction();
      // setTransactionSuccessful is reached only if the insert did not throw. endTransaction then
      // commits, or rolls back when the transaction was never marked.
      this.__db.beginTransaction();
      long rowId;

      try {
         // Returns the row id the insert statement reports.
         rowId = this.insertAdapter.insertAndReturnId(notification);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return rowId;
   }

   @Override
   public void deleteNotification(NamedTimestamp notification) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // handle runs the DELETE with this object's timestamp; an id with no row deletes nothing
         // and does not throw.
         this.deleteAdapter.handle(notification);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * Returns the shared immutable empty list, so callers cannot add to it.
    */
   public static List emptyList() {
      return Collections.emptyList();
   }
}
