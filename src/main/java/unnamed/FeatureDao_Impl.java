package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvatix.mips.services.forcedenable.model.Feature;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of FeatureDao on mvsforceenable.db.
 */
public final class FeatureDao_Impl implements FeatureDao {
    private final RoomDatabase __db;

    public FeatureDao_Impl(RoomDatabase db) {
        this.__db = db;
    }

    @Override
    public Cursor getAll() {
        return __db.query("SELECT * FROM feature", null);
    }

    @Override
    public Cursor getByFeatureId(int featureId) {
        return __db.query("SELECT * FROM feature WHERE featureId = ?", new Object[]{featureId});
    }

    @Override
    public Cursor getByFeatureName(String featureName) {
        return __db.query("SELECT * FROM feature WHERE featureName = ?", new Object[]{featureName});
    }

    @Override
    public Cursor getByGroupId(int groupId) {
        return __db.query("SELECT * FROM feature WHERE groupId = ?", new Object[]{groupId});
    }

    @Override
    public Cursor getByGroupName(String groupName) {
        return __db.query("SELECT * FROM feature WHERE groupName = ?", new Object[]{groupName});
    }

    @Override
    public int deleteAll() {
        return update(__db.compileStatement("DELETE FROM feature"));
    }

    @Override
    public int deleteByGroupId(int groupId) {
        SupportSQLiteStatement statement = __db.compileStatement("DELETE FROM feature WHERE groupId = ?");
        statement.bindLong(1, groupId);
        return update(statement);
    }

    @Override
    public void insert(List<Feature> features) {
        SupportSQLiteStatement delete = __db.compileStatement("DELETE FROM feature WHERE featureId = ?");
        SupportSQLiteStatement insert = __db.compileStatement("INSERT INTO `feature` (`featureId`,`featureName`,"
                + "`groupId`,`groupName`,`disable`,`lastUpdated`) VALUES (?,?,?,?,?,?)");
        __db.beginTransaction();
        try {
            for (Feature feature : features) {
                delete.bindLong(1, feature.featureId);
                delete.executeUpdateDelete();
                insert.bindLong(1, feature.featureId);
                insert.bindString(2, feature.featureName);
                insert.bindLong(3, feature.groupId);
                insert.bindString(4, feature.groupName);
                insert.bindLong(5, feature.disable);
                insert.bindLong(6, feature.lastUpdated);
                insert.executeInsert();
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int setDisable(String featureName, int disable, long lastUpdated) {
        SupportSQLiteStatement statement = __db.compileStatement(
                "UPDATE feature SET disable = ?, lastUpdated = ? WHERE featureName = ?");
        statement.bindLong(1, disable);
        statement.bindLong(2, lastUpdated);
        statement.bindString(3, featureName);
        return update(statement);
    }

    private int update(SupportSQLiteStatement statement) {
        __db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return count;
        } finally {
            __db.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
