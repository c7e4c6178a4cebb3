/*
 * Exposes the feature table read-only to other apps. query maps the two URI patterns to
 * FeatureDao.getAll or getByName, and throws IllegalArgumentException for any other URI. The
 * projection, selection, arguments and sort order are ignored, so every cursor has the name and
 * value columns in the order the table returns them. insert, update and delete change nothing and
 * return null or 0.
 */
package com.pelvatix.mips.services.featurecheck.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.FeatureLog;

/**
 * Serves the feature values of mvsfeaturecheck.db: content://com.pelvatix.mips.services.featurecheck/feature
 * (all) and feature/&lt;name&gt; (one row), columns name and value. Read only.
 */
public final class MVSFeatureCheckContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pelvatix.mips.services.featurecheck";
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public MVSFeatureCheckContentProvider() {
        // Codes 0 and 1 are the cases query switches on. The * matches a single path segment, so
        // feature/a/b matches neither pattern.
        uriMatcher.addURI(AUTHORITY, "feature", 0);
        uriMatcher.addURI(AUTHORITY, "feature/*", 1);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is reached through MVSFeatureCheckDataBase on each
        // query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query is logged with the calling package.
        FeatureLog.log("MVSFeatureCheckContentProvider query " + uri.getPath() + " from " + getCallingPackage());
        FeatureDao dao = MVSFeatureCheckDataBase.Companion.getInstance(getContext()).getFeatureDao();
        switch (uriMatcher.match(uri)) {
            case 0:
                return dao.getAll();
            case 1:
                // The last segment is the feature name; for example, feature/4G_Device gives that
                // row, or an empty cursor when it is not stored.
                return dao.getByName(uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + AUTHORITY + "/feature";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
