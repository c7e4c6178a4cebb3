/*
 * Supplies Room's concrete AppDatabase. It creates, drops and clears the jobs, acknowledgements
 * and notifications tables, registers them for change tracking, and hands out one lazily made DAO
 * of each kind. createOpenHelper wires this schema into the open helper that Room uses for its
 * connections.
 */
package com.ixtanex.messaging.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import unnamed.AcknowledgementDao;
import unnamed.AcknowledgementDao2;
import unnamed.ItemStore;
import unnamed.JobDaoImpl;
import unnamed.NotificationDao;
import unnamed.NotificationDaoContract;

/**
 * What Room's annotation processor would write for AppDatabase: the schema of the three tables
 * (their columns as the first commit's generated DAOs read and write them) and the DAOs.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile fields together with synchronized getters create each DAO at most once and make it
     * visible to every thread.
     */
    private volatile ItemStore jobDao;
    private volatile AcknowledgementDao acknowledgementDao;
    private volatile NotificationDaoContract notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; raising it requires a migration, and AppDatabase's builder adds none.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS leaves a table that is already present untouched, so column
                // changes here do not reach existing files.
                db.execSQL("CREATE TABLE IF NOT EXISTS `jobs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `job_id` INTEGER NOT NULL, `data_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `acknowledgements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `delivery_id` TEXT, `error_code` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notificationJson` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `jobs`");
                db.execSQL("DROP TABLE IF EXISTS `acknowledgements`");
                db.execSQL("DROP TABLE IF EXISTS `notifications`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Starts the invalidation tracker on this connection, so changes to the tracked
                // tables reach observers.
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without reading db.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // Room stores the identity hash messaging-1 in the file and compares it on open, so
        // changing it at the same version makes an existing file fail to open.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, "messaging-1", "messaging-1"))
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views. A table's changes are tracked only when its name
        // here matches a table created above.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "jobs", "acknowledgements", "notifications");
    }

    @Override
    public void clearAllTables() {
        // Rows are deleted but the AUTOINCREMENT counters in sqlite_sequence remain. For example,
        // after jobs ids 1 to 5 are cleared, the next jobs row still gets id 6.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `jobs`");
        db.execSQL("DELETE FROM `acknowledgements`");
        db.execSQL("DELETE FROM `notifications`");
    }

    @Override
    public synchronized ItemStore getJobDao() {
        if (jobDao == null) {
            jobDao = new JobDaoImpl(this);
        }
        return jobDao;
    }

    @Override
    public synchronized AcknowledgementDao getAcknowledgementDao() {
        if (acknowledgementDao == null) {
            acknowledgementDao = new AcknowledgementDao2(this);
        }
        return acknowledgementDao;
    }

    @Override
    public synchronized NotificationDaoContract getNotificationDao() {
        if (notificationDao == null) {
            notificationDao = new NotificationDao(this);
        }
        return notificationDao;
    }
}
