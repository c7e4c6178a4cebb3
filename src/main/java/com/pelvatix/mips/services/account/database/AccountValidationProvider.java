/*
 * Exposes the account validation table to other apps through a content provider under the
 * authority com.pelvatix.mips.services.account. Each call fetches the shared database through the
 * companion, so whichever call comes first builds it. A query on account returns every row and a
 * query on account/<name> returns the row with that name. A delete on account empties the table,
 * while insert and update change nothing and return null and 0.
 */
package com.pelvatix.mips.services.account.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.AccountLog;
import unnamed.AccountValidationDao;
import kotlin.jvm.internal.Intrinsics;

/**
 * <h1> AccountValidationProvider </h1>
 * Content provider for the account validation table.
 */
public final class AccountValidationProvider extends ContentProvider {

    /**
     * matches the account list uri (0) and the single account uri (1)
     */
    public final UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * UriMatcher(-1) makes unmatched URIs return -1; the star matches any single path segment, so
     * account/abc gives code 1.
     */
    public AccountValidationProvider() {
        uriMatcher.addURI("com.pelvatix.mips.services.account", "account", 0);
        uriMatcher.addURI("com.pelvatix.mips.services.account", "account/*", 1);
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        AccountValidationDao accountDao = AccountValidationDataBase.companion.getDatabase(getContext()).accountDao();
        // Only the whole-list URI can be deleted; account/abc gives code 1 and throws instead of
        // deleting one row.
        if (this.uriMatcher.match(uri) != 0) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        } else {
            return accountDao.deleteAll();
        }
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The same directory type is returned for every URI, including single-account ones.
        return "vnd.android.cursor.dir/com.pelvatix.mips.services.account/account";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public boolean onCreate() {
        // Builds the database when the provider starts so the first query does not pay for it;
        // returning true reports that loading succeeded.
        AccountValidationDataBase.companion.getDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor cursor;
        Intrinsics.checkNotNullParameter(uri, "uri");
        AccountLog.Companion.log("AccountValidationProvider calling package  " + getCallingPackage());
        AccountLog.Companion.log("AccountValidationProvider query  " + uri.getPath());
        AccountValidationDao accountDao = AccountValidationDataBase.companion.getDatabase(getContext()).accountDao();
        int match = this.uriMatcher.match(uri);
        if (match == 0) {
            cursor = accountDao.getAll();
        } else if (match != 1) {
            throw new IllegalArgumentException("Unknown URI:  " + uri);
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            Intrinsics.checkNotNull(lastPathSegment);
            cursor = accountDao.getByName(lastPathSegment);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
