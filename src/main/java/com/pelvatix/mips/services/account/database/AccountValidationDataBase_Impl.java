package com.pelvatix.mips.services.account.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountValidationDao;
import unnamed.AccountValidationDao_Impl;
import unnamed.F30;
import unnamed.H30;
import unnamed.Ji;
import unnamed.Wc0;
import unnamed.di;
import unnamed.ic0;
import unnamed.jc0;

public final class AccountValidationDataBase_Impl extends AccountValidationDataBase {
    public volatile AccountValidationDao accountDaoImpl;

    @Override
    public AccountValidationDao accountDao() {
        AccountValidationDao dao;
        // The DAO is created lazily once per database; volatile plus the lock make every caller
        // get the same object.
        if (this.accountDaoImpl != null) {
            return this.accountDaoImpl;
        }
        synchronized (this) {
            if (this.accountDaoImpl == null) {
                this.accountDaoImpl = new AccountValidationDao_Impl(this);
            }
            dao = this.accountDaoImpl;
        }
        return dao;
    }

    @Override
    public androidx.room.d g() {
        HashMap hashMap = new HashMap(0);
        return new androidx.room.d(this, new HashMap(0), hashMap, "accountvalidation");
    }

    @Override
    public jc0 h(Ji databaseConfiguration) {
        H30 openHelper = new H30(databaseConfiguration, new H30.b(1) {

            @Override
            public void a(ic0 supportSQLiteDatabase) {
                // name is the primary key, so each name holds at most one value and both columns
                // are required.
                supportSQLiteDatabase.A("CREATE TABLE IF NOT EXISTS `accountvalidation` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`name`))");
                supportSQLiteDatabase.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash must match the one passed to H30 below, or the schema is
                // treated as changed.
                supportSQLiteDatabase.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fb233e8cf1bf0f7be6ea6fecab293aae')");
            }

            @Override
            public void b(ic0 supportSQLiteDatabase) {
                // Dropping the table loses all stored rows; the callbacks are then told of a
                // destructive migration.
                supportSQLiteDatabase.A("DROP TABLE IF EXISTS `accountvalidation`");
                List callbacks = AccountValidationDataBase_Impl.this.h;
                if (callbacks != null) {
                    for (F30.b callback : (List<F30.b>) callbacks) {
                        callback.b(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void c(ic0 supportSQLiteDatabase) {
                List callbacks = AccountValidationDataBase_Impl.this.h;
                if (callbacks != null) {
                    for (F30.b callback : (List<F30.b>) callbacks) {
                        callback.a(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void d(ic0 supportSQLiteDatabase) {
                // The open database is stored before the callbacks run, so they can already use
                // it.
                AccountValidationDataBase_Impl.this.a = supportSQLiteDatabase;
                AccountValidationDataBase_Impl.this.w(supportSQLiteDatabase);
                List callbacks = AccountValidationDataBase_Impl.this.h;
                if (callbacks != null) {
                    for (F30.b callback : (List<F30.b>) callbacks) {
                        callback.c(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void e(ic0 supportSQLiteDatabase) {
            }

            @Override
            public void f(ic0 supportSQLiteDatabase) {
                di.b(supportSQLiteDatabase);
            }

            @Override
            public H30.c g(ic0 supportSQLiteDatabase) {
                HashMap hashMap = new HashMap(2);
                hashMap.put("name", new Wc0.a("name", "TEXT", true, 1, null, 1));
                hashMap.put("value", new Wc0.a("value", "TEXT", true, 0, null, 1));
                Wc0 tableInfo = new Wc0("accountvalidation", hashMap, new HashSet(0), new HashSet(0));
                Wc0 existing = Wc0.a(supportSQLiteDatabase, "accountvalidation");
                // The table on disk must match both columns exactly, with name as primary key
                // position 1, or validation fails with this message.
                if (tableInfo.equals(existing)) {
                    return new H30.c(true, null);
                }
                return new H30.c(false, "accountvalidation(com.pelvatix.mips.services.account.database.AccountValidation).\n Expected:\n" + tableInfo + "\n Found:\n" + existing);
            }
        }, "fb233e8cf1bf0f7be6ea6fecab293aae", "992745000625e3ab05d68cbb17f6cd35");
        jc0.b configuration = jc0.b.a(databaseConfiguration.a).d(databaseConfiguration.b).c(openHelper).b();
        return databaseConfiguration.c.a(configuration);
    }

    @Override
    public List j(Map map) {
        return new ArrayList();
    }

    @Override
    public Set p() {
        return new HashSet();
    }

    @Override
    public Map q() {
        HashMap hashMap = new HashMap();
        hashMap.put(AccountValidationDao.class, AccountValidationDao_Impl.getRequiredConverters());
        return hashMap;
    }
}
