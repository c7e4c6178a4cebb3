package unnamed;

import android.database.Cursor;

import com.pelvatix.mips.services.forcedenable.model.Feature;

import java.util.List;

/**
 * Room DAO of the feature table of mvsforceenable.db.
 */
public interface FeatureDao {
    Cursor getAll();

    Cursor getByFeatureId(int featureId);

    Cursor getByFeatureName(String featureName);

    Cursor getByGroupId(int groupId);

    Cursor getByGroupName(String groupName);

    int deleteAll();

    int deleteByGroupId(int groupId);

    /** Stores the features; a feature already stored under the same featureId is replaced. */
    void insert(List<Feature> features);

    int setDisable(String featureName, int disable, long lastUpdated);
}
