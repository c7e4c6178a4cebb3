/*
 * Implements the Room database behind AccountValidationDataBase, holding one table of name/value
 * text pairs keyed by name. Room calls createOpenHelper to open the file. Its delegate creates the
 * table, checks on open that the table on disk matches the expected columns, and during a
 * destructive migration drops the table and tells each registered callback, such as
 * DatabaseCallback. accountDao builds at most one DAO per database object, and clearAllTables
 * empties the table inside a transaction.
 */
package com.pelvatix.mips.services.account.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountValidationDao;
import unnamed.AccountValidationDao_Impl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AccountValidationDataBase_Impl extends AccountValidationDataBase {
    /**
     * Cached DAO; volatile so the unlocked read in accountDao sees a fully built object once
     * another thread has set it.
     */
    public volatile AccountValidationDao accountDaoImpl;

    @Override
    public AccountValidationDao accountDao() {
        AccountValidationDao dao;
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the check
        // repeated under the lock makes two racing threads share a single
        // AccountValidationDao_Impl.
        if (this.accountDaoImpl != null) {
            return this.accountDaoImpl;
        }
        synchronized (this) {
            if (this.accountDaoImpl == null) {
                this.accountDaoImpl = new AccountValidationDao_Impl(this);
            }
            dao = this.accountDaoImpl;
        }
        return dao;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        // The tracker watches only the accountvalidation table, so observers hear of its changes;
        // the two empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap(0), hashMap, "accountvalidation");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Schema version 1; the first hash string passed after the delegate must match the
        // identity hash that createAllTables writes into room_master_table, so change both
        // together.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // name is the primary key, so inserting an existing name conflicts rather than
                // adding a second row; both columns reject null.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `accountvalidation` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`name`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fb233e8cf1bf0f7be6ea6fecab293aae')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `accountvalidation`");
                // Callbacks run after the drop, so they see the table already gone;
                // DatabaseCallback only logs the event.
                List callbacks = AccountValidationDataBase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                        callback.onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List callbacks = AccountValidationDataBase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                        callback.onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The open database is stored and the invalidation tracker initialised before
                // callbacks run, so callbacks can already use both.
                AccountValidationDataBase_Impl.this.mDatabase = supportSQLiteDatabase;
                AccountValidationDataBase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List callbacks = AccountValidationDataBase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                        callback.onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap hashMap = new HashMap(2);
                // Arguments are name, SQL type, not-null, primary-key position and default: name
                // is key column 1, value has position 0 and is not part of the key.
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                hashMap.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("accountvalidation", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(supportSQLiteDatabase, "accountvalidation");
                // A mismatch returns an invalid result carrying both table descriptions, and Room
                // then refuses to open the database rather than use a table of the wrong shape.
                if (tableInfo.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "accountvalidation(com.pelvatix.mips.services.account.database.AccountValidation).\n Expected:\n" + tableInfo + "\n Found:\n" + existing);
            }
        }, "fb233e8cf1bf0f7be6ea6fecab293aae", "992745000625e3ab05d68cbb17f6cd35");
        // The helper uses the file name given to the builder, account_validation.db, with the
        // delegate above as its open callback.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(openHelper).build();
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public void clearAllTables() {
        // Fetching the writable database first opens the file if needed before the transaction
        // starts.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Removes every row but keeps the table and its schema.
            db.execSQL("DELETE FROM `accountvalidation`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public List getAutoMigrations(Map map) {
        // No automatic migrations are defined, so a version change relies on the builder's
        // destructive fallback.
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Lists the converters the DAO implementation declares it needs, keyed by the DAO
        // interface.
        hashMap.put(AccountValidationDao.class, AccountValidationDao_Impl.getRequiredConverters());
        return hashMap;
    }
}
