/*
 * Implements the Room database at schema version 2 with the tables feature and preference.
 * createOpenHelper supplies a RoomOpenHelper delegate that creates the tables, drops them on
 * destructive migration and checks the live schema against the expected columns. The delegate also
 * passes create, open and destructive-migration events to every registered callback, which is how
 * the callbacks added in buildDatabase run. The identity hash written to room_master_table is what
 * RoomOpenHelper compares on open to detect a schema change. The two DAOs are created lazily, at
 * most once per database object, and share this database.
 */
package com.pelvatix.mips.services.forcedenable.model;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.RoomDatabase;
import unnamed.FeatureDao;
import unnamed.FeatureDao_Impl;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import unnamed.PreferenceDao;
import unnamed.PreferenceDao_Impl;
import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class MVSForceEnableDataBase_Impl extends MVSForceEnableDataBase {
   /**
    * Set lazily by getFeatureDao and volatile for its unlocked first check; _preferenceDao works
    * the same way.
    */
   public volatile FeatureDao _featureDao;
   public volatile PreferenceDao _preferenceDao;

   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // Only these two tables are observed for change notifications; there are no shadow tables or
      // views to map.
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feature", "preference");
   }

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // The 2 is the schema version. If an opened file holds another version and there is no
      // migration, the destructive fallback calls dropAllTables and then createAllTables.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // id is the autoincrementing primary key. featureId, groupId, disable and lastUpdated
            // are non-null integers, while featureName and groupName may be null.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `feature` (`featureId` INTEGER NOT NULL, `featureName` TEXT, `groupId` INTEGER NOT NULL, `groupName` TEXT, `disable` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // name is the primary key, so the table holds at most one row per name.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `preference` (`name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`name`))");
            // room_master_table stores the schema identity hash in its row with id 42, and INSERT
            // OR REPLACE overwrites that row whenever the tables are created again.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3fb20b223a8c7ec4a9015c000fd0af46')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            // Only the two app tables are dropped; room_master_table stays and its row is replaced
            // when createAllTables runs.
            _db.execSQL("DROP TABLE IF EXISTS `feature`");
            _db.execSQL("DROP TABLE IF EXISTS `preference`");
            // Each registered callback is notified right after the tables are dropped.
            List callbacks = MVSForceEnableDataBase_Impl.this.mCallbacks;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((RoomDatabase.Callback)MVSForceEnableDataBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         public void onCreate(SupportSQLiteDatabase _db) {
            // Called after createAllTables on a new file, so callbacks see empty tables that
            // already exist.
            List callbacks = MVSForceEnableDataBase_Impl.this.mCallbacks;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((RoomDatabase.Callback)MVSForceEnableDataBase_Impl.this.mCallbacks.get(i)).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // The handle and invalidation tracking are set up before the callbacks' onOpen, so a
            // callback can already use the database.
            MVSForceEnableDataBase_Impl.this.mDatabase = _db;
            MVSForceEnableDataBase_Impl.this.internalInitInvalidationTracker(_db);
            List callbacks = MVSForceEnableDataBase_Impl.this.mCallbacks;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((RoomDatabase.Callback)MVSForceEnableDataBase_Impl.this.mCallbacks.get(i)).onOpen(_db);
               }
            }

         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
            // This schema declares no FTS tables; the call only clears any FTS sync triggers left
            // in the file.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // TableInfo.Column arguments are name, type, not-null, primary-key position (0 means
            // not part of the key), default value and origin; only id has position 1.
            HashMap<String, TableInfo.Column> _columnsFeature = new HashMap<>(7);
            _columnsFeature.put("featureId", new TableInfo.Column("featureId", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("featureName", new TableInfo.Column("featureName", "TEXT", false, 0, null, 1));
            _columnsFeature.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
            _columnsFeature.put("disable", new TableInfo.Column("disable", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            HashSet _foreignKeysFeature = new HashSet<>(0);
            HashSet _indicesFeature = new HashSet<>(0);
            TableInfo _infoFeature = new TableInfo("feature", _columnsFeature, _foreignKeysFeature, _indicesFeature);
            // Reads the actual column layout of the opened file so it can be compared with the
            // expected one.
            TableInfo _existingFeature = TableInfo.read(_db, "feature");
            // A mismatch returns a failed result with the expected and found layouts in the
            // message, and RoomOpenHelper then fails the open.
            if (!_infoFeature.equals(_existingFeature)) {
               return new RoomOpenHelper.ValidationResult(false, "feature(com.pelvatix.mips.services.forcedenable.model.Feature).\n Expected:\n" + _infoFeature + "\n" + " Found:\n" + _existingFeature);
            } else {
               // The preference table is checked only when feature matches, so only the first
               // mismatch is reported.
               HashMap<String, TableInfo.Column> _columnsPreference = new HashMap<>(2);
               _columnsPreference.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
               _columnsPreference.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, 1));
               HashSet _foreignKeysPreference = new HashSet<>(0);
               HashSet _indicesPreference = new HashSet<>(0);
               TableInfo _infoPreference = new TableInfo("preference", _columnsPreference, _foreignKeysPreference, _indicesPreference);
               TableInfo _existingPreference = TableInfo.read(_db, "preference");
               return !_infoPreference.equals(_existingPreference) ? new RoomOpenHelper.ValidationResult(false, "preference(com.pelvatix.mips.services.forcedenable.model.MVSFEPreference).\n Expected:\n" + _infoPreference + "\n" + " Found:\n" + _existingPreference) : new RoomOpenHelper.ValidationResult(true, (String)null);
            }
         }
      }, "3fb20b223a8c7ec4a9015c000fd0af46", "30faee0d2935e8c70796ec45d7995c82");
      // The open helper gets the configured file name and the callback built above, and is made by
      // the factory held in the Room configuration.
      SupportSQLiteOpenHelper.Configuration _configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
      return config.sqliteOpenHelperFactory.create(_configuration);
   }

   @Override
   public void clearAllTables() {
      // Getting the writable database opens the file if needed, which can trigger creation or
      // migration before the deletes run.
      SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      beginTransaction();
      try {
         _db.execSQL("DELETE FROM `feature`");
         _db.execSQL("DELETE FROM `preference`");
         setTransactionSuccessful();
      } finally {
         endTransaction();
      }
   }

   @Override
   public List getAutoMigrations(Map autoMigrationSpecsMap) {
      // No auto-migrations are declared; version changes rely on the destructive fallback.
      return new ArrayList();
   }

   @Override
   public Set getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   @Override
   public Map getRequiredTypeConverters() {
      // Keyed by DAO interface, each mapped to the converters its implementation reports.
      HashMap<Class<?>, Object> _daoMap = new HashMap<>();
      _daoMap.put(FeatureDao.class, FeatureDao_Impl.getRequiredConverters());
      _daoMap.put(PreferenceDao.class, PreferenceDao_Impl.getRequiredConverters());
      return _daoMap;
   }

   @Override
   public FeatureDao getFeatureDao() {
      // Fast path without a lock once the DAO exists.
      if (_featureDao != null) {
         return _featureDao;
      } else {
         // Locks on this database and checks again, so racing callers share one DAO instance.
         synchronized(this) {
            if (_featureDao == null) {
               _featureDao = new FeatureDao_Impl(this);
            }

            return _featureDao;
         }
      }
   }

   @Override
   public PreferenceDao getPreferenceDao() {
      // Same lazy double-checked creation as getFeatureDao, for the preference DAO.
      if (_preferenceDao != null) {
         return _preferenceDao;
      } else {
         synchronized(this) {
            if (_preferenceDao == null) {
               _preferenceDao = new PreferenceDao_Impl(this);
            }

            return _preferenceDao;
         }
      }
   }
}
