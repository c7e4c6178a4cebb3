package com.pelvatix.mips.services.venuemanagement.model;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import unnamed.VenueEventDao;

/**
 * This class is a room database class, contains all configurations required for the database.
 * This class implements build database logic
 */
public abstract class VenueManagementDataBase extends RoomDatabase
{
    /**
     * volatile so the unsynchronized first read in getInstance sees a fully built database
     * published by another thread.
     */
    public static volatile VenueManagementDataBase instance;

    public static final VenueManagementDataBase.InstanceHolder instanceHolder = new VenueManagementDataBase.InstanceHolder((DefaultConstructorMarker) null);

    /**
     * getInstance Returns data base object
     * @return VenueManagementDataBase
     */
    public static final VenueManagementDataBase getInstance()
    {
        return instance;
    }

    /**
     * setInstance sets venue management database object
     *
     * @param localInstance: VenueManagementDataBase
     */
    public static final void setInstance(VenueManagementDataBase localInstance)
    {
        instance = localInstance;
    }

    public abstract VenueEventDao eventDao();

    /**
     * InstanceHolder builds and holds the single database instance.
     */
    public static final class InstanceHolder
    {
        public InstanceHolder()
        {
        }

        /**
         * build data base, builds Venue management room database with all configurations.
         *
         * @param context :Context
         * @return VenueManagementDataBase
         */
        public final VenueManagementDataBase buildDatabase(Context context)
        {
            DebugLog.log("VenueManagementDataBase buildDatabase");
            // Main-thread queries are allowed because provider calls may run on the caller's
            // thread; a schema version change drops and recreates all tables, losing stored
            // events.
            VenueManagementDataBase database = (VenueManagementDataBase) Room
                    .databaseBuilder(context, VenueManagementDataBase.class, "venuemanagement.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(new DatabaseCallback())
                    .build();

            return database;
        }

        /**
         * getInstance Returns VenueManagementDataBase check and returns VenueManagementDataBase instance.
         *
         * @param context: Context
         * @return VenueManagementDataBase
         */
        public final VenueManagementDataBase getInstance(Context context)
        {
            // Throws on a null context before any database work.
            Intrinsics.checkNotNullParameter(context, "context");
            DebugLog.log("VenueManagementDataBase getInstance");
            // synchronized to stop multiple room database creation
            VenueManagementDataBase localInstance = VenueManagementDataBase.getInstance();

            // Double-checked locking: the outer check skips the lock once built, the inner one
            // stops two threads that both saw null from building twice.
            if (localInstance == null)
            {
                synchronized (this)
                {
                    localInstance = VenueManagementDataBase.getInstance();
                    if (localInstance == null)
                    {
                        // Called on the shared holder; this is the same object that is locked
                        // above.
                        localInstance = VenueManagementDataBase.instanceHolder.buildDatabase(context);
                        VenueManagementDataBase.setInstance(localInstance);
                    }
                }

            }

            return localInstance;
        }

        public InstanceHolder(DefaultConstructorMarker $constructor_marker)
        {
            this();
        }
    }
}
