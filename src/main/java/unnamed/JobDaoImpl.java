/*
 * Room data access for the jobs table, mapping Job objects to rows and storing type and status as
 * integer codes through CodeConverters and JobStatusConverter. The constructor builds three
 * statement adapters that bind a Job's fields in SQL column order. Each write method runs one
 * adapter inside its own transaction, and each read method acquires a pooled query, walks a cursor
 * and releases both in finally. Every method first asserts it is not called from inside a
 * suspending transaction.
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

public final class JobDaoImpl implements ItemStore {
   public final RoomDatabase database;
   public final EntityDeletionOrUpdateAdapter deletionAdapter;
   public final EntityInsertionAdapter insertionAdapter;
   public final EntityDeletionOrUpdateAdapter updateAdapter;

   /**
    * Returns the shared immutable empty list, so callers cannot add to it.
    */
   public static List emptyJobList() {
      return Collections.emptyList();
   }

   public JobDaoImpl(RoomDatabase database) {
      this.database = database;
      // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid, and OR IGNORE skips
      // rows that hit a constraint instead of throwing.
      this.insertionAdapter = new EntityInsertionAdapter(database) {
         @Override
         public String createQuery() {
            return "INSERT OR IGNORE INTO `jobs` (`id`,`job_id`,`data_id`,`type`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entity) {
            this.bindJob(statement, (Job)entity);
         }

         public void bindJob(SupportSQLiteStatement statement, Job job) {
            statement.bindLong(1, job.getId());
            statement.bindLong(2, job.getJobId());
            statement.bindLong(3, job.getDataId());
            // Type and status are written as integer codes, and the read paths convert them back
            // with fromCode.
            int code = CodeConverters.extractCode(job.getType());
            statement.bindLong(4, code);
            code = JobStatusConverter.toCode(job.getStatus());
            statement.bindLong(5, code);
         }
      };
      // Deletes by primary key id only; no other field is bound.
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `jobs` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entity) {
            this.bindJob(statement, (Job)entity);
         }

         public void bindJob(SupportSQLiteStatement statement, Job job) {
            statement.bindLong(1, job.getId());
         }
      };
      // The sixth parameter is the WHERE id, bound to the same id as the first, so the row keeps
      // its key. OR ABORT makes a constraint conflict fail the statement.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `jobs` SET `id` = ?,`job_id` = ?,`data_id` = ?,`type` = ?,`status` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entity) {
            this.bindJob(statement, (Job)entity);
         }

         public void bindJob(SupportSQLiteStatement statement, Job job) {
            statement.bindLong(1, job.getId());
            statement.bindLong(2, job.getJobId());
            statement.bindLong(3, job.getDataId());
            int code = CodeConverters.extractCode(job.getType());
            statement.bindLong(4, code);
            code = JobStatusConverter.toCode(job.getStatus());
            statement.bindLong(5, code);
            statement.bindLong(6, job.getId());
         }
      };
   }

   @Override
   public Job getItemAt(int jobId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM jobs WHERE job_id = ?", 1);
      query.bindLong(1, jobId);
      this.database.assertNotSuspendingTransaction();
      RoomDatabase db = this.database;
      Cursor cursor = DBUtil.query(db, query, false, null);

      Job result;
      try {
         // A missing column throws IllegalArgumentException before any row is read.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int jobIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "job_id");
         int dataIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data_id");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
         if(cursor.moveToFirst()) {
            int foundJobId = cursor.getInt(jobIdIndex);
            long dataId = cursor.getLong(dataIdIndex);
            JobType type = CodeConverters.fromCode(cursor.getInt(typeIndex));
            JobStatus status = JobStatusConverter.fromCode(cursor.getInt(statusIndex));
            Job job = new Job(foundJobId, dataId, type, status);
            // The row id is set after construction because the Job constructor takes no id.
            job.setId(cursor.getLong(idIndex));
            result = job;
         } else {
            result = null;
         }
      } finally {
         // The cursor is closed before the query is released, so the query goes back to Room's
         // pool only once it is no longer read.
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List getEntries() {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT job_id FROM jobs", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      ArrayList jobIds;
      try {
         // Sizing by getCount avoids regrowth, and an empty table gives an empty list rather than
         // null.
         jobIds = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            Object jobId;
            if(cursor.isNull(0)) {
               jobId = null;
            } else {
               jobId = cursor.getInt(0);
            }

            jobIds.add(jobId);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return jobIds;
   }

   @Override
   public void removeItem(Job job) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.deletionAdapter.handle(job);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public long getItemId(Job job) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      long rowId;
      try {
         rowId = this.insertionAdapter.insertAndReturnId(job);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return rowId;
   }

   @Override
   public void addItem(Job job) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.updateAdapter.handle(job);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public List getAll() {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM jobs", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      ArrayList jobs;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int jobIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "job_id");
         int dataIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data_id");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
         jobs = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            int jobId = cursor.getInt(jobIdIndex);
            long dataId = cursor.getLong(dataIdIndex);
            JobType type = CodeConverters.fromCode(cursor.getInt(typeIndex));
            JobStatus status = JobStatusConverter.fromCode(cursor.getInt(statusIndex));
            Job job = new Job(jobId, dataId, type, status);
            job.setId(cursor.getLong(idIndex));
            jobs.add(job);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return jobs;
   }
}
