/*
 * Inserts the default feature configuration into the force-enable database on a single background
 * thread. A boolean in the default shared preferences records that the insert happened, so
 * populate may be called any number of times and inserts only while that flag is unset.
 */
package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.pelvatix.mips.services.forcedenable.model.MVSForceEnableDataBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills a new mvsforceenable.db with the default feature configuration, once
 * (mvs_disable_data_populated). It runs off the database's open callback, on its own thread.
 */
public final class DefaultDataPopulator {
    public static final DefaultDataPopulator INSTANCE = new DefaultDataPopulator();
    /**
     * One thread runs the tasks in submission order, so two populate calls never insert at the
     * same time; the second one sees the flag and returns.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void populate(Context context) {
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            String key = appContext.getString(R.string.mvs_disable_data_populated);
            if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, false)) {
                return;
            }
            MVSForceEnableDataBase.COMPANION.getInstance(appContext).getFeatureDao().insert(ForceEnableUtils.getFeatureConfig());
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(key, true).apply();
            LogUtil.log("DefaultDataPopulator default features stored");
        });
    }
}
