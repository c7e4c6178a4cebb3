/*
 * Times and counts named metrics and keeps per-metric statistics in the MetricData
 * SharedPreferences file, one serialized MetricSet per metric name. startTimer and endTimer pair
 * up per name and per thread under a one-permit semaphore, and updateMetricTime closes a timer and
 * passes its duration to updateMetric. Each updateMetric call first runs initConfig, which must
 * precede any preference access because it sets mPreferences and mConfig. It then loads the set
 * from memory, from preferences or new, rotates its windows by the configured unit and count, and
 * writes it back. getReport rereads every stored set to build a JSON report.
 */
package com.dorrotro.android.client.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

public class Tabulator {
    public static final String TAG = Tabulator.class.getSimpleName();
    public static final String PREF_NAME = "MetricData";
    public static final String KEY_UNIT = "unit";
    /**
     * Lazily created singleton, shared by all callers in the process.
     */
    private static Tabulator mInstance;

    private final HashMap<String,MetricSet> mMetrics = new HashMap<>();;
    private Config mConfig;
    private SharedPreferences mPreferences;

    /**
     * Keys join the timer name and thread id, so "login" on thread 12 becomes "login12" and
     * threads timing the same name don't clash.
     */
    private final Map<String, Long> timersMap = new TreeMap<>();
    /**
     * One permit serializes access to timersMap; it is separate from the instance monitor used by
     * updateMetric.
     */
    private final Semaphore lock = new Semaphore(1);

    private Tabulator() {};
    public static synchronized Tabulator getInstance() {
        if (mInstance==null) {
            mInstance = new Tabulator();
        }
        return mInstance;
    }

    public void startTimer(String timerName) {
        String key = timerName + Thread.currentThread().getId();
        try {
            lock.acquire();
        }
        catch (InterruptedException e) {
            Logger.w(TAG, "Failed to acquire the semaphore");
            return;
        }

        boolean recursion;
        try {
            // A second start for the same name on the same thread keeps the first start time and
            // only logs a skip.
            recursion = timersMap.containsKey(key);
            if ( ! recursion) {
                timersMap.put(key, System.currentTimeMillis());
            }

        } finally {
            lock.release();
        }

        String message = recursion ? "skipped (recursion?)" : "...";
        Logger.i(TAG, timerName + ": " + message);
    }

    public long endTimer(String timerName) {
        String key = timerName + Thread.currentThread().getId();
        try {
            lock.acquire();
        }
        catch (InterruptedException e) {
            Logger.w(TAG, "Failed to acquire the semaphore");
            return -1;
        }

        // -1 means no matching start or an interrupted wait; updateMetricTime records nothing in
        // that case.
        long value = -1;
        try {
            if (timersMap.containsKey(key)) {
                // Removing the entry lets the timer be started again; a repeated endTimer returns
                // -1.
                long start = timersMap.remove(key);
                value = System.currentTimeMillis() - start;
            }
        }
        finally {
            lock.release();
        }

        if (value != -1)
        {
            Logger.i(TAG, String.format(Locale.getDefault(), "%s: %dms", timerName, value));
        }

        return value;
    }

    public long updateMetricTime(Context context,String metricName)
    {
        long time = endTimer(metricName);
        if (time != -1) updateMetric(context, metricName, time);
        return time;
    }

    public synchronized void updateMetric(Context context, String metricName)
    {
        initConfig(context);
        MetricSet set = getMetricSet(metricName);
        set.increment();
        store(metricName,set);
    }

    public synchronized void updateMetric(Context context, String metricName, long time) {
        initConfig(context);
        MetricSet set = getMetricSet(metricName);
        set.addTime(time);
        store(metricName,set);
    }

    /**
     * Requires initConfig first, since retrieve and store read mPreferences and rotation reads
     * mConfig.
     */
    private MetricSet getMetricSet(String key)
    {
        MetricSet set;
        if(mMetrics.containsKey(key))
        {
            set = mMetrics.get(key);
        }
        else
        {
            set = retrieve(key);
            if(set == null)
            {
                set = new MetricSet();
            }
            mMetrics.put(key,set);

        }
        // When rotation changes the set, it is saved at once so the stored copy matches the cached
        // one.
        if(set.rotateWindows(mConfig.unit, mConfig.count)) store(key,set);
        return set;
    }

    private void initConfig(Context context)
    {
        // Configuration is read once; contexts passed in later calls are not used.
        if(mConfig!=null)return;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        AppSDKConfig config = AppSDKConfig.getInstance(context);
        JsonElement jsonConfig = config.get(AppSDKConfig.Key.metricConfig);
        mConfig = new Gson().fromJson(jsonConfig,Config.class);
        // Gson yields null when the metricConfig entry is absent, giving one window of a day.
        if (mConfig == null) {
           mConfig = new Config(MetricSet.TimeUnit.DAY, 1);
        }
    }

    private MetricSet retrieve(String key)
    {
        // A missing key reads as an empty string, which Gson parses to null, so getMetricSet
        // starts a fresh set.
        String set = mPreferences.getString(key,"");
        return new Gson().fromJson(set,MetricSet.class);
    }

    private void store(String key, MetricSet set)
    {
        // retrieve and getReport parse this string back with Gson as a MetricSet.
        mPreferences.edit().putString(key,set.toString()).apply();
    }

    public JsonObject getReport(Context context)
    {
        initConfig(context);
        JsonObject report = new JsonObject();
        report.addProperty(KEY_UNIT, mConfig.unit.value);
        // The report is built from stored preferences rather than the mMetrics cache; every update
        // stores its set, so both agree.
        Map<String, ?> map = mPreferences.getAll();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            // The cast holds because store writes every entry in this preferences file as a
            // string.
            MetricSet set = new Gson().fromJson((String)e.getValue(),MetricSet.class);
            if(set!=null) {
                if(set.rotateWindows(mConfig.unit, mConfig.count))store(e.getKey(),set);
                JsonArray json = set.getMetricValues(mConfig.count);
                if(json!=null)report.add(e.getKey(), json);
            }

        }
        return report;
    }

    /**
     * Filled by Gson from the metricConfig JSON, whose unit and count names must match these
     * fields.
     */
    public static class Config
    {
        final MetricSet.TimeUnit unit;
        final int count;

        public Config(MetricSet.TimeUnit unit, int count)
        {
            this.unit = unit;
            this.count = count;
        }
    }
}
