/*
 * Exposes the venue event table of the Room database to other apps through content URIs under one
 * authority. The constructor maps four paths to integer codes. Each call fetches the database
 * singleton and its DAO, then dispatches on the matched code. `query` serves all rows, one row by
 * numeric ID, or rows by event name or venue. `delete` clears all rows or removes one by ID.
 * `insert` only checks its URI, and `update` always reports zero rows.
 */
package com.pelvatix.mips.services.venuemanagement.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import unnamed.VenueEventDao;

/**
 * This class is a content provider for Venue management services,
 * This class implements methods exposed to get data from venue database.
 */
public final class VenueManagementContentProvider extends ContentProvider
{
    /**
     * Content provider authority
     */
    public final String authority = "com.pelvatix.mips.services.venuemanagement";

    /**
     * Filled in the constructor; every CRUD method relies on it to turn a URI into one of the
     * codes below.
     */
    public final UriMatcher uriMatcher;

    /**
     * `delete` switches on the literals 1 and 2, so these two codes must keep those values.
     */
    public final int codeEventDetail = 1;

    public final int codeEventDetailId = 2;

    public final int codeEventName = 3;

    public final int codeVenue = 4;

    /**
     * Registers the event detail URIs with the matcher.
     *
     */
    public VenueManagementContentProvider()
    {
        // A root code of -1 makes `match` return -1 for any unregistered URI, so such URIs fall
        // into the "Unknown URI" branches.
        this.uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(this.authority, "eventdetail", this.codeEventDetail);
        // `#` accepts only a numeric segment and `*` accepts any single segment:
        // `eventdetail/eventId/42` gives code 2, while `eventdetail/eventId/abc` matches nothing.
        uriMatcher.addURI(this.authority, "eventdetail/eventId/#", this.codeEventDetailId);
        uriMatcher.addURI(this.authority, "eventdetail/eventName/*", this.codeEventName);
        uriMatcher.addURI(this.authority, "eventdetail/venue/*", this.codeVenue);
    }

    /**
     * delete.
     *
     * @param uri: Uri
     * @param selection: String
     * @param selectionArgs:String[]
     * @return the number of rows deleted
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // The first call builds the database through the holder, and later calls get the same
        // instance.
        VenueManagementDataBase instance = VenueManagementDataBase.instanceHolder.getInstance(context);
        VenueEventDao eventDao = instance.eventDao();

        switch (this.uriMatcher.match(uri))
        {
        case 1:
            return eventDao.deleteAll();
        case 2:
            // `parseId` reads the last path segment as a long, for example 42 from
            // `eventdetail/eventId/42`.
            int rowsDeleted = eventDao.deleteById(ContentUris.parseId(uri));

            return rowsDeleted;
        }

        // Codes 3 and 4 (name and venue) and unmatched URIs all reach this line, so deleting by
        // name or venue is rejected.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * getType
     *
     * @param uri:Uri
     * @return String
     */
    @Override
    public String getType(Uri uri)
    {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Only the collection URI gets the directory MIME type; every other URI, including
        // unmatched ones, gets the single-item type.
        if (this.uriMatcher.match(uri) == this.codeEventDetail)
        {
            return "vnd.android.cursor.dir/" + this.authority + "/eventdetail";
        }
        else
        {
            return "vnd.android.cursor.item/" + this.authority + "/eventdetail";
        }
    }

    /**
     * Insert, not supported
     *
     * @param uri:Uri
     * @param values: ContentValues
     * @return null
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Only the collection URI passes the check; the values are then not handed to the DAO, and
        // the caller receives null.
        if (this.uriMatcher.match(uri) != this.codeEventDetail)
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return null;
    }

    /**
     * onCreate create the android database
     *
     * @return boolean
     */
    @Override
    public boolean onCreate()
    {
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // Opens or builds the database singleton when the provider is created; returning true
        // reports a successful start.
        VenueManagementDataBase.instanceHolder.getInstance(context);

        return true;
    }

    /**
     * query, Query data from android room data base.
     *
     * @param uri :uri
     * @param projection :String[]
     * @param selection :String
     * @param selectionArgs :String[]
     * @param sortOrder :String
     * @return Cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Intrinsics.checkNotNullParameter(uri, "uri");
        DebugLog.log("VenueManagementContentProvider  query calling package  " + this.getCallingPackage());
        DebugLog.log("VenueManagementContentProvider query  " + uri.getPath());
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        VenueManagementDataBase instance = VenueManagementDataBase.instanceHolder.getInstance(context);
        VenueEventDao eventDao = instance.eventDao();

        // The URI is matched again for each branch, in the order collection, ID, name, venue.
        if (this.uriMatcher.match(uri) == this.codeEventDetail)
        {
            return eventDao.getAll();
        }
        else if (this.uriMatcher.match(uri) == this.codeEventDetailId)
        {
            Cursor cursor = eventDao.getById(ContentUris.parseId(uri));

            return cursor;
        }
        else if (this.uriMatcher.match(uri) == this.codeEventName)
        {
            // For `eventdetail/eventName/Gala` this is the decoded segment `Gala`.
            String eventName = uri.getLastPathSegment();

            DebugLog.log("VenueManagementContentProvider eventName " + eventName);

            // A null segment is replaced so that the DAO always receives a non-null string.
            if (eventName == null)
            {
                eventName = "";
            }

            Cursor byEventName = eventDao.getByEventName(eventName);

            return byEventName;
        }
        else if (this.uriMatcher.match(uri) != this.codeVenue)
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        else
        {
            String venueName = uri.getLastPathSegment();

            DebugLog.log("VenueManagementContentProvider venueName " + venueName);

            if (venueName == null)
            {
                venueName = "";
            }

            Cursor byVenue = eventDao.getByVenue(venueName);

            return byVenue;
        }
    }

    /**
     * update
     *
     * @param uri :uri
     * @param values :ContentValues()
     * @param selection :String
     * @param selectionArgs :String[]
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // All arguments are ignored, and the call always reports 0 rows changed.
        return 0;
    }
}
