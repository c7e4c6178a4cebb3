/*
 * Serves the Room database to callers through ContentResolver. Each URI under the authority is
 * matched to an integer code, and query passes each code to a FeatureDao or PreferenceDao lookup
 * and returns its Cursor directly. delete can clear every feature or the features of one group id.
 * getType maps codes to MIME types. The database singleton is requested in onCreate and fetched
 * again on each call.
 */
package com.pelvatix.mips.services.forcedenable.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.FeatureDao;
import unnamed.LogUtil;
import unnamed.PreferenceDao;
import kotlin.jvm.internal.Intrinsics;

public final class MVSForceEnabledContentProvider extends ContentProvider {

    /**
     * Prefix of every URI registered with uriMatcher below.
     */
    public final String authority = "com.pelvatix.mips.services.forcedenable";

    /**
     * Filled in the instance initializer below, which runs during construction and before
     * onCreate.
     */
    public final UriMatcher uriMatcher;

    /**
     * Match codes that must stay distinct, since query, delete and getType choose their branch by
     * comparing against them.
     */
    public final int FEATURE = 1;
    public final int FEATURE_ID = 2;
    public final int FEATURE_NAME = 3;
    public final int GROUP = 4;
    public final int GROUP_ID = 5;
    public final int GROUP_NAME = 6;

    public final int PREFERENCE = 7;
    public final int PREFERENCE_NAME = 8;
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // feature
        uriMatcher.addURI(authority,  "feature",  FEATURE);
        // # matches one numeric segment: feature/featureID/12 gives FEATURE_ID, while a
        // non-numeric last segment does not match. * matches any one segment, as in
        // feature/featureName/abc.
        uriMatcher.addURI(authority,  "feature/featureID/#",  FEATURE_ID);
        uriMatcher.addURI(authority,  "feature/featureName/*",  FEATURE_NAME);
        // Group
        uriMatcher.addURI(authority,  "group",  GROUP);
        uriMatcher.addURI(authority,  "group/groupID/#",  GROUP_ID);
        uriMatcher.addURI(authority,  "group/groupName/*",  GROUP_NAME);
        // preference
        uriMatcher.addURI(authority,  "preference",  PREFERENCE);
        // preference/abc gives PREFERENCE_NAME, and a bare preference gives PREFERENCE.
        uriMatcher.addURI(authority,  "preference/*",  PREFERENCE_NAME);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Builds the database singleton early, so later calls reuse it; returning true reports the
        // provider as loaded.
        MVSForceEnableDataBase.COMPANION.getInstance(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtil.log("MVSForceEnabledContentProvider calling package " + getCallingPackage());
        LogUtil.log("MVSForceEnabledContentProvider query " + uri.getPath() );

        MVSForceEnableDataBase.Companion companion = MVSForceEnableDataBase.COMPANION;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Both DAOs are taken from the same singleton before the URI is matched, so even an
        // unknown URI fetches them before the exception.
        FeatureDao dao = companion.getInstance(context).getFeatureDao();
        Context preferenceContext = getContext();
        Intrinsics.checkNotNull(preferenceContext);
        PreferenceDao preferenceDao = companion.getInstance(preferenceContext).getPreferenceDao();

        int matchCode = uriMatcher.match(uri);
        // GROUP has no query of its own and returns every feature row, just like FEATURE.
        if(matchCode == FEATURE || matchCode == GROUP) {
            return dao.getAll();
        } else if(matchCode == FEATURE_ID) {
            // parseId reads the last segment as a long, so feature/featureID/12 gives 12; intValue
            // keeps only the low 32 bits of larger values.
            Long id = ContentUris.parseId(uri);
            return dao.getByFeatureId(id.intValue());
        } else if(matchCode == FEATURE_NAME) {
            // Returns the decoded last segment, so feature/featureName/abc gives abc.
            String featureName = uri.getLastPathSegment();
            LogUtil.log("MVSForceEnabledContentProvider featureName " + featureName);
            // The * pattern requires a segment, so a matched URI has one; a null would throw here.
            Intrinsics.checkNotNull(featureName);
            return dao.getByFeatureName(featureName);
        } else if(matchCode == GROUP_ID) {
            Long groupId = ContentUris.parseId(uri);
            // group/groupID/3 gives the rows whose groupId is 3.
            return dao.getByGroupId(groupId.intValue());
        } else if(matchCode == GROUP_NAME) {
            String groupName = uri.getLastPathSegment();
            LogUtil.log("MVSForceEnabledContentProvider groupName " + groupName);
            Intrinsics.checkNotNull(groupName);
            return dao.getByGroupName(groupName);
        } else if(matchCode == PREFERENCE) {
            return preferenceDao.getAll();
        } else if (matchCode == PREFERENCE_NAME) {
            String prefName = uri.getLastPathSegment();
            Intrinsics.checkNotNull(prefName);
            // preference/abc looks up the single row whose name is abc, since name is the table's
            // primary key.
            return preferenceDao.getByName(prefName);
        }
        else throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchCode = uriMatcher.match(uri);
        if(matchCode == FEATURE) {
            return null;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchCode = uriMatcher.match(uri);
        if(matchCode == GROUP_ID) {
            return 0;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MVSForceEnableDataBase.Companion companion = MVSForceEnableDataBase.COMPANION;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        FeatureDao dao = companion.getInstance(context).getFeatureDao();
        int matchCode = uriMatcher.match(uri);
        // Returns the DAO's count, here for removing every feature row.
        if(matchCode == FEATURE) {
            return dao.deleteAll();
        } else if(matchCode == GROUP_ID) {
            Long id = ContentUris.parseId(uri);
            // group/groupID/3 removes the features whose groupId is 3; the id is truncated to int
            // as in query.
            return dao.deleteByGroupId(id.intValue());
        }
        // Every other code, including FEATURE_ID and the preference URIs, is rejected.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        int matchCode = uriMatcher.match(uri);
        // Collection URIs get the dir type, even GROUP_ID and PREFERENCE_NAME. FEATURE_ID,
        // FEATURE_NAME and unmatched URIs fall through to the item type in the last branch.
        if(matchCode == FEATURE) {
            return "vnd.android.cursor.dir/" + authority + "/feature";
        } else if(matchCode == GROUP || matchCode == GROUP_ID || matchCode == GROUP_NAME) {
            return "vnd.android.cursor.dir/" + authority + "/group";
        } else if(matchCode == PREFERENCE || matchCode == PREFERENCE_NAME) {
            return "vnd.android.cursor.dir/" + authority + "/preference";
        } else
            return "vnd.android.cursor.item/" + authority + "/feature";
    }
}
