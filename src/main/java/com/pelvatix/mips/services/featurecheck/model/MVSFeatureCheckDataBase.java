/*
 * Keeps one SQLite helper per process for mvsfeaturecheck.db, whose single table holds an integer
 * value for each feature name. Companion.getInstance builds the helper lazily under the
 * companion's lock. Companion.reset drops the reference, so the next getInstance builds a new
 * helper. The helper hands out one FeatureDao made with itself.
 */
package com.pelvatix.mips.services.featurecheck.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * mvsfeaturecheck.db: the feature values that the feature checks found (table feature: name, value),
 * served by MVSFeatureCheckContentProvider.
 */
public final class MVSFeatureCheckDataBase extends SQLiteOpenHelper {
    public static final Companion Companion = new Companion();
    private static MVSFeatureCheckDataBase instance;
    private final FeatureDao featureDao = new FeatureDao(this);

    public static final class Companion {
        public synchronized MVSFeatureCheckDataBase getInstance(Context context) {
            if (instance == null) {
                // The helper keeps the application context, so it never holds an Activity or
                // another short-lived context.
                instance = new MVSFeatureCheckDataBase(context.getApplicationContext());
            }
            return instance;
        }

        /** Forgets the open database (tests start each run with a new one). */
        public synchronized void reset() {
            instance = null;
        }
    }

    MVSFeatureCheckDataBase(Context context) {
        super(context, "mvsfeaturecheck.db", null, 1);
    }

    public FeatureDao getFeatureDao() {
        return featureDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `feature` (`name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`name`))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS `feature`");
        onCreate(db);
    }
}
