/*
 * Gives the messaging client one shared Room database file, messaging.db, with its three DAOs.
 */
package com.ixtanex.messaging.persistence.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import unnamed.AcknowledgementDao;
import unnamed.FcmLogger;
import unnamed.ItemStore;
import unnamed.NotificationDaoContract;

/**
 * The messaging client's Room database: jobs, acknowledgements and notifications.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    /**
     * The synchronized lazy creation keeps a single instance built on the application context,
     * with main-thread queries allowed; Room instantiates the AppDatabase_Impl subclass.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "messaging.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract ItemStore getJobDao();

    public abstract AcknowledgementDao getAcknowledgementDao();

    public abstract NotificationDaoContract getNotificationDao();

    /** Logs a change of the job table. */
    public void dumpDatabase(String change) {
        // Only logs the given text under the tag AppDatabase; nothing is read from the database.
        FcmLogger.debugMessage("AppDatabase", change);
    }
}
