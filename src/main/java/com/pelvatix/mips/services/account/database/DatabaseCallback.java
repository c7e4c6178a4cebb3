/*
 * Room callback, registered in AccountValidationDataBase's builder, that logs when the database
 * file is first created and when a destructive migration drops its tables; it reads and changes no
 * data.
 */
package com.pelvatix.mips.services.account.database;

import unnamed.AccountLog;
import androidx.room.RoomDatabase;
import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * <h1> DatabaseCallback Database </h1>
 * <p>
 * Logs the creation of the database and destructive migrations.
 *
 */
public final class DatabaseCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Throws if Room passes a null database, before anything is logged.
        Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "db");
        super.onCreate(supportSQLiteDatabase);
        AccountLog.Companion logger = AccountLog.Companion;
        String string = "Created database";
        logger.log(string);
    }

    @Override
    public void onDestructiveMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        // Runs after the table has been dropped, so only the log records that stored values were
        // lost.
        Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "db");
        super.onDestructiveMigration(supportSQLiteDatabase);
        AccountLog.Companion logger = AccountLog.Companion;
        String string = "on  onDestructiveMigration";
        logger.log(string);
    }

}
