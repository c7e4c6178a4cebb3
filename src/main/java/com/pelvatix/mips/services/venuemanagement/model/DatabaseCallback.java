package com.pelvatix.mips.services.venuemanagement.model;

import unnamed.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * DatabaseCallback:Room data base callbacks.
 */
public final class DatabaseCallback extends RoomDatabase.Callback
{
    /**
     * Called when the database is created for the first time.
     *
     * @param db : SupportSQLiteDatabase
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db)
    {
        Intrinsics.checkNotNullParameter(db, "db");
        // Room calls this once when the database file is first created, not on each open.
        super.onCreate(db);
        DebugLog.log("Created database");
    }

    /**
     * onDestructiveMigration called when onDestructiveMigration to create database from older version to newer version.
     *
     * @param db:SupportSQLiteDatabase
     */
    @Override
    public void onDestructiveMigration(SupportSQLiteDatabase db)
    {
        Intrinsics.checkNotNullParameter(db, "db");
        // Reached from dropAllTables after eventDetail is dropped, when a version change falls
        // back to destructive migration.
        super.onDestructiveMigration(db);
        DebugLog.log("on  onDestructiveMigration");
    }
}
