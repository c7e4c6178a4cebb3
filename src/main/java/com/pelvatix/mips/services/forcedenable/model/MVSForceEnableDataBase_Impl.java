package com.pelvatix.mips.services.forcedenable.model;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.F30;
import unnamed.FeatureDao;
import unnamed.FeatureDao_Impl;
import unnamed.H30;
import unnamed.Ji;
import unnamed.PreferenceDao;
import unnamed.PreferenceDao_Impl;
import unnamed.Wc0;
import unnamed.di;
import unnamed.ic0;
import unnamed.jc0;

/**
 * Schema version 2 with tables feature and preference; the identity hash written into
 * room_master_table must match the one passed to H30.
 */
public final class MVSForceEnableDataBase_Impl extends MVSForceEnableDataBase {
   public volatile FeatureDao _featureDao;
   public volatile PreferenceDao _preferenceDao;

   @Override
   public InvalidationTracker g() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // Both tables are tracked for invalidation; there are no shadow tables or views.
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feature", "preference");
   }

   @Override
   public jc0 h(Ji config) {
      H30 _openCallback = new H30(config, new H30.b(2) {
         @Override
         public void a(ic0 _db) {
            // The id column is the autoincrement primary key; featureId is a plain column, so it
            // is not unique at the schema level.
            _db.A("CREATE TABLE IF NOT EXISTS `feature` (`featureId` INTEGER NOT NULL, `featureName` TEXT, `groupId` INTEGER NOT NULL, `groupName` TEXT, `disable` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // The preference name is the primary key, so each name holds at most one row.
            _db.A("CREATE TABLE IF NOT EXISTS `preference` (`name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`name`))");
            _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3fb20b223a8c7ec4a9015c000fd0af46')");
         }

         @Override
         public void b(ic0 _db) {
            // Drops every table, then runs each registered callback's b, which repopulates
            // defaults.
            _db.A("DROP TABLE IF EXISTS `feature`");
            _db.A("DROP TABLE IF EXISTS `preference`");
            List callbacks = MVSForceEnableDataBase_Impl.this.h;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((F30.b)MVSForceEnableDataBase_Impl.this.h.get(i)).b(_db);
               }
            }

         }

         @Override
         public void c(ic0 _db) {
            // Runs each callback's a after creation; this is where default data gets populated.
            List callbacks = MVSForceEnableDataBase_Impl.this.h;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((F30.b)MVSForceEnableDataBase_Impl.this.h.get(i)).a(_db);
               }
            }

         }

         @Override
         public void d(ic0 _db) {
            // Stores the open handle and runs w(_db) before the callbacks' c, so callbacks see a
            // ready database.
            MVSForceEnableDataBase_Impl.this.a = _db;
            MVSForceEnableDataBase_Impl.this.w(_db);
            List callbacks = MVSForceEnableDataBase_Impl.this.h;
            if (callbacks != null) {
               for(int i = 0; i < callbacks.size(); ++i) {
                  ((F30.b)MVSForceEnableDataBase_Impl.this.h.get(i)).c(_db);
               }
            }

         }

         @Override
         public void e(ic0 _db) {
         }

         @Override
         public void f(ic0 _db) {
            di.b(_db);
         }

         @Override
         public H30.c g(ic0 _db) {
            // Expected column layout for feature; it must match the CREATE TABLE statement exactly
            // or validation fails.
            HashMap<String, Wc0.a> _columnsFeature = new HashMap<>(7);
            _columnsFeature.put("featureId", new Wc0.a("featureId", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("featureName", new Wc0.a("featureName", "TEXT", false, 0, null, 1));
            _columnsFeature.put("groupId", new Wc0.a("groupId", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("groupName", new Wc0.a("groupName", "TEXT", false, 0, null, 1));
            _columnsFeature.put("disable", new Wc0.a("disable", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("lastUpdated", new Wc0.a("lastUpdated", "INTEGER", true, 0, null, 1));
            _columnsFeature.put("id", new Wc0.a("id", "INTEGER", true, 1, null, 1));
            HashSet _foreignKeysFeature = new HashSet<>(0);
            HashSet _indicesFeature = new HashSet<>(0);
            Wc0 _infoFeature = new Wc0("feature", _columnsFeature, _foreignKeysFeature, _indicesFeature);
            Wc0 _existingFeature = Wc0.a(_db, "feature");
            // A mismatch returns false with the expected and found layouts, and preference is not
            // checked at all.
            if (!_infoFeature.equals(_existingFeature)) {
               return new H30.c(false, "feature(com.pelvatix.mips.services.forcedenable.model.Feature).\n Expected:\n" + _infoFeature + "\n" + " Found:\n" + _existingFeature);
            } else {
               HashMap<String, Wc0.a> _columnsPreference = new HashMap<>(2);
               _columnsPreference.put("name", new Wc0.a("name", "TEXT", true, 1, null, 1));
               _columnsPreference.put("value", new Wc0.a("value", "INTEGER", true, 0, null, 1));
               HashSet _foreignKeysPreference = new HashSet<>(0);
               HashSet _indicesPreference = new HashSet<>(0);
               Wc0 _infoPreference = new Wc0("preference", _columnsPreference, _foreignKeysPreference, _indicesPreference);
               Wc0 _existingPreference = Wc0.a(_db, "preference");
               // Both tables passed only when this returns true with no message.
               return !_infoPreference.equals(_existingPreference) ? new H30.c(false, "preference(com.pelvatix.mips.services.forcedenable.model.MVSFEPreference).\n Expected:\n" + _infoPreference + "\n" + " Found:\n" + _existingPreference) : new H30.c(true, (String)null);
            }
         }
      }, "3fb20b223a8c7ec4a9015c000fd0af46", "30faee0d2935e8c70796ec45d7995c82");
      jc0.b _configuration = jc0.b.a(config.a).d(config.b).c(_openCallback).b();
      return config.c.a(_configuration);
   }

   @Override
   public List j(Map autoMigrationSpecsMap) {
      // No auto migrations are declared.
      return new ArrayList();
   }

   @Override
   public Set p() {
      return new HashSet();
   }

   @Override
   public Map q() {
      HashMap<Class<?>, Object> _daoMap = new HashMap<>();
      _daoMap.put(FeatureDao.class, FeatureDao_Impl.getRequiredConverters());
      _daoMap.put(PreferenceDao.class, PreferenceDao_Impl.getRequiredConverters());
      return _daoMap;
   }

   @Override
   public FeatureDao getFeatureDao() {
      // Lazy DAO creation with double-checked locking on the database instance; the volatile field
      // makes the first unlocked read safe.
      if (_featureDao != null) {
         return _featureDao;
      } else {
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
      // Same lazy pattern as getFeatureDao.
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
