package com.pelvatix.mips.services.account.database;

import unnamed.AccountLog;
import unnamed.F30;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ic0;

/**
 * <h1> DatabaseCallback Database </h1>
 * <p>
 * Logs the creation of the database and destructive migrations.
 *
 */
public final class DatabaseCallback extends F30.b {
    @Override
    public void a(ic0 supportSQLiteDatabase) {
        Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "db");
        super.a(supportSQLiteDatabase);
        AccountLog.Companion logger = AccountLog.Companion;
        String string = "Created database";
        logger.log(string);
    }

    @Override
    public void b(ic0 supportSQLiteDatabase) {
        Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "db");
        super.b(supportSQLiteDatabase);
        AccountLog.Companion logger = AccountLog.Companion;
        String string = "on  onDestructiveMigration";
        logger.log(string);
    }

}
