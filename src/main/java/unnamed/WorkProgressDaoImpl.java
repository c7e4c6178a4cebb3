/*
 * Deletes WorkProgress rows through reusable SQL statements and holds an insert adapter built on
 * INSERT OR REPLACE. Each delete asserts it is off the main thread, acquires its shared statement,
 * runs it inside a transaction and releases the statement in an outer finally, so the statement is
 * returned even when execution throws.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class WorkProgressDaoImpl implements WorkProgressDao {
  public final Database database;

  public final InsertStatementAdapter insertAdapter;

  public final SharedSqlStatement deleteByWorkSpecIdStatement;

  public final SharedSqlStatement deleteAllStatement;

  public WorkProgressDaoImpl(Database roomDatabase) {
    this.database = roomDatabase;
    this.insertAdapter = new InsertStatementAdapter(roomDatabase) {
      @Override
      public String getQuery() {
        // OR REPLACE makes a conflicting row get overwritten instead of failing the insert.
        return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
      }

      @Override
      public void bindValue(SqlStatement supportSQLiteStatement, Object value) {
        NullCheck.check(value);
        this.bind(supportSQLiteStatement, null);
      }

      public void bind(SqlStatement supportSQLiteStatement, WorkProgressRecord workProgressRecord) {
        // Always fails with a NullPointerException
        throw null;
      }

    };
    this.deleteByWorkSpecIdStatement = new SharedSqlStatement(roomDatabase) {
      @Override
      public String getQuery() {
        return "DELETE from WorkProgress where work_spec_id=?";
      }
    };
    this.deleteAllStatement = new SharedSqlStatement(roomDatabase) {
      @Override
      public String getQuery() {
        return "DELETE FROM WorkProgress";
      }
    };
  }

  /**
   * Returns the shared immutable empty list.
   */
  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByWorkSpecId(String workSpecId) {
    this.database.assertNotMainThread();
    SqlStatement statement = this.deleteByWorkSpecIdStatement.acquire();
   
      // Index 1 fills the single ? placeholder in the delete query.
      statement.bindString(1, workSpecId);
   
    try {
      this.database.beginTransaction();
      try {
        statement.execute();
        // Reached only when execute returns normally; on a throw the transaction ends without
        // being marked successful.
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.deleteByWorkSpecIdStatement.release(statement);
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotMainThread();
    SqlStatement statement = this.deleteAllStatement.acquire();
    try {
      this.database.beginTransaction();
      try {
        statement.execute();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.deleteAllStatement.release(statement);
    }
  }
}
