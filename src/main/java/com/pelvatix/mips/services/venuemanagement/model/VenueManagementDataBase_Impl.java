/*
 * Concrete Room database for the venue event table. `createOpenHelper` wires a schema delegate
 * (version 1) into a SQLite open helper. That delegate creates the `eventDetail` table and the
 * master table that records the schema identity hash. It also checks the on-disk columns against
 * the expected ones and forwards create, open and destructive-migration events to the registered
 * callbacks, such as `DatabaseCallback`. The DAO is created lazily once per database,
 * `clearAllTables` empties the table inside a transaction, and the invalidation tracker watches
 * only `eventDetail`.
 */
package com.pelvatix.mips.services.venuemanagement.model;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import unnamed.VenueEventDao;
import unnamed.VenueEventDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VenueManagementDataBase_Impl extends VenueManagementDataBase
{
    // Volatile so a DAO published by one thread inside `eventDao`'s lock is seen fully built by
    // threads that read it without locking.
    public volatile VenueEventDao _eventDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
    {
        // The delegate carries schema version 1, and the two hash strings passed after it are
        // compared by RoomOpenHelper with the hash stored in room_master_table to detect a changed
        // schema.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1)
        {
            @Override
            public void createAllTables(SupportSQLiteDatabase db)
            {
                // Every column is NOT NULL, and `eventId` alone is the primary key, so inserting
                // an existing ID conflicts with the stored row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `eventDetail` (`eventId` INTEGER NOT NULL, `eventName` TEXT NOT NULL, `eventStartTime` INTEGER NOT NULL, `eventEndTime` INTEGER NOT NULL, `venue` TEXT NOT NULL, `venueLat` REAL NOT NULL, `venueLong` REAL NOT NULL, `eventRadius` INTEGER NOT NULL, `eventActions` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one identity row even if this runs
                // again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed3ed423800ad9bbe0a9ed6b5cc6a92c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db)
            {
                // Runs during destructive migration; the table is dropped before callbacks are
                // told, so `DatabaseCallback.onDestructiveMigration` sees it already gone.
                db.execSQL("DROP TABLE IF EXISTS `eventDetail`");
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db)
            {
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        // This is where `DatabaseCallback.onCreate` runs after the tables exist.
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db)
            {
                // The database handle and invalidation tracking are set up before user callbacks
                // run, so `onOpen` callbacks see a fully initialised database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db)
            {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db)
            {
                // Removes any full-text-search sync triggers after a migration; this schema
                // declares no FTS tables, so nothing here depends on them.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
            {
                // Column arguments are name, SQL type, not-null flag, primary-key position (1 for
                // `eventId`, 0 for the rest), default value and creation source.
                final HashMap<String, TableInfo.Column> _columnsEventDetail = new HashMap<String, TableInfo.Column>(10);
                _columnsEventDetail.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 1, null, 1));
                _columnsEventDetail.put("eventName", new TableInfo.Column("eventName", "TEXT", true, 0, null, 1));
                _columnsEventDetail.put("eventStartTime", new TableInfo.Column("eventStartTime", "INTEGER", true, 0, null, 1));
                _columnsEventDetail.put("eventEndTime", new TableInfo.Column("eventEndTime", "INTEGER", true, 0, null, 1));
                _columnsEventDetail.put("venue", new TableInfo.Column("venue", "TEXT", true, 0, null, 1));
                _columnsEventDetail.put("venueLat", new TableInfo.Column("venueLat", "REAL", true, 0, null, 1));
                _columnsEventDetail.put("venueLong", new TableInfo.Column("venueLong", "REAL", true, 0, null, 1));
                _columnsEventDetail.put("eventRadius", new TableInfo.Column("eventRadius", "INTEGER", true, 0, null, 1));
                _columnsEventDetail.put("eventActions", new TableInfo.Column("eventActions", "TEXT", true, 0, null, 1));
                _columnsEventDetail.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysEventDetail = new HashSet<>(0);
                final HashSet _indicesEventDetail = new HashSet<>(0);
                final TableInfo _infoEventDetail = new TableInfo("eventDetail", _columnsEventDetail, _foreignKeysEventDetail, _indicesEventDetail);
                // Reads the live table definition; any difference in columns, keys or indices
                // yields a failed result carrying both the expected and the found schema, and Room
                // then refuses to open the database.
                final TableInfo _existingEventDetail = TableInfo.read(db, "eventDetail");
                if (!_infoEventDetail.equals(_existingEventDetail))
                {
                    return new RoomOpenHelper.ValidationResult(false, "eventDetail(com.pelvatix.mips.services.venuemanagement.model.EventDetail).\n"
                            + " Expected:\n" + _infoEventDetail + "\n"
                            + " Found:\n" + _existingEventDetail);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ed3ed423800ad9bbe0a9ed6b5cc6a92c", "c2f5433dbd86e4f0f424bc7217b8f0e2");
        // The helper is configured with the database name from the builder and with RoomOpenHelper
        // as its lifecycle callback, and the configured factory creates it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables()
    {
        // DELETE empties the rows but keeps the table; `endTransaction` in finally commits only
        // when `setTransactionSuccessful` was reached, otherwise it rolls back.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try
        {
            _db.execSQL("DELETE FROM `eventDetail`");
            setTransactionSuccessful();
        }
        finally
        {
            endTransaction();
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker()
    {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observes only `eventDetail`; there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "eventDetail");
    }

    @Override
    public Map getRequiredTypeConverters()
    {
        final HashMap _typeConvertersMap = new HashMap<>();
        // Keyed by DAO class, so Room can check that every converter the DAO needs has been
        // supplied.
        _typeConvertersMap.put(VenueEventDao.class, VenueEventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs()
    {
        // Empty, as there are no auto-migration specs.
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecsMap)
    {
        // Empty, so schema changes rely on the builder's destructive fallback rather than on
        // auto-migrations.
        List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public VenueEventDao eventDao()
    {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // null check inside the lock stops two threads from each creating one.
        if (_eventDao != null)
        {
            return _eventDao;
        }
        else
        {
            synchronized(this)
            {
                if(_eventDao == null)
                {
                    _eventDao = new VenueEventDao_Impl(this);
                }
                return _eventDao;
            }
        }
    }
}
