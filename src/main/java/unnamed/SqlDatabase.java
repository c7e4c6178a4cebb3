/*
 * Database abstraction offering compiled statements, raw and query-object reads, transactions,
 * updates and a listing of attached databases. Being Closeable, it should be closed when done.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    SqlStatement compileStatement(String sql);

    Cursor rawQuery(String sqlQuery);

    boolean isInTransaction();

    boolean isDbLockedByCurrentThread();

    /**
     * Transactions are driven by separate beginTransaction, setTransactionSuccessful and
     * endTransaction calls around the work.
     */
    void beginTransaction();

    String getPath();

    void endTransaction();

    void setTransactionSuccessful();

    boolean isOpen();

    // Queries

    Cursor query(SqlQuery2 sqlQuery);

    /**
     * The signal lets a caller cancel the query while it runs.
     */
    Cursor queryWithSignal(SqlQuery2 sqlQuery, CancellationSignal cancellationSignal);

    // Statements execution

    void execSql(String sql, Object[] bindArgs);

    void yieldIfContended();

    int update(String table, int conflictAlgorithm, ContentValues values, String whereClause,
             Object[] whereArgs);

    List getAttachedDbs();

    void executeStatement(String sql);
}
