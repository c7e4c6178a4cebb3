/*
 * Keeps one process-wide Room database holding the feature and preference tables, built lazily by
 * Companion.getInstance using double-checked locking on the volatile static instance.
 * buildDatabase opens mvsforceenable.db with queries allowed on the main thread. When the stored
 * schema version differs, it drops and recreates the tables instead of migrating them. Its
 * callback seeds default rows through DefaultDataPopulator both on first creation and after such a
 * drop. Room supplies the concrete subclass that implements the two DAO getters.
 */
package com.pelvatix.mips.services.forcedenable.model;

import android.content.Context;

import androidx.preference.PreferenceManager;

import unnamed.DefaultDataPopulator;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import unnamed.FeatureDao;
import unnamed.LogUtil;
import unnamed.PreferenceDao;
import unnamed.R;
import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MVSForceEnableDataBase extends RoomDatabase {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
     * sees a fully built database.
     */
    public static volatile MVSForceEnableDataBase instance;
    public static final Companion COMPANION = new Companion(null);

    public static final MVSForceEnableDataBase getStoredInstance() {
        return instance;
    }

    public static final void setStoredInstance(MVSForceEnableDataBase database) {
        MVSForceEnableDataBase.instance = database;
    }

    public abstract FeatureDao getFeatureDao();

    public abstract PreferenceDao getPreferenceDao();

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}

        public final MVSForceEnableDataBase buildDatabase(final Context context) {
            LogUtil.log("MVSForceEnableDataBase buildDatabase");
            // With fallbackToDestructiveMigration, a version change that has no migration drops
            // the tables, and that fires onDestructiveMigration below.
            return (MVSForceEnableDataBase) Room.databaseBuilder(context, MVSForceEnableDataBase.class, "mvsforceenable.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            LogUtil.log("Created database");
                            // Runs only when the database file is first created, so the seeding
                            // happens once per fresh file.
                            DefaultDataPopulator.INSTANCE.populate(context);// populate with default values
                        }

                        @Override
                        public void onDestructiveMigration(SupportSQLiteDatabase db) {
                            super.onDestructiveMigration(db);
                            LogUtil.log("on  onDestructiveMigration");
                            // The dropped tables no longer hold the seeded rows, so the populated
                            // flag is cleared first; commit writes synchronously, so the flag is
                            // already false when populate runs.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean(context.getString(R.string.mvs_disable_data_populated), false)
                                    .commit();
                            DefaultDataPopulator.INSTANCE.populate(context);// populate with default values
                        }
                    }).build();
        }

        public final MVSForceEnableDataBase getInstance(Context context) {
            LogUtil.log("MVSForceEnableDataBase getInstance");
            MVSForceEnableDataBase base = MVSForceEnableDataBase.getStoredInstance();
            if (base == null) {
                // Locks on the shared Companion and checks again inside the lock, so two threads
                // that both pass the first null check still build only one database.
                synchronized (this) {
                    base = MVSForceEnableDataBase.getStoredInstance();
                    if (base == null) {
                        base = MVSForceEnableDataBase.COMPANION.buildDatabase(context);
                        MVSForceEnableDataBase.setStoredInstance(base);
                    }
                }
            }
            return base;
        }
    }
}
