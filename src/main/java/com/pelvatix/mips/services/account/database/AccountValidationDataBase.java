package com.pelvatix.mips.services.account.database;

import android.content.Context;

import unnamed.AccountLog;
import unnamed.AccountValidationDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import kotlin.jvm.internal.Intrinsics;

/**
 * <h1> AccountValidation Database </h1>
 *
 */
public abstract class AccountValidationDataBase extends RoomDatabase {

    /**
     * companion object that creates and caches the database
     */
    public static final Companion companion = new Companion();
    /**
     * volatile makes a fully built instance visible to other threads for the double-checked
     * locking in getDatabase.
     */
    public static volatile AccountValidationDataBase instance;

    /**
     * get instance database
     */
    public static final AccountValidationDataBase getInstance() {
        return instance;
    }

    /**
     * settings the instance for database
     */
    public static final void setInstance(AccountValidationDataBase accountValidationDataBase) {
        instance = accountValidationDataBase;
    }

    public abstract AccountValidationDao accountDao();

    /**
     * Builds the database and keeps a single instance of it.
     */
    public final static class Companion {

        /**
         * creation of the database builder
         * @param context
         */
        public final AccountValidationDataBase buildDatabase(Context context) {
            AccountLog.Companion.log("AccountValidationDataBase");
            // The database file is account_validation.db, and DatabaseCallback logs its creation
            // and destructive migrations.
            return (AccountValidationDataBase) Room.databaseBuilder(context, AccountValidationDataBase.class, "account_validation.db").allowMainThreadQueries().fallbackToDestructiveMigration().addCallback(new DatabaseCallback()).build();
        }

        /**
         * returns the shared database, building it on first use
         *
         * @param context
         */
        public final AccountValidationDataBase getDatabase(Context context) {
            // A null context fails this check before any database work starts.
            Intrinsics.checkNotNullParameter(context, "context");
            AccountValidationDataBase instance = AccountValidationDataBase.getInstance();
            if (instance == null) {
                // The second check inside the lock keeps two threads from both building the
                // database.
                synchronized (this) {
                    instance = AccountValidationDataBase.getInstance();
                    if (instance == null) {
                        instance = AccountValidationDataBase.companion.buildDatabase(context);
                        AccountValidationDataBase.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }

}
